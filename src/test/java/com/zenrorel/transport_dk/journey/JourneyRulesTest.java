/*
 * Tests the journey model and its grouping and line-drawing helpers on small synthetic routes.
 * Each letter in NAMES is a station whose coordinates sit at the same index in COORDS.
 * journey(route) builds a Journey from a letter string, and route and points turn stop lists back
 * into letters so expectations read as routes. Covers conversion of a journey-detail JSON reply,
 * choosing remaining stops, JourneyGrouper's groups, colours and terminus flags, and
 * JourneyLineMaker's lines built from the grouper's groups.
 */
package com.zenrorel.transport_dk.journey;

import android.graphics.Color;
import android.graphics.PointF;

import com.google.gson.Gson;
import com.zenrorel.transport_dk.arrival.models.Arrival;
import com.zenrorel.transport_dk.journey.models.Journey;
import com.zenrorel.transport_dk.journey.models.JourneyResult;
import com.zenrorel.transport_dk.journey.models.JourneyStop;
import com.zenrorel.transport_dk.journey.models.SimpleStation;
import com.zenrorel.transport_dk.journey.utilities.JourneyGrouper;
import com.zenrorel.transport_dk.journey.utilities.JourneyLineMaker;
import com.zenrorel.transport_dk.models.realm.Station;
import com.zenrorel.transport_dk.utils.Utilities;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class JourneyRulesTest {

    /**
     * A letter not in NAMES gives index -1 and an ArrayIndexOutOfBoundsException in stop.
     */
    private static final String NAMES = "ABCDEXY";
    /**
     * For example A is (55.60, 12.50), B is (55.61, 12.50) and C is (55.62, 12.51), so B to C is a
     * step of 0.01 in both axes. X and Y lie east of the A to D run.
     */
    private static final double[][] COORDS = {
            {55.60, 12.50}, {55.61, 12.50}, {55.62, 12.51}, {55.63, 12.52}, {55.61, 12.40}, {55.60, 12.60}, {55.63, 12.60}};
    /**
     * Sits at B's coordinates and is the home station for the grouper and line maker.
     */
    private final Station stationB = new Station("B", "1", 55.61, 12.50);

    private static SimpleStation stop(char name) {
        double[] c = COORDS[NAMES.indexOf(name)];
        return new SimpleStation(String.valueOf(name), c[0], c[1]);
    }

    /**
     * The same JourneyStop object goes into both lists, and an empty route yields a journey with
     * no stops.
     */
    private static Journey journey(String route) {
        Journey journey = new Journey();
        for (char name : route.toCharArray()) {
            JourneyStop stop = new JourneyStop();
            stop.station = stop(name);
            journey.startStops.add(stop);
            journey.allStops.add(stop);
        }
        return journey;
    }

    private static String route(List<JourneyStop> stops) {
        StringBuilder result = new StringBuilder();
        for (JourneyStop stop : stops)
            result.append(stop.station.name);
        return result.toString();
    }

    /** A journey detail becomes a journey: type from the first entries, trimmed stop names, coordinates and times; stops without coordinates are skipped. */
    @Test
    public void journeyDetailToJourney() {
        // Coordinates are micro-degree strings. "Nowhere" has an empty x and "Unplaced" has none,
        // and both are expected to be dropped.
        String json = "{\"JourneyDetail\":{\"JourneyName\":[{\"name\":\"Bus 5A\"}],\"JourneyType\":[{\"type\":\"BUS\"}],\"Stop\":["
                + "{\"name\":\"Valby St. 3\",\"x\":\"12516100\",\"y\":\"55663300\",\"depTime\":\"23:58\",\"depDate\":\"03.08.26\"},"
                + "{\"name\":\"Nowhere\",\"x\":\"\",\"y\":\"55700000\",\"arrTime\":\"23:59\",\"arrDate\":\"03.08.26\"},"
                + "{\"name\":\"Unplaced\",\"arrTime\":\"00:01\",\"arrDate\":\"04.08.26\"},"
                + "{\"name\":\"Roskilde St.\",\"x\":\"12088000\",\"y\":\"55639000\",\"arrTime\":\"00:04\",\"arrDate\":\"04.08.26\"}]}}";
        Journey journey = new Gson().fromJson(json, JourneyResult.class).toJourney();

        // Type "BUS" with name "Bus 5A" gives TYPE_BUS and BUS_A, and direction holds the short
        // line name "5A".
        assertEquals(Arrival.Category.TYPE_BUS, journey.category);
        assertEquals(Arrival.Type.BUS_A, journey.arrivalType);
        assertEquals("5A", journey.direction);
        // A trailing " 3" and a trailing full stop are cut from names, so "Valby St. 3" becomes
        // "Valby St".
        assertEquals("Valby StRoskilde St", route(journey.allStops));
        // Right after conversion, startStops holds the same order as allStops.
        assertEquals(route(journey.allStops), route(journey.startStops));
        assertEquals("Roskilde St", journey.getDestination());
        JourneyStop first = journey.allStops.get(0);
        // 55663300 / 1e6 = 55.6633 and 12516100 / 1e6 = 12.5161.
        assertEquals(55.6633, first.station.latitude, 1e-9);
        assertEquals(12.5161, first.station.longitude, 1e-9);
        DateTimeZone dk = DateTimeZone.forID("Europe/Copenhagen");
        // The first stop carries only a departure and the last only an arrival. The last is
        // Roskilde at index 1, since the two unplaced stops were dropped, and its 00:04 falls on
        // the next date.
        assertNull(first.arrival);
        assertEquals(new DateTime(2026, 8, 3, 23, 58, dk).getMillis(), first.departure.getMillis());
        assertEquals(new DateTime(2026, 8, 4, 0, 4, dk).getMillis(), journey.allStops.get(1).arrival.getMillis());
        assertNull(journey.allStops.get(1).departure);

        // With no JourneyType and no stops, toJourney gives null.
        assertNull(new Gson().fromJson("{\"JourneyDetail\":{\"JourneyName\":[{\"name\":\"A\"}],\"Stop\":[]}}",
                JourneyResult.class).toJourney());
    }

    /** Remaining stops run from the stop nearest the start through the target, or are empty. */
    @Test
    public void stopsBetweenAndFrom() {
        Journey journey = journey("ABCD");
        // (55.611, 12.501) is nearest B, so the remaining stops run B through D.
        journey.setStopsBetween(Utilities.createLocation(55.611, 12.501), stop('D'));
        assertEquals("BCD", route(journey.remainingStops));
        // A target equal to the nearest stop, behind it, absent from the route, or null, leaves
        // the list empty.
        journey.setStopsBetween(Utilities.createLocation(55.611, 12.501), stop('B'));
        assertEquals("", route(journey.remainingStops));
        journey.setStopsBetween(Utilities.createLocation(55.611, 12.501), stop('A'));
        assertEquals("", route(journey.remainingStops));
        journey.setStopsBetween(Utilities.createLocation(55.611, 12.501), stop('Y'));
        assertEquals("", route(journey.remainingStops));
        journey.setStopsBetween(Utilities.createLocation(55.611, 12.501), null);
        assertEquals("", route(journey.remainingStops));
        // Without a target, the stops run from the nearest stop (here C) to the end.
        journey.setStopsFrom(Utilities.createLocation(55.621, 12.511));
        assertEquals("CD", route(journey.remainingStops));
    }

    /** Same routes share a group, reverse runs join it reversed, groups get palette colours and merge on shared stops. */
    @Test
    public void grouperGroupsAlignsAndColours() {
        // XBCY shares only B and C with ABCD, and DCBA is ABCD run backwards.
        Journey forward = journey("ABCD"), again = journey("ABCD"), back = journey("DCBA"), other = journey("XBCY");
        JourneyGrouper grouper = new JourneyGrouper(stationB);
        assertTrue(grouper.addJourneys(Arrays.asList(forward, again, back, other)));

        // Sharing B and C alone does not put XBCY into the ABCD group, whereas EBCD, which also
        // shares D, does join it below.
        assertEquals(2, grouper.groups.size());
        JourneyGrouper.JourneyGroup main = grouper.groups.get(0);
        assertEquals(Arrays.asList(forward, again, back), main.journeys);
        // forward holds the later identical journey, again, not the first one added.
        assertSame(again, main.forward);
        assertSame(back, main.reverse);
        // The reverse journey is flagged, and its startStops are flipped to line up with the group
        // while allStops keeps its real order.
        assertTrue(back.reversed);
        assertEquals("ABCD", route(back.startStops));
        assertEquals("DCBA", route(back.allStops));
        // Groups take colours in order, and each journey is given its group's colour.
        assertEquals(Color.rgb(0x1f, 0x78, 0xb4), main.color);
        assertEquals(main.color, back.color);
        assertEquals(Color.rgb(0x6a, 0x3d, 0x9a), grouper.groups.get(1).color);
        assertEquals(grouper.groups.get(1).color, other.color);

        // X appears in neither list, so it is left out of the grouper's stations, and B is flagged
        // a terminus.
        List<String> terminus = new ArrayList<>(), plain = new ArrayList<>();
        for (SimpleStation station : grouper.stations)
            (station.terminus ? terminus : plain).add(station.name);
        // Sorted because the grouper's station order is not what is under test.
        assertEquals(Arrays.asList("A", "B", "C", "D"), sorted(terminus));
        assertEquals(Arrays.asList("Y"), plain);

        JourneyGrouper merging = new JourneyGrouper(stationB);
        Journey first = journey("ABCD"), second = journey("EBCD"), third = journey("EBCD");
        merging.addJourneys(Arrays.asList(first, second, third));
        assertEquals(1, merging.groups.size());
        assertEquals(Arrays.asList(first, second, third), merging.groups.get(0).journeys);
        assertEquals(first.color, second.color);
    }

    /** Lines run from the station to the end (or the destination) each way; a shared segment is offset sideways; a journey without stops draws none. */
    @Test
    public void lineMakerDrawsAndOffsetsLines() {
        JourneyGrouper grouper = new JourneyGrouper(stationB);
        grouper.addJourneys(Arrays.asList(journey("ABCD"), journey("DCBA"), journey("XBCY"), journey("")));

        // Three lines come out of four journeys: B to D and B to A for the first group, B to Y for
        // the second, and none for the empty journey.
        List<JourneyLineMaker.LineContainer> lines = new JourneyLineMaker(grouper.groups, stationB, null).lines;
        assertEquals(3, lines.size());
        assertEquals("BCD", points(lines.get(0)));
        assertEquals("BA", points(lines.get(1)));
        assertEquals("BCY", points(lines.get(2)));
        assertEquals(grouper.groups.get(1).color, lines.get(2).color);
        // Points carry a sideways offset. The first line's first point has none.
        assertEquals(0, lines.get(0).points.get(0).point.length(), 1e-6);
        PointF shifted = lines.get(2).points.get(0).point;
        assertEquals(1, shifted.length(), 1e-6);
        // B to C is (0.01, 0.01), and a zero dot product means the shared segment is shifted one
        // unit at right angles to it. Y, not shared, has no offset.
        assertEquals(0, shifted.x * 0.01 + shifted.y * 0.01, 1e-6);
        assertEquals(0, lines.get(2).points.get(2).point.length(), 1e-6);

        // With C as destination both lines through C stop there, and the B to A line, which never
        // reaches C, is left out.
        List<JourneyLineMaker.LineContainer> toC = new JourneyLineMaker(grouper.groups, stationB, stop('C')).lines;
        assertEquals(2, toC.size());
        assertEquals("BC", points(toC.get(0)));
        assertEquals("BC", points(toC.get(1)));
        // A destination at the home station itself gives no lines.
        assertTrue(new JourneyLineMaker(grouper.groups, stationB, stop('B')).lines.isEmpty());
    }

    private static String points(JourneyLineMaker.LineContainer line) {
        StringBuilder result = new StringBuilder();
        for (JourneyLineMaker.LinePoint point : line.points)
            result.append(point.stop.station.name);
        return result.toString();
    }

    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        java.util.Collections.sort(copy);
        return copy;
    }
}
