/*
 * MainActivity hosts one fragment at a time in R.id.container: it starts with StartFragment, and
 * each later screen replaces it through show and goes on the back stack. Fragments reach it
 * through TransportMainActivityListener and through main-bus events. The bus subscription, the
 * minute tick receiver and the GPS listener are attached in onResume and released in onPause, and
 * the resumed flag tracks that window. The location permission result updates the
 * CustomApplication flags and the saved preference, then starts updates. A completed purchase
 * through the shared BillingService stores premium and posts PurchaseStatusChangedEvent.
 */
package com.zenrorel.transport_dk;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.squareup.otto.Subscribe;
import com.zenrorel.transport_dk.arrival.ArrivalFragment;
import com.zenrorel.transport_dk.arrival.models.Arrival;
import com.zenrorel.transport_dk.arrival.models.BaseArrivalEntry;
import com.zenrorel.transport_dk.fragments.StartFragment;
import com.zenrorel.transport_dk.fragments.StationMapFragment;
import com.zenrorel.transport_dk.journey.JourneyFragment;
import com.zenrorel.transport_dk.models.PurchaseSource;
import com.zenrorel.transport_dk.models.StationRepository;
import com.zenrorel.transport_dk.models.realm.Station;
import com.zenrorel.transport_dk.utils.BusProvider;
import com.zenrorel.transport_dk.utils.CommonLogic;
import com.zenrorel.transport_dk.utils.CustomApplication;
import com.zenrorel.transport_dk.utils.Helper;
import com.zenrorel.transport_dk.utils.Preferences;
import com.zenrorel.transport_dk.utils.bus_events.LocationPermissionUpdated;
import com.zenrorel.transport_dk.utils.bus_events.LocationUpdateEvent;
import com.zenrorel.transport_dk.utils.bus_events.OpenMapViewEvent;
import com.zenrorel.transport_dk.utils.bus_events.OpenStationEvent;
import com.zenrorel.transport_dk.utils.bus_events.PurchaseStatusChangedEvent;
import com.zenrorel.transport_dk.utils.bus_events.RequestLocationPermissionEvent;
import com.zenrorel.transport_dk.utils.bus_events.TimeTickEvent;
import com.zenrorel.transport_dk.views.ChangelogDialog;

import java.util.List;

import billing.BillingService;

/**
 * The app's start: hosts the fragments, one at a time in the container, and answers their calls.
 */
public class MainActivity extends AppCompatActivity implements TransportMainActivityListener, LocationListener {

    /**
     * Static, so every instance of the activity shares one BillingService.
     */
    static BillingService billing = new BillingService();

    /**
     * True only between onResume and onPause; startLocationUpdates and isReady check it, so a
     * permission result that arrives while paused starts no GPS updates.
     */
    private boolean resumed;

    private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The system sends ACTION_TIME_TICK once a minute, and each tick is passed on to the
            // secondary bus.
            BusProvider.getSecondaryBus().post(new TimeTickEvent());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager restores the container's fragment itself, so
        // adding here would put a second StartFragment on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new StartFragment()).commit();
        }

        // The changelog shows once after an update, not on the first install.
        Preferences preferences = Preferences.getInstance(this);
        int versionCode;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Nothing is saved on this path, so the changelog check simply runs again on the next
            // launch.
            return;
        }
        // A saved 0 means a first install and shows nothing; saved 12 with current 13 shows the
        // dialog; saved 13 with current 13 does not.
        if (preferences.getSavedVersionCode() != 0 && preferences.getSavedVersionCode() < versionCode) {
            new ChangelogDialog().show(getSupportFragmentManager(), "changelog");
        }
        // Saved on every launch, so the dialog appears only on the first launch after an update.
        preferences.setSavedVersionCode(versionCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        BusProvider.getMainBus().register(this);
        // Must stay paired with unregisterReceiver in onPause, which throws for a receiver that is
        // not registered.
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        // Called after resumed is set, because startLocationUpdates skips while it is false.
        startLocationUpdates();
    }

    @Override
    protected void onPause() {
        // Releases, in turn, what onResume attached: the bus subscription, the tick receiver and
        // the GPS listener.
        resumed = false;
        BusProvider.getMainBus().unregister(this);
        unregisterReceiver(timeTickReceiver);
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the current fragment's open drawer or panel; only when neither is open
        // does the default pop the back stack or finish.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        if (current instanceof ArrivalFragment && ((ArrivalFragment) current).isDrawerOpen()) {
            ((ArrivalFragment) current).closeNavDrawer();
        } else if (current instanceof JourneyFragment && ((JourneyFragment) current).isPanelOpen()) {
            ((JourneyFragment) current).deselectDestination();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_feedback) {
            new Helper(this).showFeedbackDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void show(Fragment fragment) {
        // Because of addToBackStack, Back returns to the previous screen; StartFragment is added
        // without it, so Back from there finishes the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    private void startLocationUpdates() {
        // Both conditions are needed because this runs from onResume and from the permission
        // result. Updates come from GPS at most every 10000 ms and only after 10 m of movement.
        if (resumed && CustomApplication.hasLocationPermission) {
            ((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Utilities.lastKnownLocation reads this field first, and the copy saved in Preferences is
        // its fallback after a restart.
        CommonLogic.currentLocation = location;
        Preferences.getInstance(this).saveLocation(location);
        BusProvider.getMainBus().post(new LocationUpdateEvent(location));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is interrupted, counts as denied; only the first
        // entry is read because one permission is requested.
        CustomApplication.hasLocationPermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // Blocked: refused with "don't ask again", so asking again shows nothing.
        CustomApplication.isLocationBlocked = !CustomApplication.hasLocationPermission
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
        // Persisted so the blocked state is known again after a restart.
        Preferences.getInstance(this).setLocationBlocked(CustomApplication.isLocationBlocked);
        BusProvider.getMainBus().post(new LocationPermissionUpdated());
        // Starts GPS at once when permission was granted and the activity is resumed.
        startLocationUpdates();
    }

    @Subscribe
    public void onRequestLocationPermission(RequestLocationPermissionEvent event) {
        // The request code is 0; onRequestPermissionsResult does not check it.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
    }

    @Subscribe
    public void onOpenStation(OpenStationEvent event) {
        showStation(event.station);
    }

    @Subscribe
    public void onOpenMapView(OpenMapViewEvent event) {
        show(StationMapFragment.newInstance(null));
    }

    @Override
    public boolean isCurrentFragment(Fragment fragment) {
        // Compares identity, so only the exact instance in the container matches.
        return getSupportFragmentManager().findFragmentById(R.id.container) == fragment;
    }

    @Override
    public boolean isReady() {
        // Both must hold: the activity is resumed and the application has finished its setup.
        return resumed && CustomApplication.initialized;
    }

    @Override
    public void setupToolbar(Toolbar toolbar, int navItemId) {
        setSupportActionBar(toolbar);
    }

    @Override
    public ActionBar getAppBar() {
        return getSupportActionBar();
    }

    @Override
    public void setupSearchMenu(Menu menu, String title, int navItemId) {
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(title);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Collapses the search field before the map opens with the submitted query;
                // onQueryTextChange returns false, so typing keeps SearchView's default handling.
                searchItem.collapseActionView();
                show(StationMapFragment.newInstance(query));
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    @Override
    public void showStation(Station station) {
        // The interface allows a null station, and it opens nothing.
        if (station == null) {
            return;
        }
        // Recents are read back by id, so only a station the database holds is recorded.
        if (StationRepository.getById(station.getId()) != null) {
            StationRepository.saveRecent(station);
        }
        // Counted for every station opened, whether or not it was recorded as recent.
        Preferences.getInstance(this).incrementNavigationCount();
        show(ArrivalFragment.newInstance(station.getId()));
    }

    @Override
    public void openJourney(Station station, List<BaseArrivalEntry> entries, Arrival.Category category) {
        // station must be non-null, as its id is read here.
        show(JourneyFragment.newInstance(station.getId(), entries, category));
    }

    @Override
    public void rateApp() {
        // A market URI opens the store listing for this app's own package.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    @Override
    public void startPurchase(PurchaseSource source) {
        // Only a paid result changes state; when the purchase is not paid, premium is left as it
        // was and no event is posted.
        billing.purchase(this, "premium", paid -> {
            if (paid) {
                Preferences.getInstance(this).setPremium(true);
                BusProvider.getMainBus().post(new PurchaseStatusChangedEvent());
            }
        });
    }
}
