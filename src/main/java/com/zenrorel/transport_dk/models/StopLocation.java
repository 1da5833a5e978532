/*
 * Gson target for one stop; each field carries @Expose and a @SerializedName that maps the short
 * JSON keys x and y to integer coordinates.
 */
package com.zenrorel.transport_dk.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StopLocation {

    @Expose
    @SerializedName("x")
    public int xCoord;

    @Expose
    @SerializedName("y")
    public int yCoord;

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("distance")
    public int distance;
}
