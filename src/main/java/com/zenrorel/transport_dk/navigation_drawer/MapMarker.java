/*
 * Holds a station's coordinates as strings and renders them as "lat,lon" (55.67 and 12.56 give
 * "55.67,12.56") for the presenter's static-map markers parameter.
 */
package com.zenrorel.transport_dk.navigation_drawer;

import com.zenrorel.transport_dk.models.realm.Station;

import java.io.Serializable;

public class MapMarker implements Serializable {

    private String lat;
    private String lon;

    public MapMarker(Station station)
    {
        this.lat = String.valueOf(station.getLat());
        this.lon = String.valueOf(station.getLon());
    }

    public String getCoordinates()
    {
        return lat + "," + lon;
    }
}
