/*
 * Gson model of one departure in a departure board response; toArrival turns it into an Arrival
 * for a given stop. The conversion rejects cancelled departures, undefined categories, unparsable
 * times and times outside a window around now. Realtime time, date and track are used in place of
 * the scheduled ones wherever they are present.
 */
package com.zenrorel.transport_dk.arrival.models;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenrorel.transport_dk.utils.Utilities;

public class Departure
{
    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("time")
    public String time;

    @Expose
    @SerializedName("date")
    public String date;

    @Expose
    @SerializedName("track")
    public String track;

    @Expose
    @SerializedName("rtTime")
    public String rtTime;

    @Expose
    @SerializedName("rtDate")
    public String rtDate;

    @Expose
    @SerializedName("rtTrack")
    public String rtTrack;

    @Expose
    @SerializedName("direction")
    public String direction;

    @Expose
    @SerializedName("cancelled")
    public boolean cancelled;

    @Expose
    @SerializedName("JourneyDetailRef")
    public JourneyDetailRef journeyDetailRef;

    public Arrival toArrival(final String stopId)
    {
        // Every rejected departure returns null instead of throwing, and DepartureBoardResult
        // skips the nulls.
        if (cancelled)
            return null;

        final Arrival result = Arrival.create(type, name);
        if (result.category == Arrival.Category.UNDEFINED)
            return null;

        result.stopId = stopId;

        String timeStr = Utilities.isBlank(rtTime) ? this.time : rtTime;
        String dateStr = Utilities.isBlank(rtDate) ? this.date : rtDate;
        // Time and date each fall back on their own, so a realtime time can be paired with the
        // scheduled date when only rtTime is present.
        timeStr = dateStr + "-" + timeStr;

        final int minutes;
        try
        {
            result.time = Utilities.parseDateTime(timeStr);
            minutes = Utilities.minutesFromNow(result.time);
        }
        catch (final Exception e)
        {
            // Any parse or time failure drops this departure instead of failing the whole board.
            return null;
        }

        // Only keep arrivals between 5 minutes ago and 95 minutes from now
        if (minutes > 95 || minutes < -5)
            return null;

        result.direction = direction;
        result.journeyRef = journeyDetailRef.ref;
        result.track = Utilities.isBlank(rtTrack) ? this.track : rtTrack;
        if (result.track == null) result.track = "";

        final Gson gson = new Gson();
        // rawJson keeps the whole departure as Gson serializes it, scheduled and realtime fields
        // alike.
        result.rawJson = gson.toJson(this);

        return result;
    }
}
