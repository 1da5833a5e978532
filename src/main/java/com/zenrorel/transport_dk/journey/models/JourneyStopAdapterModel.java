package com.zenrorel.transport_dk.journey.models;

/**
 * An individual stop in the list of stops of a {@link JourneyAdapterModel}.
 */
public class JourneyStopAdapterModel {

  public JourneyStop stop;
  private long stableId;

  /**
   * stableId comes from the owning journey's nextId and serves as the adapter's child id.
   */
  public JourneyStopAdapterModel(long stableId, JourneyStop stop) {
    this.stableId = stableId;
    this.stop = stop;
  }

  public long getStableId() {
    return stableId;
  }
}
