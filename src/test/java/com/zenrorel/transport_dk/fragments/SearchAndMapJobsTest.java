/*
 * Robolectric tests that build MainActivity and drive station search and map browsing end to end.
 * Asynchronous work is let run with StartJobsTest.idle or settle, and the visible screen is read
 * as the fragment in R.id.container. The checks then inspect StationMapFragment's marker map,
 * keyword, camera and message view. tearDown destroys the activity and clears the static
 * CommonLogic.currentLocation, which browseShowsStationsOrZoomMessage sets before building the
 * activity.
 */
package com.zenrorel.transport_dk.fragments;

import android.location.Location;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.zenrorel.transport_dk.JourneyJobTest;
import com.zenrorel.transport_dk.MainActivity;
import com.zenrorel.transport_dk.R;
import com.zenrorel.transport_dk.StartJobsTest;
import com.zenrorel.transport_dk.TestApi;
import com.zenrorel.transport_dk.arrival.ArrivalFragment;
import com.zenrorel.transport_dk.models.realm.Station;
import com.zenrorel.transport_dk.utils.BusProvider;
import com.zenrorel.transport_dk.utils.CommonLogic;
import com.zenrorel.transport_dk.utils.Utilities;
import com.zenrorel.transport_dk.utils.bus_events.OpenMapViewEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchAndMapJobsTest {

    /**
     * Stays null until a test builds the activity, which is why tearDown checks it before tearing
     * down.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        CommonLogic.currentLocation = null;
    }

    /**
     * The result is returned untyped and callers cast it to the screen they expect, so a
     * ClassCastException signals navigation to another screen.
     */
    private Object current() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Order follows the map's iteration, so callers only use contains or a single-entry list.
     */
    private static List<String> names(StationMapFragment map) {
        List<String> names = new ArrayList<>();
        for (Station station : map.stationsByMarkerId.values()) {
            names.add(station.getName());
        }
        return names;
    }

    // A typed name with Danish letters lands on the station map with the found station; its marker opens departures.
    @Test
    public void searchShowsFoundStationsOnMap() throws Exception {
        TestApi.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        StartJobsTest.idle(3);
        MenuItem search = ((StartFragment) current()).toolbar.getMenu().findItem(R.id.action_search);
        // The query has a lower-case ø and a trailing space and is submitted at once. The keyword
        // keeps it verbatim, while the match is "Ørestad St.", so case and the trailing space do
        // not stop the match.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("ørestad ", true);
        StartJobsTest.idle(5);

        StationMapFragment map = (StationMapFragment) current();
        assertEquals("ørestad ", map.keyword);
        assertEquals("[Ørestad St.]", names(map).toString());
        // The camera centres on the found station, within 1e-4 degrees of its coordinates.
        LatLng target = map.map.getCameraPosition().target;
        assertEquals(55.6290, target.latitude, 1e-4);
        assertEquals(12.5774, target.longitude, 1e-4);

        View mapView = map.mapFragment.getView();
        // The centre of the map view is where the only marker sits, since the camera is centred on
        // it. Tapping it opens the departures screen for that station id.
        JourneyJobTest.tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        StartJobsTest.idle(3);
        assertEquals("8600858", ((ArrivalFragment) current()).getArguments().getString("stationId"));
    }

    // Browsing lists the stations in view when zoomed in and shows the zoom message when zoomed out.
    @Test
    public void browseShowsStationsOrZoomMessage() throws Exception {
        Location here = Utilities.createLocation(55.6728, 12.5646);
        // Set before the activity is built, so browsing starts around this point near København H.
        CommonLogic.currentLocation = here;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        StartJobsTest.idle(2);
        BusProvider.getMainBus().post(new OpenMapViewEvent());
        StartJobsTest.idle(5);
        StationMapFragment map = (StationMapFragment) current();
        assertTrue(names(map).contains("København H"));
        // Roskilde St. is far outside the initial view, so its absence shows only stations in view
        // are loaded.
        assertFalse(names(map).contains("Roskilde St."));
        assertEquals(View.GONE, map.messageView.getVisibility());

        LatLng center = new LatLng(here.getLatitude(), here.getLongitude());
        // Two rounds check that zooming out and in again repeats the same result, with the message
        // at y 0 each time.
        for (int round = 0; round < 2; round++) {
            // At zoom 11 the stations give way to the visible message.
            map.map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 11f));
            settle();
            assertEquals(View.VISIBLE, map.messageView.getVisibility());
            assertEquals("round " + round, 0f, map.messageView.getY(), 0.5f);
            // Emptying the markers first means the contains check after zooming in proves stations
            // were loaded again, not left over.
            map.stationsByMarkerId.clear();
            map.map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 14f));
            settle();
            assertEquals(View.GONE, map.messageView.getVisibility());
            assertTrue(names(map).contains("København H"));
        }
    }

    /**
     * Ten 100 ms steps advance the main looper by a second of simulated time, so posted and
     * delayed work runs before the checks.
     */
    private static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
