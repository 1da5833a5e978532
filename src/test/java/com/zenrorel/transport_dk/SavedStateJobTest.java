/*
 * Runs MainActivity under Robolectric against the local test API, saves its instance state and
 * restores it into new activities. It checks that the departures screen comes back with its pages
 * and last sync time, and that the journey map keeps its camera, destination, open panel and list.
 * Screens are opened, found and awaited through helpers in DeparturesJobTest and JourneyJobTest.
 * The latest dialog is compared before and after the restores to show that no new loading dialog
 * was opened.
 */
package com.zenrorel.transport_dk;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.zenrorel.transport_dk.arrival.ArrivalFragment;
import com.zenrorel.transport_dk.journey.JourneyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.zenrorel.transport_dk.JourneyJobTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedStateJobTest {

    /** Departures come back from saved state with their sync time, the journey map with camera, category, destination and journeys, none loaded again. */
    @Test
    public void savedState() throws Exception {
        TestApi.start();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ArrivalFragment departures = DeparturesJobTest.openDepartures(first.get());
        Bundle state = new Bundle();
        // The state is saved on the way down and the activity destroyed, so the next controller
        // starts from the bundle alone.
        first.pause().stop().saveInstanceState(state).destroy();
        // Read after the save, so it holds the sync time that went into the bundle.
        long synced = departures.savedTimeOfLastSync;

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup(state);
        MainActivity activity = controller.get();
        // Runs pending main-looper work so the restored fragment is attached before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        departures = (ArrivalFragment) DeparturesJobTest.current(activity);
        // Three pages come back from the bundle without a new fetch.
        assertEquals(3, departures.adapter.getCount());
        // A save and resume on the same activity must leave the sync time unchanged, showing the
        // departures were not loaded again.
        controller.pause().stop().saveInstanceState(new Bundle()).start().resume();
        assertEquals(synced, departures.savedTimeOfLastSync);

        // The train tab is selected before the button, so the journey screen opens from that page.
        departures.tabLayout.getTabAt(departures.adapter.trainPageIndex()).select();
        departures.fab.performClick();
        JourneyFragment journey = (JourneyFragment) JourneyJobTest.loaded(activity);
        journey.busFab.performClick();
        JourneyJobTest.loaded(activity);
        map(journey).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(55.68, 12.55), 13));
        LatLng target = map(journey).getCameraPosition().target;
        // Kept so the end of the test can check that the restores did not open a later dialog.
        Dialog loading = ShadowDialog.getLatestDialog();

        journey = recreate(controller);
        assertEquals(target, map(journey).getCameraPosition().target);
        // Tapping the stop at these coordinates sets the destination text that must then survive a
        // recreate.
        JourneyJobTest.tapStop(journey, 55.6675, 12.5196);
        assertEquals("Søndre Fasanvej (Roskildevej", journey.destinationTextView.getText().toString());
        journey = recreate(controller);
        assertEquals("Søndre Fasanvej (Roskildevej", journey.destinationTextView.getText().toString());
        assertTrue(journey.isPanelOpen());
        assertTrue(((RecyclerView) journey.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
        // The same dialog object is still the latest one, so none was shown during the
        // recreations.
        assertSame(loading, ShadowDialog.getLatestDialog());
        controller.pause().stop().destroy();
    }

    /**
     * Recreates the activity, waits, then settles the journey fragment now in the container; a new
     * fragment object is returned each time, so callers must use it instead of the old reference.
     */
    private static JourneyFragment recreate(ActivityController<MainActivity> controller) throws InterruptedException {
        controller.recreate();
        DeparturesJobTest.idle(() -> false, 300);
        JourneyFragment journey = (JourneyFragment) DeparturesJobTest.current(controller.get());
        JourneyJobTest.settle(journey);
        return journey;
    }
}
