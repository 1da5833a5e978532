/*
 * Top-level Gson model of a departure board response. toArrivals converts each departure for the
 * given stop, skips those that toArrival rejects, and returns an empty list when the board has no
 * departures.
 */
package com.zenrorel.transport_dk.arrival.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenrorel.transport_dk.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class DepartureBoardResult
{
    @Expose
    @SerializedName("DepartureBoard")
    public DepartureBoard board;

    public List<Arrival> toArrivals(final String stopId)
    {
        final List<Arrival> result = new ArrayList<>();
        if (board.departures == null)
            return result;

        for (final Departure dep : board.departures)
        {
            // Each arrival is stamped with the same stopId, so arrivals from several boards can be
            // told apart afterwards.
            final Arrival arr = dep.toArrival(stopId);
            if (arr != null)
                result.add(arr);
        }
        Utilities.sortArrivals(result);

        return result;
    }
}
