/*
 * Entry holding exactly one Arrival, whose time and direction it copies for display. The
 * constructor hands the arrival to the base, whose call to update fills arrival, time and
 * direction. Parceling appends those three fields after the base fields and reads them back in the
 * same order.
 */
package com.zenrorel.transport_dk.arrival.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrorel.transport_dk.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class RegionalArrivalEntry extends BaseArrivalEntry
{
    public Arrival arrival;
    public String direction;
    public DateTime time;

    public RegionalArrivalEntry(final Arrival arrival)
    {
        super(arrival);
    }

    protected RegionalArrivalEntry(final Parcel in)
    {
        super(in);

        arrival = in.readParcelable(Arrival.class.getClassLoader());
        direction = in.readString();
        // time is rebuilt from the millis that writeToParcel stored.
        time = new DateTime(in.readLong());
    }

    @Override
    public boolean isPast()
    {
        // Past as soon as the minute count goes negative, whereas Departure keeps arrivals up to
        // five minutes old.
        return getMinutesUntil() < 0;
    }

    /**
     * Holds nothing to clear; the single arrival stays.
     */
    @Override
    public void clear()
    {
    }

    @Override
    public void update(final Arrival arrival)
    {
        this.arrival = arrival;

        time = arrival.time;
        direction = arrival.direction;
    }

    @Override
    public List<Arrival> getArrivals()
    {
        final List<Arrival> result = new ArrayList<>();
        result.add(arrival);
        return result;
    }

    @Override
    public void update(final List<Arrival> arrivals)
    {
        // Lists of any other size are ignored, so the current arrival stays.
        if (arrivals.size() == 1)
            update(arrivals.get(0));
    }

    @Override
    public List<Arrival> getAllArrivals()
    {
        return getArrivals();
    }

    @Override
    public List<Arrival> getSecondaryArrivals()
    {
        // A single-arrival entry has no secondary arrivals; a new empty list is returned on each
        // call.
        return new ArrayList<>();
    }

    public long getMinutesUntil()
    {
        return Utilities.minutesFromNow(time);
    }

    @Override
    public String toString()
    {
        return title + ": " + getMinutesUntil();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        super.writeToParcel(dest, flags);

        dest.writeParcelable(arrival, flags);
        dest.writeString(direction);
        dest.writeLong(time.getMillis());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<RegionalArrivalEntry> CREATOR = new Creator<RegionalArrivalEntry>()
    {
        @Override
        public RegionalArrivalEntry createFromParcel(final Parcel in)
        {
            return new RegionalArrivalEntry(in);
        }

        @Override
        public RegionalArrivalEntry[] newArray(final int size)
        {
            return new RegionalArrivalEntry[size];
        }
    };
}
