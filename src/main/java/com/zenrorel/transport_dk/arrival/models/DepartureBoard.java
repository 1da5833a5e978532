/*
 * Gson model of the board object, whose "Departure" array fills departures; the field stays null
 * when the array is absent.
 */
package com.zenrorel.transport_dk.arrival.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DepartureBoard
{
    @Expose
    @SerializedName("Departure")
    public List<Departure> departures;
}
