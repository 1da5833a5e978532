/*
 * Checks that the station, arrival and arrival-entry models survive an Android Parcel write and
 * read under Robolectric, and that a station also survives its JSON form. Every test runs with the
 * default Joda zone switched away from the device zone and restored afterwards. The arrival helper
 * fills a Departure with Copenhagen date and time strings a set number of minutes ahead and
 * converts it with toArrival. The roundTrip helper writes a value, rewinds the parcel, reads it
 * back with the given creator and asserts that every written byte was read.
 */
package com.zenrorel.transport_dk;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrorel.transport_dk.arrival.models.Arrival;
import com.zenrorel.transport_dk.arrival.models.Departure;
import com.zenrorel.transport_dk.arrival.models.JourneyDetailRef;
import com.zenrorel.transport_dk.arrival.models.RegionalArrivalEntry;
import com.zenrorel.transport_dk.arrival.models.StandardArrivalEntry;
import com.zenrorel.transport_dk.models.StationRepository;
import com.zenrorel.transport_dk.models.realm.Station;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    /**
     * Captured when the test object is built, before setZone runs, so resetZone can put back the
     * zone the JVM started with.
     */
    private final DateTimeZone deviceZone = DateTimeZone.getDefault();

    @Before
    public void setZone() {
        // Each test thus runs in a default zone different from the Copenhagen zone the arrivals
        // are formatted in.
        DateTimeZone.setDefault(DateTimeZone.forID("America/New_York"));
    }

    @After
    public void resetZone() {
        DateTimeZone.setDefault(deviceZone);
    }

    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds to the start, because writing leaves the position at the end and
        // createFromParcel would otherwise read nothing useful.
        parcel.setDataPosition(0);
        T result = creator.createFromParcel(parcel);
        // Fails when the reader stops short of or runs past what the writer wrote, e.g. a field
        // written but never read.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
        return result;
    }

    private static Arrival arrival(String type, String name, String direction, int minutes) {
        // The time is formatted only to the minute, so seconds are dropped; at 12:00:40 with
        // minutes 10 the time string is "12:10".
        DateTime time = DateTime.now(DateTimeZone.forID("Europe/Copenhagen")).plusMinutes(minutes);
        Departure departure = new Departure();
        departure.type = type;
        departure.name = name;
        departure.direction = direction;
        departure.date = time.toString("dd.MM.yy");
        departure.time = time.toString("HH:mm");
        departure.track = "3";
        departure.journeyDetailRef = new JourneyDetailRef();
        // The reference ends with the minutes offset, so arrivals with different offsets carry
        // different journey references.
        departure.journeyDetailRef.ref = "http://127.0.0.1:18089/rest/journeyDetail?ref=" + minutes;
        return departure.toArrival("8600626");
    }

    /** Stations, arrivals and both entry kinds come back from a parcel equal, a station from its JSON too, and restored entries still drop duplicates. */
    @Test
    public void stationsAndArrivals() {
        Station managed = StationRepository.getById("8600646");
        // A managed Realm object can only be changed inside a transaction, so the favourite flag
        // is set there before the object is parcelled.
        Realm.getDefaultInstance().executeTransaction(realm -> managed.setFavorite(true));
        Station station = roundTrip(managed, Station.CREATOR);
        assertEquals("Nørreport St.", station.getName());
        assertEquals("8600646", station.getId());
        assertEquals(managed.getLat(), station.getLat(), 0);
        assertEquals(managed.getLon(), station.getLon(), 0);
        assertTrue(station.isFavorite());
        // The station is rebuilt from the JSON string of the managed one, which must also keep the
        // coordinates and the favourite flag.
        Station parsed = new Station(managed.toJson().toString());
        assertEquals(managed.getLat(), parsed.getLat(), 0);
        assertEquals(managed.getLon(), parsed.getLon(), 0);
        assertTrue(parsed.isFavorite());

        Arrival a = arrival("S", "A", "Hillerød", 10);
        Arrival copy = roundTrip(a, Arrival.CREATOR);
        assertEquals(a, copy);
        assertEquals(a.time.getMillis(), copy.time.getMillis());
        assertEquals(a.stopId, copy.stopId);
        assertEquals(a.category, copy.category);
        assertEquals(a.lineNumber, copy.lineNumber);
        assertEquals(a.journeyRef, copy.journeyRef);
        assertEquals(a.track, copy.track);
        assertEquals(a.rawJson, copy.rawJson);

        StandardArrivalEntry entry = new StandardArrivalEntry(a);
        // Adding the same arrival again must not add a second copy: Hillerød ends with 2 arrivals
        // (10 and 20 minutes), not 3.
        entry.update(a);
        entry.update(arrival("S", "A", "Hillerød", 20));
        // A different direction starts its own group, so Køge holds the single 5-minute arrival.
        entry.update(arrival("S", "A", "Køge", 5));
        StandardArrivalEntry restored = roundTrip(entry, StandardArrivalEntry.CREATOR);
        assertEquals("A", restored.title);
        assertEquals(Arrival.Type.S_TOG, restored.type);
        assertEquals(Arrival.Category.TYPE_TRAIN, restored.category);
        assertEquals("3", restored.track);
        assertEquals(entry.lineNumber, restored.lineNumber);
        assertEquals(2, restored.arrivalsByLine.get("Hillerød").size());
        assertEquals(1, restored.arrivalsByLine.get("Køge").size());
        // After the parcel, an arrival matching the 10-minute one is still treated as a duplicate
        // and Hillerød stays at 2.
        restored.update(arrival("S", "A", "Hillerød", 10));
        assertEquals(2, restored.arrivalsByLine.get("Hillerød").size());

        RegionalArrivalEntry regional = new RegionalArrivalEntry(arrival("IC", "IC 841", "Odense", 30));
        RegionalArrivalEntry regionalCopy = roundTrip(regional, RegionalArrivalEntry.CREATOR);
        assertEquals("IC 841", regionalCopy.title);
        assertEquals(Arrival.Category.TYPE_OTHER_TRAIN, regionalCopy.category);
        assertEquals("Odense", regionalCopy.direction);
        assertEquals(regional.time.getMillis(), regionalCopy.time.getMillis());
        assertEquals(regional.arrival, regionalCopy.arrival);
        // The regional arrival was built 30 minutes ahead, so the restored entry must still report
        // 30 minutes.
        assertEquals(30, regionalCopy.getMinutesUntil());
    }
}
