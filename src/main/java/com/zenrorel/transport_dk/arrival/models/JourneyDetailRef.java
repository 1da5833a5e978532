/*
 * Gson model wrapping the journey detail reference string that Departure.toArrival copies into
 * Arrival.journeyRef.
 */
package com.zenrorel.transport_dk.arrival.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class JourneyDetailRef
{
    @Expose
    @SerializedName("ref")
    public String ref;
}
