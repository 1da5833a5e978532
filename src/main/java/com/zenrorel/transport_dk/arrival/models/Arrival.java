/*
 * Models one departure at a stop and passes it between Android components as a Parcelable. create
 * derives the category, the type and a shortened line name from a raw type code and line name;
 * Type.parse and Category.parse run the same code tests at finer and coarser grain. Parceling
 * writes the fields in a fixed order that the Parcel constructor reads back, with each enum stored
 * as its ordinal or -1 for null. toString and getMinutesUntil measure from the arrival time, and
 * equals also compares it.
 */
package com.zenrorel.transport_dk.arrival.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrorel.transport_dk.utils.Utilities;

import org.joda.time.DateTime;

public class Arrival implements Parcelable
{
    public String stopId;
    public String direction;
    public String lineName;
    public Type type;
    public Category category;
    /**
     * Integer.MAX_VALUE stays for any line that create does not treat as a bus, so those sort
     * after numbered lines when compared by this field.
     */
    public int lineNumber = Integer.MAX_VALUE;
    public DateTime time;
    public String journeyRef;
    public String track;
    public String rawJson;

    private Arrival()
    {
    }

    /**
     * Reads in exactly the order that writeToParcel writes, with stopId last on both sides, so a
     * new field must be added at the same place in both.
     */
    protected Arrival(final Parcel in)
    {
        direction = in.readString();
        lineName = in.readString();
        int tmpType = in.readInt();
        // -1 stands for null; otherwise the stored ordinal indexes values(), so it depends on the
        // order of the enum constants.
        type = tmpType == -1 ? null : Type.values()[tmpType];
        int tmpCategory = in.readInt();
        category = tmpCategory != -1 ? Category.values()[tmpCategory] : null;
        lineNumber = in.readInt();
        long tmpTime = in.readLong();
        // writeToParcel always writes the millis, so time is never null after reading.
        time = new DateTime(tmpTime);
        journeyRef = in.readString();
        track = in.readString();
        rawJson = in.readString();
        stopId = in.readString();
    }

    public static Arrival create(final String type, final String lineName)
    {
        final Arrival result = new Arrival();
        result.lineName = lineName;
        // Category is parsed first because the switch below depends on it; UNDEFINED and train
        // categories leave lineName unchanged.
        result.category = Category.parse(type, lineName);
        result.type = Type.parse(type, lineName);
        switch (result.category)
        {
            case TYPE_METRO:
                // For example, "Metro M2" becomes "M2".
                result.lineName = result.lineName.replaceAll("Metro ", "");
                break;
            case TYPE_BUS:
                // "Bus 5A" becomes "5A"; lineNumber then comes from parsing that shortened name.
                result.lineName = lineName.replaceAll("Bus ", "");
                result.lineNumber = Utilities.parseDigits(result.lineName);
                // The "Natbus " prefix is stripped only for BUS_N, after lineNumber has already
                // been parsed from the longer name.
                if (result.type == Type.BUS_N)
                    result.lineName = result.lineName.replaceAll("Natbus ", "");
                break;
        }

        return result;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeString(direction);
        dest.writeString(lineName);
        // Null enums are written as -1, which is the check the Parcel constructor makes.
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeInt(category != null ? category.ordinal() : -1);
        dest.writeInt(lineNumber);
        dest.writeLong(time.getMillis());
        dest.writeString(journeyRef);
        dest.writeString(track);
        dest.writeString(rawJson);
        dest.writeString(stopId);
    }

    public static final Creator<Arrival> CREATOR = new Creator<Arrival>()
    {
        @Override
        public Arrival createFromParcel(final Parcel in)
        {
            return new Arrival(in);
        }

        @Override
        public Arrival[] newArray(final int size)
        {
            return new Arrival[size];
        }
    };

    @Override
    public String toString()
    {
        // Gives the line, the direction and the minutes until arrival, with the minutes computed
        // at the moment of the call.
        return lineName + " " + direction + ": " + getMinutesUntil();
    }

    @Override
    public boolean equals(final Object o)
    {

        // Matches on direction and line name ignoring case, plus type and exact time. stopId,
        // track, journeyRef and lineNumber are ignored.
        final Arrival comp = (Arrival) o;
        return direction.equalsIgnoreCase(comp.direction) &&
               lineName.equalsIgnoreCase(comp.lineName) &&
               type == comp.type &&
               time.equals(comp.time);
    }

    /**
     * Computed against the current time on every call, so the value shrinks as time passes;
     * Departure and the entries rely on it going negative once the time is past.
     */
    public long getMinutesUntil()
    {
        return Utilities.minutesFromNow(time);
    }

    public enum Type
    {
        /**
         * Finer than Category: bus codes are split by letters in the line name, and TOG trains are
         * split by name.
         */
        S_TOG, METRO, BUS_A, BUS_E, BUS_S, BUS_N, BUS_OTHER, OTHER, IC, LYN, REG, OTHER_TRAIN, LOKALBANE, ORESUND, UNDEFINED;

        public static Type parse(final String type, final String lineName)
        {
            final boolean isS = type.equalsIgnoreCase("S");
            final boolean isIc = type.equalsIgnoreCase("IC");
            final boolean isLyn = type.equalsIgnoreCase("LYN");
            final boolean isReg = type.equalsIgnoreCase("REG");
            final boolean isOtherTog = type.equalsIgnoreCase("TOG");
            final boolean isMetro = type.equalsIgnoreCase("M");
            // A "TOG" code sets both isOtherTog and this flag, and the order of checks below lets
            // LOKALBANE win.
            final boolean isLokalbane = type.equalsIgnoreCase("TOG") && lineName.contains("Lokalbane");
            final boolean isBus = type.equalsIgnoreCase("BUS") || type.equalsIgnoreCase("EXB") || type.equalsIgnoreCase("NB") || type.equalsIgnoreCase("TB");

            // Any code outside the listed set returns here; for example, type "FERRY" gives
            // UNDEFINED.
            if (!(isS || isMetro || isLokalbane || isBus || isIc || isLyn || isReg || isOtherTog))
                return UNDEFINED;

            if (isS)
                return S_TOG;
            else if (isLokalbane)
                return LOKALBANE;
            else if (isMetro)
                return METRO;
            else if (isIc)
                return IC;
            else if (isLyn)
                return LYN;
            else if (isReg)
                return REG;
            else if (isOtherTog)
            {
                // A TOG train whose name contains "ØR" becomes ORESUND; any other TOG train
                // becomes OTHER_TRAIN.
                if (lineName.contains("ØR"))
                    return ORESUND;
                return OTHER_TRAIN;
            }
            else if (isBus)
            {
                // The whole line name is tested case-sensitively in the order A, S, E, N, and the
                // first match wins. "Bus 5A" gives BUS_A, and the lowercase "s" in "Bus" never
                // matches.
                if (lineName.contains("A"))
                    return BUS_A;
                if (lineName.contains("S"))
                    return BUS_S;
                if (lineName.contains("E"))
                    return BUS_E;
                if (lineName.contains("N"))
                    return BUS_N;
                return BUS_OTHER;
            }
            else
            {
                return UNDEFINED;
            }
        }
    }

    public enum Category
    {
        /**
         * Coarse grouping that create switches on and that Departure.toArrival uses to drop
         * UNDEFINED arrivals.
         */
        TYPE_TRAIN, TYPE_METRO, TYPE_BUS, TYPE_OTHER_TRAIN, UNDEFINED;

        public static Category parse(final String type, final String lineName)
        {
            final boolean isS = type.equalsIgnoreCase("S");
            final boolean isIc = type.equalsIgnoreCase("IC");
            final boolean isLyn = type.equalsIgnoreCase("LYN");
            final boolean isReg = type.equalsIgnoreCase("REG");
            final boolean isOtherTog = type.equalsIgnoreCase("TOG");
            final boolean isMetro = type.equalsIgnoreCase("M");
            final boolean isLokalbane = type.equalsIgnoreCase("TOG") && lineName.contains("Lokalbane");
            final boolean isBus = type.equalsIgnoreCase("BUS") || type.equalsIgnoreCase("EXB") || type.equalsIgnoreCase("NB") || type.equalsIgnoreCase("TB");

            if (!(isS || isMetro || isLokalbane || isBus || isIc || isLyn || isReg || isOtherTog))
                return UNDEFINED;

            // S-trains and Lokalbane count as TYPE_TRAIN; IC, LYN, REG and other TOG count as
            // TYPE_OTHER_TRAIN; bus codes count as TYPE_BUS.
            if (isS)
                return TYPE_TRAIN;
            if (isLokalbane)
                return TYPE_TRAIN;
            if (isMetro)
                return TYPE_METRO;
            if (isIc)
                return TYPE_OTHER_TRAIN;
            if (isLyn)
                return TYPE_OTHER_TRAIN;
            if (isReg)
                return TYPE_OTHER_TRAIN;
            if (isOtherTog)
                return TYPE_OTHER_TRAIN;
            if (isBus)
                return TYPE_BUS;
            return UNDEFINED;
        }
    }
}
