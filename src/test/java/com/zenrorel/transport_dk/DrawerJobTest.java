/*
 * One Robolectric test sets a location fix near København H, grants location permission and marks
 * 8600646 as a favourite. It then opens departures for 8600626 and checks the navigation drawer's
 * map image, its section rows and three ways of leaving it. The test writes the static location
 * fields itself, and tearDown resets them and destroys the activity so they do not carry into
 * later tests. Waiting is done with StartJobsTest.idle.
 */
package com.zenrorel.transport_dk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenrorel.transport_dk.arrival.ArrivalFragment;
import com.zenrorel.transport_dk.fragments.StationMapFragment;
import com.zenrorel.transport_dk.models.StationRepository;
import com.zenrorel.transport_dk.navigation_drawer.NavigationDrawerView;
import com.zenrorel.transport_dk.utils.CommonLogic;
import com.zenrorel.transport_dk.utils.CustomApplication;
import com.zenrorel.transport_dk.utils.Utilities;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerJobTest {

    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // The controller is still null if the test failed before the activity was built.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        CommonLogic.currentLocation = null;
        CustomApplication.hasLocationPermission = false;
    }

    /**
     * The cast holds only while the departures screen fills the container.
     */
    private ArrivalFragment current() {
        return (ArrivalFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private NavigationDrawerView openDrawer() throws InterruptedException {
        // The drawer opens without animation, and idling for a second of looper time lets it lay
        // out; its view is child 1 of the drawer layout.
        current().drawerLayout.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (NavigationDrawerView) current().drawerLayout.getChildAt(1);
    }

    /**
     * Only the children laid out at this moment are read, not every adapter item.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    // The drawer shows the nearby map and the station lists; back closes it, a row opens departures, the map button the station map.
    @Test
    public void drawerShowsMapAndListsAndNavigates() throws Exception {
        TestApi.start();
        // The fix carries the current time, and the location and permission flags are set before
        // the activity is built so its first start already sees them.
        Location here = Utilities.createLocation(55.6728, 12.5646);
        here.setTime(System.currentTimeMillis());
        CommonLogic.currentLocation = here;
        CustomApplication.hasLocationPermission = true;
        // The change runs inside a Realm write transaction, because a stored object can only be
        // changed inside one.
        Realm.getDefaultInstance().executeTransaction(r -> StationRepository.getById("8600646").setFavorite(true));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        StartJobsTest.idle(2);
        controller.get().showStation(StationRepository.getById("8600626"));
        StartJobsTest.idle(2);

        NavigationDrawerView drawer = openDrawer();
        // The drawer is drawn into an offscreen bitmap for up to 50 rounds, with idling between
        // them, until its loading view is gone; the map image must then have a width.
        Canvas canvas = new Canvas(Bitmap.createBitmap(drawer.getWidth(), drawer.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 50 && drawer.loadingView.getVisibility() != View.GONE; i++) {
            drawer.draw(canvas);
            StartJobsTest.idle(1);
        }
        assertEquals(View.GONE, drawer.loadingView.getVisibility());
        assertTrue(drawer.mapImage.getDrawable().getIntrinsicWidth() > 0);
        List<String> titles = titles(drawer.list);
        // The first six rows are: the favourite set at 252, the recent station opened at 255, and
        // the nearby station closest to the fix.
        assertEquals("[Favourites, Nørreport St., Recent, København H, Nearby, København H]", titles.subList(0, 6).toString());

        // Back only closes the drawer, so the same station stays open.
        controller.get().onBackPressed();
        StartJobsTest.idle(2);
        assertEquals("8600626", current().getArguments().getString("stationId"));

        drawer = openDrawer();
        // Child 1 is the favourite row, Nørreport St., so clicking it opens 8600646.
        drawer.list.getChildAt(1).performClick();
        StartJobsTest.idle(3);
        assertEquals("8600646", current().getArguments().getString("stationId"));

        openDrawer().mapButton.performClick();
        StartJobsTest.idle(3);
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof StationMapFragment);
    }
}
