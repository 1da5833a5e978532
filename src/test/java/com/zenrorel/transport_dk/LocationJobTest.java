/*
 * One Robolectric test follows location from permission to lists. A favourite row shows before any
 * fix is known; the nearby loader row asks for permission; a denial hides the nearby list; a grant
 * shows it again; and a simulated GPS fix is posted, kept, saved and used to order the nearby
 * stations. The test subscribes itself to the Otto main bus to capture the posted location.
 * tearDown unsubscribes it and resets the static location fields.
 */
package com.zenrorel.transport_dk;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.zenrorel.transport_dk.fragments.StartFragment;
import com.zenrorel.transport_dk.models.StationRepository;
import com.zenrorel.transport_dk.utils.BusProvider;
import com.zenrorel.transport_dk.utils.CommonLogic;
import com.zenrorel.transport_dk.utils.CustomApplication;
import com.zenrorel.transport_dk.utils.Preferences;
import com.zenrorel.transport_dk.utils.bus_events.LocationUpdateEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.realm.Realm;

import static com.zenrorel.transport_dk.DeparturesJobTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationJobTest {

    private ActivityController<MainActivity> controller;
    private Location posted;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        BusProvider.getMainBus().unregister(this);
        CommonLogic.currentLocation = null;
        CustomApplication.hasLocationPermission = false;
        CustomApplication.isLocationBlocked = false;
    }

    /**
     * Otto calls this for each posted LocationUpdateEvent, and it keeps only the latest location.
     */
    @Subscribe
    public void onLocation(LocationUpdateEvent event) {
        posted = event.location;
    }

    // Favourites show before any location is known; the loader row asks for permission; the answer updates rows and lists; fixes are kept, saved and posted.
    @Test
    public void permissionAndFixesReachTheLists() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        Realm.getDefaultInstance().executeTransaction(r -> StationRepository.getById("8600646").setFavorite(true));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        StartJobsTest.idle(2);
        MainActivity activity = controller.get();
        StartFragment start = (StartFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("Nørreport St.", text(start.favoritesList.container.getChildAt(0), R.id.title));
        // Before permission the loader row shows the grant button and hides its title.
        View loader = start.nearbyList.container.getChildAt(0);
        assertEquals(View.VISIBLE, loader.findViewById(R.id.grantButton).getVisibility());
        assertEquals(View.GONE, loader.findViewById(R.id.title).getVisibility());

        loader.findViewById(R.id.grantButton).performClick();
        StartJobsTest.idle(1);
        // Robolectric records the last permission request, and it must ask for fine location only.
        assertArrayEquals(fine, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The user's answer is simulated by calling the result callback directly; a denial marks
        // location as blocked and hides the nearby list.
        activity.onRequestPermissionsResult(0, fine, new int[]{PackageManager.PERMISSION_DENIED});
        StartJobsTest.idle(1);
        assertTrue(Preferences.getInstance(app).isLocationBlocked());
        assertEquals(View.GONE, start.nearbyList.getVisibility());

        // Permission is granted in the shadow application before the answer is reported, so later
        // permission checks succeed.
        shadowOf(app).grantPermissions(fine);
        activity.onRequestPermissionsResult(0, fine, new int[]{PackageManager.PERMISSION_GRANTED});
        StartJobsTest.idle(1);
        assertEquals(View.VISIBLE, start.nearbyList.getVisibility());
        // The row is read again after the update rather than reused from 699.
        loader = start.nearbyList.container.getChildAt(0);
        assertEquals(View.GONE, loader.findViewById(R.id.grantButton).getVisibility());
        assertEquals(View.VISIBLE, loader.findViewById(R.id.title).getVisibility());

        BusProvider.getMainBus().register(this);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.6728);
        fix.setLongitude(12.5646);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // The shadow LocationManager delivers the fix to registered listeners, which feed the
        // event bus, CommonLogic and the preferences.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);
        StartJobsTest.idle(2);
        // The same Location object is both posted and kept as the current location, and its
        // latitude is saved to within 1e-5. The nearest station, København H, then heads the
        // nearby list.
        assertEquals(12.5646, posted.getLongitude(), 1e-9);
        assertSame(posted, CommonLogic.currentLocation);
        assertEquals(55.6728, Preferences.getInstance(app).getSavedLocation().getLatitude(), 1e-5);
        TextView first = start.nearbyList.container.getChildAt(0).findViewById(R.id.title);
        assertEquals("København H", first.getText().toString());
    }
}
