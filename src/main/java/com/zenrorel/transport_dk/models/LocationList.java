/*
 * Gson target for the object under a response's "LocationList" key; its getter returns a new empty
 * list when the "StopLocation" array was absent, never null.
 */
package com.zenrorel.transport_dk.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LocationList {
    @Expose
    @SerializedName("StopLocation")
    public List<StopLocation> stopLocations;
    public List<StopLocation> getStopLocations() {
        if (stopLocations == null) {
            return new ArrayList<>();
        }
        return stopLocations;
    }

}
