package com.zenrorel.transport_dk.journey.models;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenrorel.transport_dk.arrival.models.Arrival;
import com.zenrorel.transport_dk.journey.utilities.JourneyHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a journey.
 */
public class Journey implements Parcelable {

  public boolean reversed = false;

  public String lineName;
  public String direction;
  public int color;
  public Arrival.Type arrivalType;
  public Arrival.Category category;
  public List<JourneyStop> startStops;
  public List<JourneyStop> allStops;
  public List<JourneyStop> remainingStops;

  public Journey() {
    startStops = new ArrayList<>();
    remainingStops = new ArrayList<>();
    allStops = new ArrayList<>();
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; change both together. Enums
   * travel as ordinals with -1 for null, so both sides need the same constant order.
   */
  protected Journey(Parcel in) {
    reversed = in.readByte() != 0;
    startStops = in.createTypedArrayList(JourneyStop.CREATOR);
    lineName = in.readString();
    color = in.readInt();
    remainingStops = in.createTypedArrayList(JourneyStop.CREATOR);
    allStops = in.createTypedArrayList(JourneyStop.CREATOR);
    int tmpCategory = in.readInt();
    category = tmpCategory == -1 ? null : Arrival.Category.values()[tmpCategory];
    int tmpArrivalType = in.readInt();
    arrivalType = tmpArrivalType == -1 ? null : Arrival.Type.values()[tmpArrivalType];
    direction = in.readString();
  }

  @Override
  public String toString() {
    // Guards getDestination, which needs at least one stop.
    if (allStops.size() == 0) {
      return "Journey{EMPTY}";
    } else {
      return "Journey{" +
          "destination='" + getDestination() + "}";
    }
  }

  /**
   * The destination (the name of the last stop) of this journey.
   */
  public String getDestination() {
    // The last stop counts as the destination; an empty allStops throws here.
    return allStops.get(allStops.size() - 1).station.name;
  }

  /**
   * Determines which stops to be remembered as the "remaining stops" list based on input coordinates.
   *
   * @param from      The starting location that is being tracked from.
   * @param toStation The station that the user is going to.
   */
  public void setStopsBetween(Location from, SimpleStation toStation) {
    // Keeps the stops from the nearest one through the target, inclusive, e.g. nearest 2 and
    // target 5 give stops 2 to 5. A negative index, or a target that is not after the nearest
    // stop, gives an empty list.
    int nearestStopIndex = JourneyHelper.nearestStopIndex(allStops, from);
    int toStopIndex = JourneyHelper.indexOfStation(allStops, toStation);

    if (nearestStopIndex < 0 || toStopIndex < 0 || nearestStopIndex >= toStopIndex) {
      remainingStops = new ArrayList<>();
    } else {
      // subList is a view backed by allStops, so allStops must not be structurally changed while
      // this is in use.
      remainingStops = allStops.subList(nearestStopIndex, toStopIndex + 1);
    }
  }

  /**
   * Determines which stops to be remembered as the "remaining stops" list based on input coordinates.
   * Includes all stops from the nearest one and on.
   *
   * @param from The starting location that is being tracked from.
   */
  public void setStopsFrom(Location from) {
    int nearestStopIndex = JourneyHelper.nearestStopIndex(allStops, from);

    if (nearestStopIndex < 0) {
      remainingStops = new ArrayList<>();
    } else {
      // Runs from the nearest stop to the last stop; empty when no nearest stop is found.
      remainingStops = allStops.subList(nearestStopIndex, allStops.size());
    }
  }

  public static final Creator<Journey> CREATOR = new Creator<Journey>() {
    @Override
    public Journey createFromParcel(Parcel in) {
      return new Journey(in);
    }

    @Override
    public Journey[] newArray(int size) {
      return new Journey[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Order must match Journey(Parcel). remainingStops is written as its own list, so after
   * unparceling it is a separate list, not a view of allStops.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeByte((byte) (reversed ? 1 : 0));
    dest.writeTypedList(startStops);
    dest.writeString(lineName);
    dest.writeInt(color);
    dest.writeTypedList(remainingStops);
    dest.writeTypedList(allStops);
    dest.writeInt(category == null ? -1 : category.ordinal());
    dest.writeInt(arrivalType != null ? arrivalType.ordinal() : -1);
    dest.writeString(direction);
  }
}
