/*
 * ActiveAndroid model mapped to the "Stations" table, with indexed name, station id and favorite
 * columns; a new instance starts with an empty id and not favorite.
 */
package com.zenrorel.transport_dk.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Stations")
public class OldStation extends Model {
    @Column(name = "Name", index = true)
    public String name;
    @Column(name = "StationId", index = true)
    public String id = "";
    @Column(name = "Lat")
    public double lat;
    @Column(name = "Lon")
    public double lon;
    @Column(name = "isFavorite", index = true)
    public boolean isFavorite = false;

}
