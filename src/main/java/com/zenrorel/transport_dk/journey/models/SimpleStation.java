/*
 * Holds a station's name, coordinates and terminus flag, and lets it travel through an Android
 * Parcel. Identity rests on hashKey, which the three-argument constructor derives from the name
 * and coordinates. equals compares only that key, and the Parcel round trip carries the key as
 * written, so an unparcelled copy equals its source.
 */
package com.zenrorel.transport_dk.journey.models;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenrorel.transport_dk.utils.Utilities;

public class SimpleStation implements Parcelable{

    public int hashKey;

    public String name;
    public double latitude;
    public double longitude;

    /**
     * Starts false; JourneyGrouper turns it on for the stations shown by a group that has a
     * reverse journey.
     */
    public boolean terminus = false;

    public SimpleStation(){
    }

    public SimpleStation(String name, double latitude, double longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;

        // Example: name "Central", 55.5 and 12.5 hash the string "Central|55.5|12.5". Stations
        // with the same name and coordinates get the same key; the no-argument constructor does
        // not compute it.
        this.hashKey = (this.name + "|" + this.latitude + "|" + this.longitude).hashCode();
    }

    public Location toLocation(){
        return Utilities.createLocation(latitude, longitude);
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof SimpleStation)) return false;

        SimpleStation ss = (SimpleStation) o;
        return ss.hashKey == hashKey;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other corrupts every field after the change.
     */
    protected SimpleStation(Parcel in) {
        hashKey = in.readInt();
        name = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        terminus = in.readByte() != 0x00;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hashKey);
        dest.writeString(name);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeByte((byte) (terminus ? 0x01 : 0x00));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SimpleStation> CREATOR = new Parcelable.Creator<SimpleStation>() {
        @Override
        public SimpleStation createFromParcel(Parcel in) {
            return new SimpleStation(in);
        }

        @Override
        public SimpleStation[] newArray(int size) {
            return new SimpleStation[size];
        }
    };
}
