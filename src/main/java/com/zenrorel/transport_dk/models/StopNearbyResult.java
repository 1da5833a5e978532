/*
 * Gson root wrapping LocationList; getStopLocations unwraps both levels and returns an empty list
 * when either the LocationList or its StopLocation array is absent.
 */
package com.zenrorel.transport_dk.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StopNearbyResult {
    @Expose
    @SerializedName("LocationList")
    public LocationList locationList;
    public List<StopLocation> getStopLocations() {
        if (locationList == null) {
            return new ArrayList<>();
        }
        return locationList.getStopLocations();
    }
}
