/*
 * Gson mapping for one stop in a journey response: each field is filled from the JSON key in its
 * @SerializedName, and only @Expose fields take part. Coordinates, dates and times stay raw
 * strings, with nothing parsed here.
 */
package com.zenrorel.transport_dk.journey.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Stop {
    @SerializedName("name")
    @Expose
    public String stopName;

    @SerializedName("x")
    @Expose
    public String xCoordinate;

    @SerializedName("y")
    @Expose
    public String yCoordinate;

    @SerializedName("depTime")
    @Expose
    public String depTime;

    @SerializedName("depDate")
    @Expose
    public String depDate;

    @SerializedName("arrTime")
    @Expose
    public String arrTime;

    @SerializedName("arrDate")
    @Expose
    public String arrDate;

}
