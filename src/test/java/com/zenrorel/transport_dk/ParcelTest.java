package com.zenrorel.transport_dk;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrorel.transport_dk.arrival.models.Arrival;
import com.zenrorel.transport_dk.arrival.models.Departure;
import com.zenrorel.transport_dk.arrival.models.JourneyDetailRef;
import com.zenrorel.transport_dk.arrival.models.RegionalArrivalEntry;
import com.zenrorel.transport_dk.arrival.models.StandardArrivalEntry;
import com.zenrorel.transport_dk.journey.models.Journey;
import com.zenrorel.transport_dk.journey.models.JourneyStop;
import com.zenrorel.transport_dk.journey.models.SimpleStation;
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

    private final DateTimeZone deviceZone = DateTimeZone.getDefault();

    @Before
    public void setZone() {
        DateTimeZone.setDefault(DateTimeZone.forID("America/New_York"));
    }

    @After
    public void resetZone() {
        DateTimeZone.setDefault(deviceZone);
    }

    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T result = creator.createFromParcel(parcel);
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
        return result;
    }

    private static Arrival arrival(String type, String name, String direction, int minutes) {
        DateTime time = DateTime.now(DateTimeZone.forID("Europe/Copenhagen")).plusMinutes(minutes);
        Departure departure = new Departure();
        departure.type = type;
        departure.name = name;
        departure.direction = direction;
        departure.date = time.toString("dd.MM.yy");
        departure.time = time.toString("HH:mm");
        departure.track = "3";
        departure.journeyDetailRef = new JourneyDetailRef();
        departure.journeyDetailRef.ref = "http://127.0.0.1:18089/rest/journeyDetail?ref=" + minutes;
        return departure.toArrival("8600626");
    }

    /** Stations, arrivals and both entry kinds come back from a parcel equal, and restored entries still drop duplicates. */
    @Test
    public void stationsAndArrivals() {
        Station managed = StationRepository.getById("8600646");
        Realm.getDefaultInstance().executeTransaction(realm -> managed.setFavorite(true));
        Station station = roundTrip(managed, Station.CREATOR);
        assertEquals("Nørreport St.", station.getName());
        assertEquals("8600646", station.getId());
        assertEquals(managed.getLat(), station.getLat(), 0);
        assertEquals(managed.getLon(), station.getLon(), 0);
        assertTrue(station.isFavorite());

        Arrival a = arrival("S", "A", "Hillerød", 10);
        Arrival copy = roundTrip(a, Arrival.CREATOR);
        assertEquals(a, copy);
        assertEquals(a.time.getMillis(), copy.time.getMillis());
        assertEquals(a.stopId, copy.stopId);
        assertEquals(a.category, copy.category);
        assertEquals(a.minutes, copy.minutes);
        assertEquals(a.journeyRef, copy.journeyRef);
        assertEquals(a.track, copy.track);
        assertEquals(a.rawJson, copy.rawJson);

        StandardArrivalEntry entry = new StandardArrivalEntry(a);
        entry.update(a);
        entry.update(arrival("S", "A", "Hillerød", 20));
        entry.update(arrival("S", "A", "Køge", 5));
        StandardArrivalEntry restored = roundTrip(entry, StandardArrivalEntry.CREATOR);
        assertEquals("A", restored.title);
        assertEquals(Arrival.Type.S_TOG, restored.type);
        assertEquals(Arrival.Category.TYPE_TRAIN, restored.category);
        assertEquals("3", restored.track);
        assertEquals(entry.minutes, restored.minutes);
        assertEquals(2, restored.arrivalsByLine.get("Hillerød").size());
        assertEquals(1, restored.arrivalsByLine.get("Køge").size());
        restored.update(arrival("S", "A", "Hillerød", 10));
        assertEquals(2, restored.arrivalsByLine.get("Hillerød").size());

        RegionalArrivalEntry regional = new RegionalArrivalEntry(arrival("IC", "IC 841", "Odense", 30));
        RegionalArrivalEntry regionalCopy = roundTrip(regional, RegionalArrivalEntry.CREATOR);
        assertEquals("IC 841", regionalCopy.title);
        assertEquals(Arrival.Category.TYPE_OTHER_TRAIN, regionalCopy.category);
        assertEquals("Odense", regionalCopy.direction);
        assertEquals(regional.time.getMillis(), regionalCopy.time.getMillis());
        assertEquals(regional.arrival, regionalCopy.arrival);
        assertEquals(30, regionalCopy.getMillisUntil());
    }

    /** A journey keeps its flags, type, stop lists, stations and stop times through a parcel. */
    @Test
    public void journey() {
        Journey journey = new Journey();
        journey.cancelled = true;
        journey.direction = "5A";
        journey.number = 0xFF1F78B4;
        journey.category = Arrival.Category.TYPE_BUS;
        journey.arrivalType = Arrival.Type.BUS_A;
        for (int i = 0; i < 3; i++) {
            JourneyStop stop = new JourneyStop();
            stop.station = new SimpleStation("Stop " + i, 55.6 + i / 100.0, 12.5);
            stop.station.terminus = i == 2;
            stop.arrival = i == 0 ? null : new DateTime(2026, 8, 3, 12, i);
            stop.departure = new DateTime(2026, 8, 3, 12, i + 1);
            stop.platform = "B";
            stop.index = i;
            journey.startStops.add(0, stop);
            journey.allStops.add(stop);
        }
        journey.remainingStops = journey.allStops.subList(1, 3);

        Journey copy = roundTrip(journey, Journey.CREATOR);
        assertTrue(copy.cancelled);
        assertEquals("5A", copy.direction);
        assertEquals(journey.number, copy.number);
        assertEquals(Arrival.Category.TYPE_BUS, copy.category);
        assertEquals(Arrival.Type.BUS_A, copy.arrivalType);
        assertEquals(journey.startStops, copy.startStops);
        assertEquals(journey.allStops, copy.allStops);
        assertEquals(journey.remainingStops, copy.remainingStops);
        assertEquals("Stop 2", copy.getDestination());
        JourneyStop first = copy.allStops.get(0), last = copy.allStops.get(2);
        assertNull(first.arrival);
        assertEquals(journey.allStops.get(0).departure.getMillis(), first.departure.getMillis());
        assertEquals(journey.allStops.get(2).arrival.getMillis(), last.arrival.getMillis());
        assertEquals(55.62, last.station.latitude, 1e-9);
        assertEquals(12.5, last.station.longitude, 1e-9);
        assertTrue(last.station.terminus);
        assertFalse(first.station.terminus);
        assertEquals("B", last.platform);
        assertEquals(2, last.index);
    }
}
