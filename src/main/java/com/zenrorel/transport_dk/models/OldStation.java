package com.zenrorel.transport_dk.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid model for stations with name, id, coordinates and favorite flag; id starts
 * non-null while name starts null.
 */
@Table(a = "Stations")
public class OldStation extends Model {
    @Column(a = "Name", k = true)
    public String name;
    @Column(a = "StationId", k = true)
    public String id = "";
    @Column(a = "Lat")
    public double lat;
    @Column(a = "Lon")
    public double lon;
    @Column(a = "isFavorite", k = true)
    public boolean isFavorite = false;

}
