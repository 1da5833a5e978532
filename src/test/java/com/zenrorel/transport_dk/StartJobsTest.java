/*
 * Tests application startup and the start screen under Robolectric. The first test replays startup
 * with a legacy SQLite favourites database and a reset launch flag, calling onCreate twice, then
 * forces a failed database copy to see it retried. It listens on the main bus to learn whether the
 * initialized flag was set by the time the Realm event posts. The second test seeds a favourite, a
 * recent, a location and a permission, then checks the start lists and distances, opening
 * departures from a row and going back. Static state is reset after each test.
 */
package com.zenrorel.transport_dk;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Looper;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.zenrorel.transport_dk.arrival.ArrivalFragment;
import com.zenrorel.transport_dk.fragments.StartFragment;
import com.zenrorel.transport_dk.models.StationRepository;
import com.zenrorel.transport_dk.models.realm.Station;
import com.zenrorel.transport_dk.utils.BusProvider;
import com.zenrorel.transport_dk.utils.CommonLogic;
import com.zenrorel.transport_dk.utils.CustomApplication;
import com.zenrorel.transport_dk.utils.Preferences;
import com.zenrorel.transport_dk.utils.Utilities;
import com.zenrorel.transport_dk.utils.bus_events.RealmInitializedEvent;
import com.zenrorel.transport_dk.views.StationListCardView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;

import io.realm.Realm;

import static com.zenrorel.transport_dk.DeparturesJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Only the second test sets this, so tearDown checks for null.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Null until the Realm event arrives; a Boolean so a missing event would fail as null at the
     * assertion.
     */
    private Boolean initializedWhenPosted;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // These statics outlive a test, so they are put back to the values other tests expect.
        CommonLogic.currentLocation = null;
        CustomApplication.hasLocationPermission = false;
        CustomApplication.initialized = true;
    }

    /**
     * Registered on the main bus only around the onCreate calls; it records the initialized flag
     * at the moment the event is posted.
     */
    @Subscribe
    public void onRealmInitialized(RealmInitializedEvent event) {
        initializedWhenPosted = CustomApplication.initialized;
    }

    // The first launch copies and migrates the bundled database (again after a failed copy), seeds stations, imports old favourites once.
    @Test
    public void firstLaunchPreparesDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file already exists because Robolectric ran the application's startup before the
        // test body.
        assertTrue(new File(app.getFilesDir(), "default.realm").exists());
        // After startup one of these ids has no station while the others have the names and
        // keyword asserted below.
        assertNull(StationRepository.getById("8600625"));
        Station carlsberg = StationRepository.getById("8600631");
        assertEquals("Carlsberg st", carlsberg.getName());
        assertEquals("Frederiks Brygge (Vasbygade)", StationRepository.getById("1305").getName());
        assertEquals("Nordvestkirken (Utterslevvej)", StationRepository.getById("51758").getName());
        assertEquals("Norreport St.", StationRepository.getById("8600646").getKeyword());

        // An old Stations.db with one favourite and the application starting as a fresh process.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("Stations.db"), null);
        old.execSQL("CREATE TABLE Stations (Name TEXT, StationId TEXT, Lat REAL, Lon REAL, isFavorite INTEGER)");
        old.execSQL("INSERT INTO Stations VALUES (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)",
                new Object[]{"Nørreport St.", "8600646", 55.6836, 12.5716, 1, "Østerport St.", "8600650", 55.6926, 12.5874, 0});
        old.close();
        SharedPreferences prefs = app.getSharedPreferences("default", 0);
        // Removing the import marker makes the next start import favourites again; a stored count
        // of 4 should end at 5.
        prefs.edit().remove("favoritesCopiedToRealm").putInt("app_launch_count", 4).apply();
        CustomApplication.initialized = false;
        Field counted = CustomApplication.class.getDeclaredField("launchCountIncremented");
        counted.setAccessible(true);
        // The private static launch flag is cleared by reflection so the next onCreate behaves as
        // a new process.
        counted.set(null, false);
        BusProvider.getMainBus().register(this);
        try {
            app.onCreate();
            // A second onCreate in the same process must not import again or count another launch:
            // the count goes from 4 to 5 only.
            app.onCreate();
        } finally {
            BusProvider.getMainBus().unregister(this);
        }
        assertTrue(initializedWhenPosted);
        assertTrue(StationRepository.getById("8600646").isFavorite());
        assertFalse(StationRepository.getById("8600650").isFavorite());
        // The legacy database is deleted once its favourite is imported.
        assertFalse(app.getDatabasePath("Stations.db").exists());
        // Exactly one match shows the second start did not seed the stations twice.
        assertEquals(1, StationRepository.search("Frederiks Brygge").size());
        assertEquals(5, Preferences.getInstance(app).getAppLaunchCount());

        // A copy that fails (a folder where the file goes) is tried again at the next start.
        File db = new File(app.getFilesDir(), "default.realm");
        File kept = new File(app.getFilesDir(), "kept.realm");
        // A directory in place of the database file makes the copy fail, and the copied flag is
        // cleared so a copy is tried.
        assertTrue(db.renameTo(kept) && db.mkdir());
        prefs.edit().remove("realmDatabaseCopied").apply();
        app.onCreate();
        // The flag stays false after the failed copy, so the copy is tried again at the next
        // start.
        assertFalse(prefs.getBoolean("realmDatabaseCopied", false));
        // Puts the real database file back for later tests.
        assertTrue(db.delete() && kept.renameTo(db));
    }

    // The start screen lists favourites, recents and nearby stations with distances; a row opens departures.
    @Test
    public void startScreenListsStationsAndOpensDepartures() throws Exception {
        TestApi.start();
        Application app = RuntimeEnvironment.getApplication();
        Realm.getDefaultInstance().executeTransaction(r -> StationRepository.getById("8600646").setFavorite(true));
        // Saved as a recent so the recents list has a known first row.
        StationRepository.saveRecent(StationRepository.getById("8600653"));
        Location here = Utilities.createLocation(55.6728, 12.5646);
        here.setTime(System.currentTimeMillis());
        here.setAccuracy(10);
        // A fresh, accurate fix is set directly, with permission granted both in the shadow and in
        // the app's own flag.
        CommonLogic.currentLocation = here;
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        CustomApplication.hasLocationPermission = true;
        // With a stored launch count of 30 the start screen shows the purchase card and hides the
        // rating card.
        app.getSharedPreferences("default", 0).edit().putInt("app_launch_count", 30).apply();

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(5);
        StartFragment start = (StartFragment) current();
        assertEquals(View.VISIBLE, start.purchaseCard.getVisibility());
        assertEquals(View.GONE, start.ratingCard.getVisibility());
        View favourite = row(start.favoritesList, 0);
        assertEquals("Nørreport St.", text(favourite, R.id.title));
        // Distance from the set location to the favourite, shown rounded to one decimal in
        // kilometres.
        assertEquals("1.3 km", text(favourite, R.id.distance));
        assertEquals("Vesterport St.", text(row(start.recentsList, 0), R.id.title));
        assertEquals("København H", text(row(start.nearbyList, 0), R.id.title));
        // The nearest station is at the set location, so its distance reads 0 m.
        assertEquals("0 m", text(row(start.nearbyList, 0), R.id.distance));
        assertTrue(start.nearbyList.container.getChildCount() > 3);

        favourite.performClick();
        idle(5);
        ArrivalFragment arrival = (ArrivalFragment) current();
        assertEquals("8600646", arrival.getArguments().getString("stationId"));
        // Opening a row also saves that station as the most recent.
        assertEquals("8600646", StationRepository.getRecents(5).get(0).getId());

        controller.get().onBackPressed();
        idle(5);
        // Going back shows the same StartFragment instance, not a new one.
        assertSame(start, current());
        assertEquals("Transport DK", String.valueOf(start.toolbar.getTitle()));
    }

    private Object current() {
        // Whatever fragment currently fills the main container, cast by callers to the screen they
        // expect.
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static View row(StationListCardView card, int index) {
        assertNotNull(card.container);
        return card.container.getChildAt(index);
    }

    /**
     * Alternates draining the main looper with 100 ms sleeps so work on other threads can post
     * back; 5 rounds wait about half a second.
     */
    public static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
