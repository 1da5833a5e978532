package com.zenrorel.transport_dk;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.zenrorel.transport_dk.arrival.ArrivalFragment;
import com.zenrorel.transport_dk.journey.JourneyFragment;
import com.zenrorel.transport_dk.models.StationRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.zenrorel.transport_dk.DeparturesJobTest.current;
import static com.zenrorel.transport_dk.DeparturesJobTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JourneyJobTest {

    /** The FAB maps the tab's journeys; a stop tap lists journeys, Back closes them; the menu switches category, also mid-load; a stop outside the database opens through the API and is found by search; back on the map, a stop row opens its station. */
    @Test
    public void journeyMap() throws Exception {
        TestApi.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertNull(StationRepository.getById("1561"));
        ArrivalFragment departures = DeparturesJobTest.openDepartures(activity);
        departures.tabLayout.getTabAt(departures.adapter.trainPageIndex()).select();
        departures.fab.performClick();
        JourneyFragment journey = (JourneyFragment) loaded(activity);
        // Only departures of the next hour are loaded (the board holds more), at most 40.
        int requested = ((MaterialDialog) ShadowDialog.getLatestDialog()).getMaxProgress();
        assertTrue("requested " + requested, requested <= 40);

        tapStop(journey, 55.731, 12.5668);
        assertEquals("Hellerup St", journey.destinationTextView.getText().toString());
        assertEquals("København H", journey.mainStationTextView.getText().toString());
        assertTrue(journey.isPanelOpen());
        assertTrue(((RecyclerView) journey.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
        activity.onBackPressed();
        settle(journey);
        assertFalse(journey.isPanelOpen());
        assertEquals("", journey.destinationTextView.getText().toString());
        assertEquals(journey, current(activity));
        activity.onBackPressed();
        idle(() -> current(activity) == departures && departures.getData().size() > 0, 15000);
        departures.tabLayout.getTabAt(departures.adapter.busPageIndex()).select();
        departures.fab.performClick();
        // Trains chosen while buses load: the bus load goes on, but the train dialog stays until every train journey is in.
        Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog() == before; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        journey = (JourneyFragment) current(activity);
        CharSequence title = journey.toolbar.getTitle();
        ShadowDialog.getLatestDialog().cancel();
        journey.trainFab.performClick();
        MaterialDialog trains = (MaterialDialog) ShadowDialog.getLatestDialog();
        loaded(activity);
        assertEquals(trains.getMaxProgress(), trains.getCurrentProgress());

        journey.busFab.performClick();
        loaded(activity);
        tapStop(journey, 55.6675, 12.5196);
        assertEquals("Søndre Fasanvej (Roskildevej", journey.destinationTextView.getText().toString());
        journey.destinationTextView.performClick();
        idle(() -> current(activity) instanceof ArrivalFragment, 10000);
        ArrivalFragment opened = (ArrivalFragment) current(activity);
        assertEquals("1561", opened.stationId);
        assertEquals("Søndre Fasanvej (Roskildevej)", StationRepository.getById("1561").getName());
        assertEquals("1561", StationRepository.search("Søndre Fasanvej (Roskildevej)").get(0).getId());
        idle(() -> opened.emptyView.getVisibility() == View.GONE, 15000);

        // Back to the journey map: it works again, and a stop row in the list opens its station.
        activity.onBackPressed();
        JourneyFragment back = (JourneyFragment) loaded(activity);
        assertEquals(title, back.toolbar.getTitle());
        tapStop(back, 55.6675, 12.5196);
        RecyclerView list = back.getView().findViewById(R.id.recycler_view);
        tap(list, 10, list.getChildAt(0).getHeight() / 2f);
        settle(back);
        list.getChildAt(1).findViewById(R.id.container).performClick();
        idle(() -> current(activity) instanceof ArrivalFragment && current(activity) != opened, 10000);
        assertEquals("8600626", ((ArrivalFragment) current(activity)).stationId);
        controller.pause().stop().destroy();
    }

    /** Waits until the journey loading dialog has come and gone. */
    static Fragment loaded(MainActivity activity) throws InterruptedException {
        idle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle(() -> !dialog.isShowing(), 15000);
        assertFalse(dialog.isShowing());
        return current(activity);
    }

    /** Lets the panel slide: its animation only steps when the screen is drawn. */
    static void settle(Fragment fragment) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            fragment.getView().draw(canvas);
        }
    }

    static GoogleMap map(JourneyFragment fragment) throws InterruptedException {
        GoogleMap[] map = new GoogleMap[1];
        fragment.mapFragment.getMapAsync(m -> map[0] = m);
        idle(() -> map[0] != null, 2000);
        return map[0];
    }

    /** Pans the map to the point and taps its centre. */
    static void tapStop(JourneyFragment fragment, double lat, double lon) throws InterruptedException {
        map(fragment).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 16));
        View view = fragment.mapFragment.getView();
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        settle(fragment);
    }

    /** Taps the view at x, y (down, then up 50 ms later). */
    public static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
