/*
 * Parcelable stop on a journey holding arrival and departure times, station, platform and index.
 * writeToParcel and the Parcel constructor must keep the same field order, with 0 millis standing
 * for a missing time. Equality compares only the station's hashKey through getStationId.
 */
package com.zenrorel.transport_dk.journey.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

/**
 * Represents a stop on a {@link Journey}.
 */
public class JourneyStop implements Parcelable {

  public DateTime arrival;
  public DateTime departure;
  public SimpleStation station;
  public String platform;
  public int index;

  public JourneyStop() {
  }

  public static final Creator<JourneyStop> CREATOR = new Creator<JourneyStop>() {
    @Override
    public JourneyStop createFromParcel(Parcel in) {
      return new JourneyStop(in);
    }

    @Override
    public JourneyStop[] newArray(int size) {
      return new JourneyStop[size];
    }
  };

  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("JourneyStop{");

    if (station != null) {
      stringBuilder.append("\nstation=" + station.name);
    }

    if (arrival != null) {
      stringBuilder.append("\n, arrival=" + arrival.toString("dd.MM.yy-HH:mm"));
    }

    if (departure != null) {
      stringBuilder.append("\n, departure=" + departure.toString("dd.MM.yy-HH:mm"));
    }

    stringBuilder.append('}');

    return stringBuilder.toString();
  }

  /**
   * Two stops are equal if they happen at the same station.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof JourneyStop) {
      JourneyStop other = (JourneyStop) o;
      // Stops without a station report id 0, so any two of them compare equal. Stops at stations
      // that share a hashKey are also equal, whatever their times.
      return this.getStationId() == other.getStationId();
    } else {
      // super.equals compares identity, and an object of another type can never be this one, so
      // this branch returns false.
      return super.equals(o);
    }

  }

  /**
   * Convenience for accessing the station id.
   */
  public int getStationId() {
    if (station != null) {
      return station.hashKey;
    } else {
      return 0;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    if (arrival != null) {
      // A missing time is written as 0, and the reader maps 0 back to null, so a time at exactly
      // epoch millis 0 also comes back as null.
      dest.writeLong(arrival.getMillis());
    } else {
      dest.writeLong(0);
    }

    if (departure != null) {
      dest.writeLong(departure.getMillis());
    } else {
      dest.writeLong(0);
    }
    dest.writeParcelable(station, flags);
    dest.writeString(platform);
    dest.writeInt(index);
  }

  protected JourneyStop(Parcel in) {
    long arrMills = in.readLong();
    if (arrMills == 0) {
      arrival = null;
    } else {
      arrival = new DateTime(arrMills);
    }

    long depMills = in.readLong();
    if (depMills == 0) {
      departure = null;
    } else {
      departure = new DateTime(depMills);
    }
    // The station class's own class loader is passed so the nested SimpleStation can be
    // unparceled.
    station = in.readParcelable(SimpleStation.class.getClassLoader());
    platform = in.readString();
    index = in.readInt();

  }
}
