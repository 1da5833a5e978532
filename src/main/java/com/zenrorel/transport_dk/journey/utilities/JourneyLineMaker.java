/*
 * Turns route groups into coloured polylines drawn outward from a station, optionally cut at a
 * destination. The constructor does all the work. buildLines picks each group's stops on the
 * station's side, and buildLinePoints gives every point a sideways offset from a LinePointMaker
 * shared by all lines crossing the same pair of stations. Each line that crosses a segment takes
 * that segment's next offset, so overlapping routes are laid in separate parallel lanes.
 */
package com.zenrorel.transport_dk.journey.utilities;

import android.graphics.PointF;

import com.zenrorel.transport_dk.journey.models.JourneyStop;
import com.zenrorel.transport_dk.journey.models.SimpleStation;
import com.zenrorel.transport_dk.models.realm.Station;
import com.zenrorel.transport_dk.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JourneyLineMaker {
    private List<JourneyGrouper.JourneyGroup> groups;
    private Station station;
    private SimpleStation destination;

    /**
     * Keyed by segmentKey and shared across all groups, so lanes build up over the whole build.
     */
    private HashMap<String, LinePointMaker> pointMakers = new HashMap<>();
    public List<LineContainer> lines = new ArrayList<>();

    public JourneyLineMaker(List<JourneyGrouper.JourneyGroup> groups, Station station, SimpleStation destination){
        this.groups = groups;
        this.station = station;
        this.destination = destination;
        buildLines();
    }

    private void buildLines(){
        for (JourneyGrouper.JourneyGroup group: groups) {

            List<JourneyStop> forward = new ArrayList<>();
            List<JourneyStop> reverse = new ArrayList<>();

            if(group.forward != null){
                // Forward stops run from the stop nearest the station to the end.
                forward = tailFromStation(group.forward.startStops);
            }

            if(group.reverse != null){
                // Reverse journeys were put in reference order by JourneyGrouper, so walking back
                // from the nearest stop lists the stops in the order the line leaves the station.
                reverse = reversedHeadToStation(group.reverse.startStops);
            }

            // With no destination the whole list is drawn. Otherwise it runs up to and including the
            // destination. Fewer than two stops, or a destination missing or first, gives no line.
            int index = destination == null ? forward.size() - 1 : JourneyHelper.indexOfStation(forward, destination);
            if(index > 0) addLine(group.color, forward.subList(0, index + 1));

            index = destination == null ? reverse.size() - 1 : JourneyHelper.indexOfStation(reverse, destination);
            if(index > 0) addLine(group.color, reverse.subList(0, index + 1));
        }
    }

    private List<JourneyStop> tailFromStation(List<JourneyStop> from){
        // An empty list has no nearest stop (-1) and gives an empty tail.
        int index = Math.max(JourneyHelper.nearestStopIndex(from, station.getLocation()), 0);
        return from.subList(index, from.size());
    }

    /**
     * Takes the nearest stop and everything before it, reversed: stops A,B,C,D with C nearest give
     * C,B,A. An empty list gives -1 and an empty result.
     */
    private List<JourneyStop> reversedHeadToStation(List<JourneyStop> from){
        int index = JourneyHelper.nearestStopIndex(from, station.getLocation());
        List<JourneyStop> jsl = new ArrayList<>();
        for (int i=index; i >= 0; i--) {
            jsl.add(from.get(i));
        }
        return jsl;
    }

    private void addLine(int color, List<JourneyStop> stops){
        LineContainer container = new LineContainer();
        container.points = buildLinePoints(stops);
        container.color = color;
        lines.add(container);
    }

    private List<LinePoint> buildLinePoints(List<JourneyStop> stops){
        List<LinePoint> points = new ArrayList<>();
        // Each pass handles segment i-1 to i and emits point i. Point 0 is emitted on the first
        // pass with the first segment's offset.
        for(int i=1; i<stops.size(); i++){
            JourneyStop s = stops.get(i - 1);
            JourneyStop u = stops.get(i);
            PointF pt, fp;
            // Interior points blend the incoming segment's offset, which is recorded, with a
            // preview of the outgoing one, which is not. The outgoing lane is claimed only when
            // its own pass records it, and it then yields the same value.
            if(i + 1 < stops.size()){
                JourneyStop n = stops.get(i + 1);
                LinePointMaker f = getPointMaker(s, u);
                LinePointMaker t = getPointMaker(u, n);

                fp = f.nextOffset(true);
                PointF tp = t.nextOffset(false);

                // Combine both segment offsets, keeping the length of the incoming one
                float flength = fp.length();
                pt = new PointF(fp.x + tp.x, fp.y + tp.y);
                // A zero sum, such as two zero first-lane offsets, is left as is so nothing
                // divides by zero. Example: fp (0,-1) plus tp (-1,0) gives (-1,-1), length 1.414,
                // which is scaled by 1/1.414 to (-0.707,-0.707).
                if(pt.length() != 0) Utilities.scalePoint(pt, flength / pt.length());
            } else {
                LinePointMaker f = getPointMaker(s, u);
                pt = fp = f.nextOffset(true);
            }
            if(i == 1) points.add(new LinePoint(s, fp));
            points.add(new LinePoint(u, pt));
        }

        return points;
    }

    // A segment shares one maker regardless of its direction
    private LinePointMaker getPointMaker(JourneyStop s1, JourneyStop s2){
        String directKey = segmentKey(s1, s2);
        String oppositeKey = segmentKey(s2, s1);

        // The maker is created in the direction of first use. Its normal, and so the side each
        // lane lies on, is therefore the same for lines crossing the segment either way.
        if(!pointMakers.containsKey(directKey) && !pointMakers.containsKey(oppositeKey)){
            pointMakers.put(directKey, new LinePointMaker(s1, s2));
        }

        if(pointMakers.containsKey(directKey)){
            return pointMakers.get(directKey);

        } else {
            return pointMakers.get(oppositeKey);
        }
    }

    /**
     * Joins the two station ids with "|" in the given order. A-to-B and B-to-A thus get different
     * keys, and getPointMaker checks both.
     */
    private String segmentKey(JourneyStop stop1, JourneyStop stop2){
        return stop1.getStationId() + "|" + stop2.getStationId();
    }

    public class LinePoint{
        public PointF point;
        public JourneyStop stop;
        public LinePoint(JourneyStop stop, PointF pt){
            this.point = pt;
            this.stop = stop;
        }
    }

    private class LinePointMaker{
        private List<PointF> offsets = new ArrayList<>();
        public int useCount = 0;

        private PointF normal;

        public LinePointMaker(JourneyStop from, JourneyStop to){
            // x is the latitude difference and y the longitude difference. (-y, x) is that vector
            // turned a quarter turn, then scaled to length 1. Stops at identical coordinates leave
            // a zero normal, so every offset is zero.
            float x = (float) (to.station.latitude - from.station.latitude);
            float y = (float) (to.station.longitude - from.station.longitude);

            normal = new PointF(-y, x);
            float length = normal.length();

            if(length > 0) {
                normal.x = normal.x / length;
                normal.y = normal.y / length;
            }
        }

        // Offsets alternate sides of the segment: 0, -1, +1, -2, +2, ...
        public PointF nextOffset(boolean record){
            PointF pt = new PointF();
            pt.set(normal);
            // Integer division gives the magnitude: useCount 0,1,2,3 gives 0,1,1,2, and the power
            // of -1 sets the sign.
            Utilities.scalePoint(pt, (float) (((useCount + 1)/2) * Math.pow(-1, useCount)));
            // Only a recorded call advances the lane. A preview returns the same offset that the
            // next recorded call will.
            if(record) {
                useCount++;
                offsets.add(pt);
            }
            return pt;
        }
    }

    public class LineContainer{
        public int color;
        public List<LinePoint> points = new ArrayList<>();
    }
}
