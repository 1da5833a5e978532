/*
 * Two stop-list lookups shared by the grouper and the line maker: the stop closest to a location,
 * and the position of a station matched by its hashKey.
 */
package com.zenrorel.transport_dk.journey.utilities;

import android.location.Location;

import com.zenrorel.transport_dk.journey.models.JourneyStop;
import com.zenrorel.transport_dk.journey.models.SimpleStation;
import com.zenrorel.transport_dk.utils.Utilities;

import java.util.List;

public class JourneyHelper {

    /**
     * Returns -1 for an empty list. On equal distances the earlier stop wins, because only a
     * strictly smaller distance replaces the best.
     */
    public static int nearestStopIndex(List<JourneyStop> stops, Location location){
        int minDistance = Integer.MAX_VALUE;
        int nearestIndex = -1;
        for(int i=0; i<stops.size(); i++){
            int distance = Utilities.distanceBetween(location, stops.get(i).station.toLocation());
            if(distance < minDistance) {
                nearestIndex = i;
                minDistance = distance;
            }
        }
        return nearestIndex;
    }

    /**
     * Matches on hashKey, so a different object with the same name and coordinates still matches;
     * a null station gives -1.
     */
    public static int indexOfStation(List<JourneyStop> from, SimpleStation s){
        if(s == null) return -1;

        for(int i=0; i<from.size(); i++){
            JourneyStop st = from.get(i);
            if(s.hashKey == st.station.hashKey) return i;
        }
        return -1;
    }
}
