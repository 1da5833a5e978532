/*
 * Presenter for the navigation drawer. On attach it reads the static-map size, loads favorites and
 * nearby stations from StationRepository, and registers on the main bus. Nearby stations come from
 * a box around the last known location and are drawn as red markers in a static-map URL handed to
 * the view's loadMapImage. Location events trigger a reload only for accurate fixes that moved far
 * enough from the previous reload point, and detachView unregisters what attachView registered.
 */
package com.zenrorel.transport_dk.navigation_drawer;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.zenrorel.transport_dk.R;
import com.zenrorel.transport_dk.models.StationRepository;
import com.zenrorel.transport_dk.models.realm.Station;
import com.zenrorel.transport_dk.utils.BasePresenter;
import com.zenrorel.transport_dk.utils.BusProvider;
import com.zenrorel.transport_dk.utils.Utilities;
import com.zenrorel.transport_dk.utils.bus_events.LocationUpdateEvent;
import com.zenrorel.transport_dk.utils.bus_events.OpenMapViewEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerPresenter extends BasePresenter<INavigationDrawerView> {
    private List<Station> nearbyStations = new ArrayList<>();
    private List<Station> favoriteStations = new ArrayList<>();

    /**
     * Position of the last reload triggered by locationChanged; null until the first qualifying
     * event.
     */
    private Location lastLocation;
    /**
     * Static-map size in pixels from dimension resources; it stays 0 when no context was available
     * at attach time.
     */
    private float width, height;

    @Override
    public void attachView(INavigationDrawerView view) {
        super.attachView(view);

        // Dimensions are read before loadNearby runs, because updateMap builds the map URL from
        // width and height.
        Context context = getViewContext();

        if (context != null) {
            this.width = context.getResources().getDimension(R.dimen.static_map_width);
            this.height = context.getResources().getDimension(R.dimen.static_map_height);
        }

        loadFavorites();
        loadNearby();

        BusProvider.getMainBus().register(this);
    }

    @Override
    public void detachView()
    {
        super.detachView();

        BusProvider.getMainBus().unregister(this);
    }

    /**
     * Without a last known location, favorites are loaded in the repository's order.
     */
    public void loadFavorites() {
        Location lastKnownLocation = Utilities.lastKnownLocation(getViewContext());

        favoriteStations = StationRepository.getFavorites();

        //sort by distance to current location
        if (lastKnownLocation != null)
            Utilities.sortStations(favoriteStations, lastKnownLocation, true);
    }

    private Context getViewContext() {
        // Null when no view is attached or the view has no context.
        return getView() == null || getView().getContext() == null ? null : getView().getContext();
    }


    @Subscribe
    public void locationChanged(LocationUpdateEvent event) {
        Location location = event.location;

        if (location == null)
            return;

        // Fixes with an accuracy radius of 150 m or more are ignored.
        if (location.getAccuracy() < 150.0F) {
            //only reload nearby if we've changed position
            if (lastLocation == null || Utilities.distanceBetween(location, lastLocation) > 200) {
                // loadNearby reads Utilities.lastKnownLocation, not the event's location;
                // lastLocation changes only on a reload, so small moves add up until they exceed
                // 200 from the last reload point.
                loadNearby();
                lastLocation = location;
            }
        }
    }

    public void loadNearby() {

        // Without a known location the list is emptied and the map is left as it was.
        Location location = Utilities.lastKnownLocation(getViewContext());

        if (location == null) {
            nearbyStations = new ArrayList<>();
        } else {
            // Uses 0.025 degrees each way around the current position; see
            // StationRepository.findNearby.
            nearbyStations = StationRepository.findNearby(location.getLatitude(), location.getLongitude(), 0.025);
            updateMap(this.nearbyStations, location.getLatitude(), location.getLongitude());
        }
    }

    private void updateMap(List<Station> stations, double centerLatitude, double centerLongitude)
    {
        List<MapMarker> markers = Utilities.toMapMarkers(stations);

        Uri.Builder uri = Utilities.buildStaticMapUri((int)width, (int)height);
        uri.appendQueryParameter("zoom", "14");
        uri.appendQueryParameter("center", centerLatitude +  "," + centerLongitude);

        // Builds a single markers value such as "color:red|55.68,12.57|55.69,12.58" with at most
        // 58 stations in list order, so a 70-station list draws only the first 58.
        String marks = "color:red";

        for (int i = 0; i < Math.min(58, markers.size()); i++) {
            marks += "|" + markers.get(i).getCoordinates();
        }
        uri.appendQueryParameter("markers", marks);

        // The URL is built even when no view is attached, but it is only delivered when one is.
        if (getView() != null) {
            getView().loadMapImage(uri.build().toString());
        }
    }

    public void openMap() {
        BusProvider.getMainBus().post(new OpenMapViewEvent());
    }

}
