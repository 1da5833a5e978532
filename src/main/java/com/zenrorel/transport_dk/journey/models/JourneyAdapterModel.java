package com.zenrorel.transport_dk.journey.models;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Model of one journey in the journey list.
 */
public class JourneyAdapterModel {

  /**
   * Set by the data provider to the list index and used as the group id.
   */
  public long position;
  public String title;
  public String subtitle;
  public DateTime departure;
  public DateTime arrival;
  public int color;
  public List<JourneyStop> stops;

  /**
   * Never reset, so each model hands out 0, 1, 2, ... across its lifetime.
   */
  private long idCounter = 0;

  /**
   * Constructor
   *
   * @param title     Title of the journey.
   * @param subtitle  Subtitle of the journey.
   * @param departure The departure time of the journey.
   * @param arrival   The arrival time of the journey.
   * @param color     The background color of the journey bar.
   * @param stops     The stops on the journey.
   */
  public JourneyAdapterModel(String title, String subtitle, DateTime departure, DateTime arrival, int color, List<JourneyStop> stops) {
    this.title = title;
    this.subtitle = subtitle;
    this.departure = departure;
    this.arrival = arrival;
    this.color = color;
    this.stops = stops;
  }

  public long getPosition() {
    return position;
  }

  public long nextId() {
    // Returns the current value and then increments it: first call 0, next call 1.
    return idCounter++;
  }

  /**
   * Sort the input list of journeys based on departure time.
   */
  public static void sort(List<JourneyAdapterModel> journeys) {
    Collections.sort(journeys, new JourneyAdapterModelComparator());
  }

  /**
   * Raw comparator: any element that is not a JourneyAdapterModel fails with ClassCastException.
   */
  public static class JourneyAdapterModelComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
      return compareByDeparture((JourneyAdapterModel) o1, (JourneyAdapterModel) o2);
    }

    public int compareByDeparture(JourneyAdapterModel o1, JourneyAdapterModel o2) {
      if (o1 == null && o2 == null) {
        return 0;
      } else if (o1 != null && o2 != null) {
        return o1.departure.compareTo(o2.departure);
      } else if (o1 != null) {
        return -1;
      } else if (o2 != null) {
        return 1;
      } else {
        return 0;
      }
    }
  }
}
