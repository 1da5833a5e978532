/*
 * Sorts the journeys passing a station into route groups, each with its own colour and its own
 * list of stops to show. Every add rebuilds the groups from the full journey list. alignDirections
 * first flips journeys that run against the first journey's stop order, and buildGroups then
 * collects journeys with identical stop-name sequences. mergeGroups joins groups whose displayed
 * stops have the same station ids, and the stations of the final groups are gathered into
 * stations. stationsByHash is kept across calls, so stations and terminus flags build up rather
 * than reset.
 */
package com.zenrorel.transport_dk.journey.utilities;

import android.graphics.Color;

import com.zenrorel.transport_dk.journey.models.Journey;
import com.zenrorel.transport_dk.journey.models.JourneyStop;
import com.zenrorel.transport_dk.journey.models.SimpleStation;
import com.zenrorel.transport_dk.models.realm.Station;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class JourneyGrouper {

    /**
     * Colours go by group position: group n takes row n mod 8, so the ninth group reuses the first
     * colour.
     */
    private static final int[][] colorPalette = {
            {0x1f, 0x78, 0xb4},
            {0x6a, 0x3d, 0x9a},
            {0xca, 0xb2, 0xd6},
            {0xb1, 0x59, 0x28},
            {0xfd, 0xbf, 0x6f},
            {0xfb, 0x9a, 0x99},
            {0x33, 0xa0, 0x2c},
            {0xff, 0x7f, 0x00},
    };

    private Station station;

    public List<JourneyGroup> groups = new ArrayList<>();
    public List<SimpleStation> stations = new ArrayList<>();
    public List<Journey> journeys = new ArrayList<>();

    /**
     * Keyed by station id and not cleared when groups are rebuilt, so a recorded station stays in
     * stations and keeps its terminus flag.
     */
    private HashMap<Integer, SimpleStation> stationsByHash = new HashMap<>();

    public JourneyGrouper(Station station){
        this.station = station;
    }

    /**
     * A null list adds nothing but still triggers a regroup.
     */
    public boolean addJourneys(List<Journey> newJourneys) {
        if(newJourneys != null) this.journeys.addAll(newJourneys);

        return groupJourneys();
    }

    public boolean groupJourneys(){
        groups = new ArrayList<>();
        alignDirections();
        return buildGroups();
    }

    // The first journey defines the station order; later journeys running the other way are reversed.
    private void alignDirections(){
        // This local list shadows the field and only holds the reference order. It is filled from
        // the first journey that has stops.
        List<SimpleStation> stations = new ArrayList<>();
        for (Journey j: journeys) {
            // True only while the reference is still empty, that is for the first journey with
            // stops. All of that journey's stops are copied, and it is not reversed.
            boolean canReverse = stations.size() == 0;

            boolean foundMatch = false;
            for (int i = 0; i < j.startStops.size() && !foundMatch; i++) {
                JourneyStop st = j.startStops.get(i);

                if (canReverse) {
                    stations.add(st.station);

                } else {
                    // Matching is by case-insensitive name. Once one stop is found in the
                    // reference, the next later stop also found there decides the direction, and
                    // the journey is then finished either way. Example: with reference A,B,C,D,
                    // journey D,C,X finds D at 3 and C at 2, so it becomes X,C,D and is flagged.
                    // If no later stop matches, the search moves on to the next stop.
                    int mySpot = indexOfStation(stations, st.station);
                    if (mySpot != -1) {
                        for (int i2 = i + 1; i2 < j.startStops.size(); i2++) {
                            JourneyStop st2 = j.startStops.get(i2);

                            int otherSpot = indexOfStation(stations, st2.station);
                            if (otherSpot != -1) {
                                // The second shared stop comes earlier in the reference, so the
                                // journey runs the other way. It is reversed in place and flagged
                                // reversed, which JourneyGroup reads as the reverse direction.
                                if (otherSpot < mySpot) {
                                    Collections.reverse(j.startStops);
                                    // This method only sets the flag. A later regroup finds the
                                    // list already in reference order and leaves it alone.
                                    j.reversed = true;
                                }
                                foundMatch = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private boolean buildGroups(){
        boolean updated = false;
        for (Journey j: journeys) {
            int[] cv = colorPalette[groups.size() % colorPalette.length];
            int color = Color.rgb(cv[0], cv[1], cv[2]);

            // The first journey always opens a group, so after a rebuild the result is true
            // whenever at least one journey is held.
            if(groups.size() == 0){
                groups.add(new JourneyGroup(j, color));
                updated = true;
            } else {
                boolean found = false;
                for (JourneyGroup g : groups) {
                    // A journey joins a group only when its stop count and every stop name match
                    // in order, ignoring case. Because addJourney replaces the group's stops,
                    // later journeys are compared with the latest member.
                    if(j.startStops.size() == g.stops.size()) {
                        boolean isSame = true;
                        for (int i = 0; i < j.startStops.size(); i++) {
                            JourneyStop jst = j.startStops.get(i);
                            JourneyStop gst = g.stops.get(i);
                            if (!jst.station.name.equalsIgnoreCase(gst.station.name)) {
                                isSame = false;
                                break;
                            }
                        }

                        if (isSame) {
                            g.addJourney(j);
                            found = true;
                        }
                    }
                }
                if(!found){
                    groups.add(new JourneyGroup(j, color));
                    updated = true;
                }
            }
        }
        // Groups built from different full stop lists can show the same stops, since displayStops
        // may be a trimmed part of the route. Merging by station id folds them together, and moved
        // journeys take the surviving group's colour.
        groups = mergeGroups(groups);
        for (JourneyGroup jg : groups) {
            for (JourneyStop st: jg.displayStops) {
                // Every shown station of a group that has a reverse journey is flagged as
                // terminus.
                recordStation(st, jg.reverse != null);
            }
        }
        // Rebuilt from the map each time, so the order follows HashMap iteration, not route order.
        stations = new ArrayList<>(stationsByHash.values());
        return updated;
    }

    private List<JourneyGroup> mergeGroups(List<JourneyGroup> fromGroup){
        List<JourneyGroup> toGroup = new ArrayList<>();

        // Keeps the first group for each distinct display list, moves the journeys of later
        // duplicates into it, and keeps the survivors in their original order.
        for (JourneyGroup fg : fromGroup) {

            boolean didMerge = false;
            for (JourneyGroup tg: toGroup) {
                if(sameStops(fg.displayStops, tg.displayStops)){
                    for (Journey j : fg.journeys) tg.addJourney(j);
                    didMerge = true;
                    break;
                }
            }

            if(!didMerge){
                toGroup.add(fg);
            }
        }

        return toGroup;
    }

    private boolean sameStops(List<JourneyStop> stops1, List<JourneyStop> stops2){
        if(stops1.size() != stops2.size()) return false;
        for(int i=0; i<stops1.size(); i++){
            JourneyStop s1 = stops1.get(i);
            JourneyStop s2 = stops2.get(i);
            if(s1.getStationId() != s2.getStationId()) return false;
        }
        return true;
    }

    private void recordStation(JourneyStop stop, boolean isTerminus){
        // The first stop seen for an id supplies the stored SimpleStation. Later stops with that
        // id can only turn its terminus flag on; this method never turns it off.
        if(!stationsByHash.containsKey(stop.getStationId())){
            stationsByHash.put(stop.getStationId(), stop.station);
        }

        SimpleStation ss = stationsByHash.get(stop.getStationId());
        if(!ss.terminus && isTerminus){
            ss.terminus = true;
        }
    }

    /**
     * Returns the first index whose name matches ignoring case, or -1.
     */
    private int indexOfStation(List<SimpleStation> from, SimpleStation s){
        for(int i=0; i<from.size(); i++){
            SimpleStation st = from.get(i);
            if(st.name.equalsIgnoreCase(s.name)) return i;
        }
        return -1;
    }


    /**
     * Non-static, so trimming can use the grouper's station location. forward and reverse hold the
     * latest journey added in each direction, and stops holds the latest journey's stops.
     */
    public class JourneyGroup {
        public int color = Color.BLACK;
        public Journey forward;
        public Journey reverse;
        public List<JourneyStop> stops;
        private List<JourneyStop> displayStops;
        public List<Journey> journeys = new ArrayList<>();

        public JourneyGroup(Journey j, int color){
            this.color = color;
            addJourney(j);
        }

        /**
         * Overwrites the journey's colour with the group colour. The latest journey's stops become
         * the group's stops.
         */
        private void addJourney(Journey j){
            j.color = color;
            if(j.reversed) reverse = j;
            else forward = j;

            this.journeys.add(j);
            this.stops = j.startStops;

            // With both directions present, all stops are shown. Example with stops A,B,C,D and C
            // nearest the station (index 2): forward only shows C,D, while reverse only shows A,B
            // and leaves out the nearest stop itself. An empty stop list shows nothing in any
            // case.
            if(reverse != null && forward != null){
                displayStops = new ArrayList<>();
                for (JourneyStop st: stops) {
                        displayStops.add(st);
                }
            } else if(forward != null) {
                displayStops = new ArrayList<>();
                int index = JourneyHelper.nearestStopIndex(stops, station.getLocation());
                for(int i=Math.max(index, 0); i<stops.size(); i++){
                    JourneyStop st = stops.get(i);
                    displayStops.add(st);
                }
            } else {
                displayStops = new ArrayList<>();
                int index = JourneyHelper.nearestStopIndex(stops, station.getLocation());
                for (int i=0; i<index; i++){
                    JourneyStop st = stops.get(i);
                    displayStops.add(st);
                }
            }
        }
    }
}
