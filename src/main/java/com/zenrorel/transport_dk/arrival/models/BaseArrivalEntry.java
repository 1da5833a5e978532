/*
 * Abstract base for one row on a departure board, holding the title, type, category, track and
 * line number copied from the Arrival it is built from. Subclasses store the arrivals and decide
 * what counts as past. The base filters upcoming arrivals by minutes and maps type and title to a
 * fixed colour int. Parceling writes only these shared fields, so a subclass writes and reads its
 * own fields after calling super.
 */
package com.zenrorel.transport_dk.arrival.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseArrivalEntry implements Parcelable
{
    public String title = "";
    public String track = "";
    public int lineNumber = Integer.MAX_VALUE;
    public Arrival.Type type;
    public Arrival.Category category;

    public long id;
    /**
     * Built from type and title, and its hashCode becomes id, so entries with the same type and
     * line name share an id.
     */
    private String key;

    /**
     * key and id are not parceled, so an entry rebuilt from a Parcel has a null key and id 0.
     */
    protected BaseArrivalEntry(final Parcel in)
    {
        title = in.readString();
        int tmpType = in.readInt();
        // -1 stands for null, as written by writeToParcel.
        type = tmpType == -1 ? null : Arrival.Type.values()[tmpType];
        int tmpCategory = in.readInt();
        category = tmpCategory != -1 ? Arrival.Category.values()[tmpCategory] : null;
        track = in.readString();
        lineNumber = in.readInt();
    }

    public BaseArrivalEntry(final Arrival arrival)
    {
        // A null arrival leaves the defaults: empty title and track, MAX_VALUE lineNumber, null type
        // and category, and id 0.
        if (arrival == null)
            return;

        title = arrival.lineName;
        type = arrival.type;
        track = arrival.track;
        category = arrival.category;
        lineNumber = arrival.lineNumber;

        // Calls the subclass's update before the subclass's own field initializers run; a field
        // assigned in update keeps its value only if it has no initializer.
        update(arrival);

        key = type + "_" + title;
        // For example, type BUS_A and title "5A" give the key "BUS_A_5A".
        id = key.hashCode();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public abstract void clear();

    public abstract boolean isPast();

    public abstract void update(final Arrival arrival);

    public abstract void update(final List<Arrival> arrivals);

    public abstract List<Arrival> getArrivals();

    public abstract List<Arrival> getAllArrivals();

    public abstract List<Arrival> getSecondaryArrivals();

    public List<Arrival> getUpcomingArrivals()
    {
        final List<Arrival> result = new ArrayList<>();
        for (Arrival arrival : getArrivals())
        {
            // Keeps arrivals at zero minutes or later; an arrival that left one minute ago is
            // dropped.
            if (arrival.getMinutesUntil() >= 0)
                result.add(arrival);
        }
        return result;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeString(title);
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeInt(category != null ? category.ordinal() : -1);
        dest.writeString(track);
        dest.writeInt(lineNumber);
    }

    public int getColor()
    {
        // Returns opaque ARGB ints. S-train and metro lines are chosen by title, ignoring case,
        // and unknown titles and other types fall back to 0xFFFFFFFF.
        switch (type)
        {
            case S_TOG:
                if (title.equalsIgnoreCase("A"))
                    return 0xFF00B4F1;
                if (title.equalsIgnoreCase("B"))
                    return 0xFF4DB848;
                if (title.equalsIgnoreCase("Bx"))
                    return 0xFFA1D078;
                if (title.equalsIgnoreCase("C"))
                    return 0xFFF7941E;
                if (title.equalsIgnoreCase("E"))
                    return 0xFF7570B3;
                if (title.equalsIgnoreCase("F"))
                    return 0xFFFFC20E;
                if (title.equalsIgnoreCase("H"))
                    return 0xFFF04E23;
                return 0xFFFFFFFF;
            case LYN:
                return 0xFFFABF57;
            case IC:
                return 0xFFE53F35;
            case REG:
                return 0xFF011F37;
            case ORESUND:
                return 0xFF4DB848;
            case METRO:
                if (title.equalsIgnoreCase("M1"))
                    return 0xFF017F60;
                if (title.equalsIgnoreCase("M2"))
                    return 0xFFFFCC00;
                return 0xFFFFFFFF;
            case BUS_A:
                return 0xFFEC1C23;
            case BUS_E:
                return 0xFF00B16B;
            case BUS_S:
                return 0xFF3D91CF;
            case BUS_N:
                return 0xFF6C6D70;
            case BUS_OTHER:
                return 0xFFFCB813;
            case LOKALBANE:
                return  0xFF00275D;
            case OTHER_TRAIN:
                return  0xFFC2A136;
            default:
                return 0xFFFFFFFF;
        }
    }
}
