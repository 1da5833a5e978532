package com.zenrorel.transport_dk.journey.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wrapper class for the API result.
 */
public class JourneyResult {

  @Expose
  @SerializedName("JourneyDetail")
  public JourneyDetail journeyDetail;

  public JourneyResult() {

  }

  /**
   * Extracts the actual {@link Journey} from the wrapper.
   * @return The journey.
   */
  public Journey toJourney() {
    // Returns null when the detail lacks types or names. journeyDetail itself must be present.
    return journeyDetail.toJourney();
  }
}
