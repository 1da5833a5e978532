/*
 * Runs StationRepository against the default Realm inside Robolectric, on station data already
 * present before each test, since ids such as 8600646 are found without being inserted. Covers
 * search folding and its 500-match cap, box and nearby lookups, recents and favourites, and the
 * CustomApplication.initialized gate.
 */
package com.zenrorel.transport_dk.models;

import com.zenrorel.transport_dk.models.realm.Station;
import com.zenrorel.transport_dk.utils.CustomApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StationRepositoryTest {

    private static List<String> ids(List<Station> stations) {
        List<String> ids = new ArrayList<>();
        for (Station station : stations)
            ids.add(station.getId());
        return ids;
    }

    /** Search folds Danish letters and case, and gives nothing past 500 matches. */
    @Test
    public void search() {
        // Upper case, Ø and surrounding spaces still find both Nørreport entries, in this order.
        assertEquals(Arrays.asList("8600646", "1552"), ids(StationRepository.search(" NØRREPORT ")));

        // Rows get their keyword from normalize(name), so they match the folded query "aby molle".
        Realm.getDefaultInstance().executeTransaction(realm -> {
            for (int i = 0; i < 500; i++) {
                Station s = realm.createObject(Station.class);
                s.setId("t" + i);
                s.setName("Åby Mølle " + i);
                s.setKeyword(StationRepository.normalize(s.getName()));
            }
        });
        assertEquals(500, StationRepository.search("aby molle").size());
        Realm.getDefaultInstance().executeTransaction(realm -> {
            Station s = realm.createObject(Station.class);
            s.setId("t500");
            s.setName("Åby Mølle 500");
            s.setKeyword(StationRepository.normalize(s.getName()));
        });
        // The 501st match turns the result empty instead of cutting it to 500. The å and ø in the
        // query also show both spellings fold alike.
        assertEquals(0, StationRepository.search("åby mølle").size());

        // While uninitialised, search and getById give nothing.
        CustomApplication.initialized = false;
        try {
            assertTrue(StationRepository.search("Nørreport").isEmpty());
            assertNull(StationRepository.getById("8600646"));
        } finally {
            // Restored in finally so a failed assertion cannot leave the flag off for other tests.
            CustomApplication.initialized = true;
        }
    }

    /** Bounds and nearby take only stations inside the box, nearby sorted by distance. */
    @Test
    public void stationsWithinBounds() {
        assertEquals(Arrays.asList("8600626", "8600653"),
                ids(StationRepository.findInBounds(55.6725, 55.676, 12.561, 12.565)));
        // Results come nearest first from the given point, with 8600626 closest.
        assertEquals(Arrays.asList("8600626", "1551", "8600653"),
                ids(StationRepository.findNearby(55.6729, 12.5647, 0.004)));
    }

    /** Recents list each station once, newest first, up to the count; favourites are the flagged stations. */
    @Test
    public void recentsAndFavourites() throws InterruptedException {
        Station central = StationRepository.getById("8600626");
        Station vesterport = StationRepository.getById("8600653");
        StationRepository.saveRecent(central);
        // The short sleeps keep the three saves out of the same millisecond, so newest-first order
        // is defined.
        Thread.sleep(5);
        StationRepository.saveRecent(vesterport);
        Thread.sleep(5);
        StationRepository.saveRecent(central);

        // Central, saved twice, appears once and first, as its last save is newest.
        assertEquals(Arrays.asList("8600626", "8600653"), ids(StationRepository.getRecents(10)));
        assertEquals(Arrays.asList("8600626"), ids(StationRepository.getRecents(1)));
        assertTrue(StationRepository.getRecents(0).isEmpty());

        assertTrue(StationRepository.getFavorites().isEmpty());
        // Setting the flag on a Realm object has to happen inside a transaction.
        Realm.getDefaultInstance().executeTransaction(realm -> vesterport.setFavorite(true));
        assertEquals(Arrays.asList("8600653"), ids(StationRepository.getFavorites()));
    }
}
