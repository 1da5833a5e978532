/*
 * Checks how the Arrival model turns a transport type code and a line name into a type, a category
 * and short line fields, and how a raw Departure becomes an Arrival or is dropped. The second test
 * pins Joda's clock to a fixed instant just before midnight, so minute counts, the date rollover
 * and the keep window are all deterministic. Departures come from a helper that formats a planned
 * instant into the date and time strings a Departure carries. The @After hook restores the system
 * clock so the fixed instant cannot reach later tests.
 */
package com.zenrorel.transport_dk.arrival.models;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;

import static com.zenrorel.transport_dk.arrival.models.Arrival.Category.*;
import static com.zenrorel.transport_dk.arrival.models.Arrival.Type.*;
import static org.junit.Assert.*;

public class ArrivalRulesTest {

    /**
     * Expected instants are built in Copenhagen time, so the midnight-crossing expectation below
     * only holds if toArrival reads the date and time strings in this same zone.
     */
    private static final DateTimeZone DK = DateTimeZone.forID("Europe/Copenhagen");

    @After
    public void resetClock() {
        // Without this, the fixed clock set in departureToArrival would stay in force for every
        // later test in the same JVM.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * Both parsers get the same pair, and "type name" is the failure message so a failing row
     * names itself.
     */
    private static void assertParsed(String type, String name, Arrival.Type t, Arrival.Category c) {
        assertEquals(type + " " + name, t, Arrival.Type.parse(type, name));
        assertEquals(type + " " + name, c, Arrival.Category.parse(type, name));
    }

    /** Every type code maps to its type and category; create shortens metro and bus names. */
    @Test
    public void typeAndCategoryParseAndCreate() {
        assertParsed("S", "A", S_TOG, TYPE_TRAIN);
        // A lower-case "s" still gives S_TOG, so the code is matched regardless of case.
        assertParsed("s", "Bx", S_TOG, TYPE_TRAIN);
        // Under the shared code "TOG" the name decides: a Lokalbane name gives LOKALBANE, "ØR"
        // gives ORESUND and anything else gives OTHER_TRAIN.
        assertParsed("TOG", "Lokalbane 940R", LOKALBANE, TYPE_TRAIN);
        assertParsed("M", "Metro M1", METRO, TYPE_METRO);
        assertParsed("IC", "IC 841", IC, TYPE_OTHER_TRAIN);
        assertParsed("LYN", "Lyn 35", LYN, TYPE_OTHER_TRAIN);
        assertParsed("REG", "RE 1234", REG, TYPE_OTHER_TRAIN);
        assertParsed("TOG", "ØR 1041", ORESUND, TYPE_OTHER_TRAIN);
        assertParsed("TOG", "Tog 100", OTHER_TRAIN, TYPE_OTHER_TRAIN);
        assertParsed("BUS", "Bus 5A", BUS_A, TYPE_BUS);
        // EXB with "350S" gives BUS_S, so the letter after the number picks the bus type.
        assertParsed("EXB", "Bus 350S", BUS_S, TYPE_BUS);
        assertParsed("BUS", "Bus 150E", BUS_E, TYPE_BUS);
        assertParsed("NB", "Natbus 81N", BUS_N, TYPE_BUS);
        assertParsed("TB", "Bus 26", BUS_OTHER, TYPE_BUS);
        // "5AN" gives BUS_A rather than BUS_N, so a trailing N does not win over the A.
        assertParsed("BUS", "Bus 5AN", BUS_A, TYPE_BUS);
        // An unrecognised code yields UNDEFINED for both type and category.
        assertParsed("F", "Færge", Arrival.Type.UNDEFINED, Arrival.Category.UNDEFINED);

        // The "Metro " prefix is cut, and a metro gets Integer.MAX_VALUE as its line number even
        // though "M2" contains a digit.
        Arrival metro = Arrival.create("M", "Metro M2");
        assertEquals("M2", metro.lineName);
        assertEquals(Integer.MAX_VALUE, metro.lineNumber);
        // Buses lose the "Bus " or "Natbus " prefix and take the leading digits as the number, for
        // example "350S" gives 350.
        Arrival bus = Arrival.create("BUS", "Bus 350S");
        assertEquals("350S", bus.lineName);
        assertEquals(350, bus.lineNumber);
        Arrival night = Arrival.create("NB", "Natbus 81N");
        assertEquals("81N", night.lineName);
        assertEquals(81, night.lineNumber);
        // An S-train line made only of a letter has no number, so it also gets Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, Arrival.create("S", "A").lineNumber);
    }

    /**
     * The "HH:mm" format drops seconds, so with the clock at 23:50:20, now.plusMinutes(3) is
     * stored as 23:53.
     */
    private static Departure departure(String type, String name, DateTime planned) {
        Departure d = new Departure();
        d.type = type;
        d.name = name;
        d.direction = "Køge";
        d.date = planned.toString("dd.MM.yy");
        d.time = planned.toString("HH:mm");
        d.journeyDetailRef = new JourneyDetailRef();
        d.journeyDetailRef.ref = "http://x/journeyDetail?ref=1";
        return d;
    }

    /** Cancelled and unknown departures are dropped, realtime beats planned, only -5..95 minutes kept. */
    @Test
    public void departureToArrival() {
        // The instant sits ten minutes before midnight so that a 15-minute realtime delay crosses
        // into the next date, and its 20 seconds test how partial minutes are counted.
        DateTime now = new DateTime(2026, 8, 3, 23, 50, 20, DK);
        DateTimeUtils.setCurrentMillisFixed(now.getMillis());

        Departure planned = departure("S", "A", now.plusMinutes(3));
        planned.track = "2";
        Arrival a = planned.toArrival("8600626");
        assertEquals("8600626", a.stopId);
        assertEquals("Køge", a.direction);
        // 23:50:20 to 23:53:00 is 2 min 40 s, yet 3 is expected, so getMinutesUntil does not
        // simply floor the gap.
        assertEquals(3, a.getMinutesUntil());
        assertEquals("2", a.track);
        assertEquals("http://x/journeyDetail?ref=1", a.journeyRef);
        // rawJson keeps the serialised source departure.
        assertTrue(a.rawJson.contains("\"name\":\"A\""));

        Departure late = departure("S", "A", now.plusMinutes(3));
        DateTime rt = now.plusMinutes(15);
        late.rtDate = rt.toString("dd.MM.yy");
        late.rtTime = rt.toString("HH:mm");
        late.track = "2";
        late.rtTrack = "5";
        Arrival b = late.toArrival("8600626");
        assertEquals(15, b.getMinutesUntil());
        // The realtime 00:05 dated 04.08.26 replaces the planned 23:53, so rtDate must be read
        // along with rtTime. That gap is 14 min 40 s, counted as 15.
        assertEquals(new DateTime(2026, 8, 4, 0, 5, DK).getMillis(), b.time.getMillis());
        // A realtime track overrides the planned track.
        assertEquals("5", b.track);

        // Whitespace or empty realtime fields count as absent, so the planned time holds.
        Departure blank = departure("S", "A", now.plusMinutes(3));
        blank.rtTime = " ";
        blank.rtDate = "";
        blank.rtTrack = " ";
        Arrival c = blank.toArrival("8600626");
        assertEquals(3, c.getMinutesUntil());
        // With no planned track and a blank rtTrack, track comes out as the empty string rather
        // than null or a space.
        assertEquals("", c.track);

        Departure cancelled = departure("S", "A", now.plusMinutes(3));
        cancelled.cancelled = true;
        assertNull(cancelled.toArrival("8600626"));
        // An unknown type code and an unparseable time like "25:99" both give null rather than an
        // exception.
        assertNull(departure("F", "Færge", now.plusMinutes(3)).toArrival("8600626"));
        Departure garbled = departure("S", "A", now);
        garbled.time = "25:99";
        assertNull(garbled.toArrival("8600626"));

        // Edge case of the keep window: 23:45 is 5 min 20 s before the clock and still kept, 23:44
        // is dropped. At the other end 01:25 is kept and 01:26 is not.
        assertNotNull(departure("S", "A", now.minusMinutes(5)).toArrival("1"));
        assertNull(departure("S", "A", now.minusMinutes(6)).toArrival("1"));
        assertNotNull(departure("S", "A", now.plusMinutes(95)).toArrival("1"));
        assertNull(departure("S", "A", now.plusMinutes(96)).toArrival("1"));
        // Planned two hours out but realtime 90 minutes out is kept, so the window is judged on
        // the realtime instant.
        Departure realtimeIn = departure("S", "A", now.plusMinutes(120));
        realtimeIn.rtTime = now.plusMinutes(90).toString("HH:mm");
        realtimeIn.rtDate = now.plusMinutes(90).toString("dd.MM.yy");
        assertNotNull(realtimeIn.toArrival("1"));
    }
}
