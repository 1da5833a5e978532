package com.zenrorel.transport_dk.journey.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenrorel.transport_dk.arrival.models.Arrival;
import com.zenrorel.transport_dk.utils.Utilities;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Represent data parsed from the API for one journey.
 */
public class JourneyDetail {

  @Expose
  @SerializedName("JourneyName")
  public List<JourneyName> names;

  @Expose
  @SerializedName("JourneyType")
  public List<JourneyType> types;

  @Expose
  @SerializedName("Stop")
  public List<Stop> stops;

  public JourneyDetail() {
  }

  /**
   * Returns null when types or names are missing or empty, and only the first entry of each is
   * used. stops must be non-null.
   */
  public Journey toJourney() {
    Journey journey = new Journey();

    if (types == null || types.size() == 0
        || names == null || names.size() == 0) {
      return null;
    }

    Arrival information = Arrival.create(this.types.get(0).type, this.names.get(0).name);
    journey.category = information.category;
    journey.arrivalType = information.type;
    journey.direction = information.lineName;

    for (Stop stop : stops) {
      JourneyStop journeyStop = new JourneyStop();

      journeyStop.arrival = parseDateTime(stop.arrTime, stop.arrDate);
      journeyStop.departure = parseDateTime(stop.depTime, stop.depDate);

      // A stop whose coordinates are missing or don't parse is left out of both lists, so allStops
      // indices can differ from the API order. y is latitude: "55676000" gives 55.676.
      try {
        String trimmedStopName = trimToLetter(stop.stopName);
        String xCoord = stop.xCoordinate;
        String yCoord = stop.yCoordinate;
        // Coordinates are scaled by 10^6
        double lat = Double.parseDouble(yCoord)/ 1e6;
        double lon = Double.parseDouble(xCoord)/ 1e6;
        journeyStop.station = new SimpleStation(trimmedStopName, lat, lon);
        journey.startStops.add(journeyStop);
        journey.allStops.add(journeyStop);
      } catch (NumberFormatException | NullPointerException ex) {
        // skip stops without valid coordinates
      }
    }

    return journey;
  }

  /**
   * Drops trailing non-letter characters, e.g. "Central St. 2" becomes "Central St". s must
   * contain at least one letter.
   */
  private static String trimToLetter(String s) {
    int idx = s.length() - 1;

    while (!Character.isLetter(s.charAt(idx))) {
      s = s.substring(0, idx);
      idx--;
    }

    return s;
  }

  /**
   * Joins the parts as "date-time". Returns null when either part is missing.
   */
  private static DateTime parseDateTime(String time, String date) {
    if (time != null && date != null) {
      return Utilities.parseDateTime(date + "-" + time);
    }
    return null;
  }
}
