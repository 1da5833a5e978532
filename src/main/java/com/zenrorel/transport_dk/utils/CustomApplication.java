/*
 * Process start-up: prepares the Realm station database, sets up libraries and counts the launch.
 * onCreate runs its steps in a fixed order. Crash reporting comes first. Then migrateDatabases
 * copies the bundled database, configures Realm and moves old favorites. seedDefaultStations
 * follows, and it needs that default Realm configuration. Only after these is initialized set and
 * RealmInitializedEvent posted. One-time steps are guarded by flags in the "default"
 * SharedPreferences file, the same file Preferences uses.
 */
package com.zenrorel.transport_dk.utils;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.activeandroid.query.Select;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.core.CrashlyticsCore;
import com.livefront.bridge.Bridge;
import com.livefront.bridge.SavedStateHandler;
import com.zenrorel.transport_dk.R;
import com.zenrorel.transport_dk.models.OldStation;
import com.zenrorel.transport_dk.models.StationRepository;
import com.zenrorel.transport_dk.models.realm.Station;
import com.zenrorel.transport_dk.service.VolleyClient;
import com.zenrorel.transport_dk.utils.bus_events.RealmInitializedEvent;

import icepick.Icepick;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class CustomApplication extends Application {

    /**
     * Lives as long as the process, so each process start adds one launch.
     */
    private static boolean launchCountIncremented = false;

    public static boolean initialized = false;
    public static boolean isAppDebug = false;
    public static boolean isLocationBlocked = false;
    public static boolean hasLocationPermission = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set up first so that crashes in the database steps below can be reported.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
        migrateDatabases();
        seedDefaultStations();
        initialized = true;
        BusProvider.getMainBus().register(this);
        // CustomBus delivers a main-thread post right away, so only subscribers registered before
        // this point receive the event.
        BusProvider.getMainBus().post(new RealmInitializedEvent());
        initServices();

        // Bridge routes saved-state calls for its targets to Icepick through this handler.
        Bridge.initialize(getApplicationContext(), new SavedStateHandler() {
            @Override
            public void saveInstanceState(final Object target, final Bundle state) {
                Icepick.saveInstanceState(target, state);
            }

            @Override
            public void restoreInstanceState(final Object target, final Bundle state) {
                Icepick.restoreInstanceState(target, state);
            }
        });

        if (!launchCountIncremented) {
            // This count feeds AppRater's 30-launch and every-fifth-launch gates.
            Preferences.getInstance(this).incrementLaunchCount();
            launchCountIncremented = true;
        }

        // Copied into statics once per process; later changes to the preference or the permission
        // are not reflected here.
        isLocationBlocked = Preferences.getInstance(this).isLocationBlocked();
        hasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs once, while realmDatabaseVersion is 0. Inside one transaction it changes the name,
     * coordinates and id of one existing station, adds two stations, and then rebuilds keyword for
     * all of them. The version is written as 1 only after executeTransaction returns, so a
     * transaction that throws leaves 0 and the step repeats at the next start.
     */
    private void seedDefaultStations() {
        Realm realm = Realm.getDefaultInstance();
        SharedPreferences prefs = getSharedPreferences("default", Context.MODE_PRIVATE);

        int databaseVersion = prefs.getInt("realmDatabaseVersion", 0);
        if (databaseVersion == 0) {
            realm.executeTransaction(r -> {

                Station s = realm.where(Station.class).equalTo("id", "8600625").findFirst();
                s.setName("Carlsberg st");
                s.setLat(55.663257);
                s.setLon(12.537353);
                s.setId("8600631");

                Station s2 = r.createObject(Station.class);
                s2.setName("Frederiks Brygge (Vasbygade)");
                s2.setId("1305");
                s2.setLat(55.656528);
                s2.setLon(12.548658);


                Station s3 = r.createObject(Station.class);
                s3.setName("Nordvestkirken (Utterslevvej)");
                s3.setId("51758");
                s3.setLat(55.709148);
                s3.setLon(12.51556);

                // Recomputes keyword for every station, not only the ones added here, from its name
                // via StationRepository.normalize. The field itself comes from DatabaseMigration.
                List<Station> stations = realm.where(Station.class).findAll();
                for (Station station : stations) {
                    station.setKeyword(StationRepository.normalize(station.getName()));
                }
            });

            prefs.edit().putInt("realmDatabaseVersion", 1).apply();
        }
    }

    /**
     * Fills CommonLogic's static fields and initializes the Volley client; onCreate calls it after
     * the database steps.
     */
    private void initServices() {
        // Init common logic
        CommonLogic.isDebug = getResources().getBoolean(R.bool.debug);
        // Seeds currentLocation with the last known fix at start.
        CommonLogic.currentLocation = Utilities.lastKnownLocation(this);

        // Init volley
        VolleyClient.init(getApplicationContext());


        // Check if the wear app is installed
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so the
            // analytics event is logged only when the wearable app is installed.
            getPackageManager().getPackageInfo("com.google.android.wearable.app", PackageManager.GET_META_DATA);
            Answers.getInstance().logCustom(new CustomEvent("Wear included"));
        } catch (PackageManager.NameNotFoundException e) {
            // Wear not included
        }

        Log.d("TransportDK_debug", "isDebug: " + CommonLogic.isDebug);
    }

    private void migrateDatabases() {
        SharedPreferences prefs = getSharedPreferences("default", Context.MODE_PRIVATE);

        // Copy the bundled Realm database on first launch
        if (prefs.getBoolean("realmDatabaseCopied", false) == false) {
            // Has to happen before Realm is initialized and configured below, so Realm opens the
            // copied file.
            // copyRealmDatabase only logs an IOException and returns false, so this flag is set
            // only after a copy that worked, and a failed copy is tried again at the next start.
            if (copyRealmDatabase()) {
                prefs.edit().putBoolean("realmDatabaseCopied", true).apply();
            }
        }

        // Init Realm, then move ActiveAndroid favorites into it
        Realm.init(getApplicationContext());
        // Schema version 1 with DatabaseMigration: a file at version 0 gets the keyword field
        // added when it is first opened.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().schemaVersion(1L).migration(new DatabaseMigration()).build());
        if (prefs.getBoolean("favoritesCopiedToRealm", false) == false) {
            // ActiveAndroid is initialized only for this one-time move, with just the OldStation
            // model registered.
            ActiveAndroid.initialize(new Configuration.Builder(this).addModelClass(OldStation.class).create());

            // Only rows whose isFavorite equals "1" are read, and this happens before the Realm
            // transaction opens.
            List<OldStation> stations = new Select()
                    .from(OldStation.class)
                    .where("isFavorite = ?", "1")
                    .execute();

            Realm.getDefaultInstance().executeTransaction(realm -> {
                for (OldStation s : stations) {
                    // Matched by id; an old favorite with no Realm station of that id is dropped
                    // without error.
                    Station realmStation = realm.where(Station.class).equalTo("id", s.id).findFirst();
                    if (realmStation != null) {
                        realmStation.setFavorite(true);
                    }
                }
            });

            // Closes ActiveAndroid and deletes its database file, then sets the flag so later
            // starts skip this block.
            ActiveAndroid.dispose();
            getDatabasePath("Stations.db").delete();
            prefs.edit().putBoolean("favoritesCopiedToRealm", true).apply();
        }
    }

    /**
     * Decompresses the gzip resource into default.realm in the files directory in 1 KB chunks,
     * overwriting any existing file. Returns whether the copy worked; the streams are closed either
     * way.
     */
    private boolean copyRealmDatabase() {
        // Write default database
        try (InputStream is = getResources().openRawResource(R.raw.default_realm);
             BufferedInputStream bis = new BufferedInputStream(is);
             GZIPInputStream gis = new GZIPInputStream(bis)) {

            File folder = new File(getFilesDir().getParent());
            if (!folder.exists()) {
                //noinspection ResultOfMethodCallIgnored
                folder.mkdir();
            }
            String databasePath = new File(getFilesDir(), "default.realm").getAbsolutePath();
            // The loop stops when read returns -1 at the end of the stream.
            try (FileOutputStream fos = new FileOutputStream(databasePath)) {
                byte[] bytesIn = new byte[1024];
                int read;
                while ((read = gis.read(bytesIn)) > 0) {
                    fos.write(bytesIn, 0, read);
                }

                fos.flush();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Undoes the bus registration made in onCreate.
        BusProvider.getMainBus().unregister(this);
    }
}
