/*
 * Realm record pairing a station id with a millisecond timestamp; StationRepository keeps one per
 * station id and orders them by timestamp to build the recents list.
 */
package com.zenrorel.transport_dk.models;

import io.realm.RealmObject;

public class StationLog extends RealmObject {
    public String stationId;
    public long timestamp;

    public String getStationId() {
        return stationId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
