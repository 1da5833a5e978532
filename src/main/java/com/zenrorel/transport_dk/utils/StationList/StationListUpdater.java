/*
 * Builds the flat row list for one ListType from repository data and hands it to a listener. It
 * caches favourite, recent and nearby stations. When bus events arrive (favourite or recent
 * changes, Realm initialisation, permission changes, location updates), it reloads only the
 * sections its type covers. After each reload, publish rebuilds every row from the caches. The
 * constructor registers on the main bus; release() drops the listener and unregisters.
 */
package com.zenrorel.transport_dk.utils.StationList;

import android.content.Context;
import android.location.Location;

import com.zenrorel.transport_dk.R;
import com.zenrorel.transport_dk.models.StationRepository;
import com.zenrorel.transport_dk.models.realm.Station;
import com.zenrorel.transport_dk.utils.BusProvider;
import com.zenrorel.transport_dk.utils.CommonLogic;
import com.zenrorel.transport_dk.utils.CustomApplication;
import com.zenrorel.transport_dk.utils.Utilities;
import com.zenrorel.transport_dk.utils.bus_events.LocationPermissionUpdated;
import com.zenrorel.transport_dk.utils.bus_events.LocationUpdateEvent;
import com.zenrorel.transport_dk.utils.bus_events.RealmInitializedEvent;
import com.zenrorel.transport_dk.utils.bus_events.RecentsUpdated;
import com.zenrorel.transport_dk.utils.bus_events.StationFavoriteEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class StationListUpdater {
    private final int limit = 200;

    private Context context;
    private StationListUpdateListener listener;
    private ListType listType;

    private List<Station> favoriteStations = new ArrayList<>();
    private List<Station> nearbyStations = new ArrayList<>();
    private List<Station> recentStations = new ArrayList<>();

    private Location lastLocation;
    private boolean registered;


    /**
     * Construction loads every relevant section and publishes. favoritesChanged and recentsChanged
     * each publish too, so an ALL list reaches the listener three times before this returns.
     */
    public StationListUpdater(Context context, ListType listType, StationListUpdateListener listener) {
        this.context = context;
        this.listener = listener;
        this.listType = listType;
        registered = true;

        BusProvider.getMainBus().register(this);

        favoritesChanged(null);
        recentsChanged(null);
        loadNearby();
        publish();
    }

    /**
     * ALL accepts every section, while any other type accepts only its own; a FAVORITES list
     * ignores RECENTS and NEARBY.
     */
    private boolean isRelevant(ListType type) {
        return this.listType == ListType.ALL || type == listType;
    }

    @Subscribe
    public void recentsChanged(RecentsUpdated event) {
        if (isRelevant(ListType.RECENTS)) {
            loadRecents();
            publish();
        }
    }

    @Subscribe
    public void realmInitialized(RealmInitializedEvent event) {
        recentsChanged(null);
        favoritesChanged(null);
        locationChanged(new LocationUpdateEvent(CommonLogic.currentLocation));
    }

    private void loadRecents() {
        // The repository is asked for recents with a count of 5.
        recentStations = StationRepository.getRecents(5);
    }

    @Subscribe
    public void favoritesChanged(StationFavoriteEvent event) {
        if (isRelevant(ListType.FAVORITES)) {
            loadFavorites();
            publish();
        }
    }

    private void loadFavorites() {
        Location location = Utilities.lastKnownLocation(context);
        favoriteStations = StationRepository.getFavorites();
        // Without a known location, favourites keep the repository's order.
        if (location != null) Utilities.sortStations(favoriteStations, location, true);
    }

    @Subscribe
    public void locationPermissionUpdated(LocationPermissionUpdated event) {
        loadNearby();
        publish();
    }

    @Subscribe
    public void locationChanged(LocationUpdateEvent event) {
        Location location = event.location;

        if (location != null) {
            DateTime locationTime = new DateTime(location.getTime());
            boolean recentLocation = Utilities.minutesBetween(locationTime, new DateTime()) < 60;

            if (recentLocation && location.getAccuracy() < 150) {
                if (lastLocation == null || Utilities.distanceBetween(location, lastLocation) > 200) {
                    loadNearby();
                    publish();
                    lastLocation = location;
                }
            }
        }
    }

    private void loadNearby() {
        if (isRelevant(ListType.NEARBY)) {
            Location location = Utilities.lastKnownLocation(context);
            // Without permission or a known location, the cached nearby list is emptied rather
            // than kept stale.
            boolean shouldFetch = CustomApplication.hasLocationPermission && location != null;

            if (shouldFetch) {
                nearbyStations = StationRepository.findNearby(location.getLatitude(), location.getLongitude(), 0.025);
            } else {
                nearbyStations = new ArrayList<>();
            }
        }
    }

    public void publish() {
        // Sections appear in a fixed order: favourites, recents, then nearby, with headers only
        // for ALL. For ALL with no favourites, 2 recents and no nearby stations, this gives 7
        // rows: header, empty message, header, 2 stations, header, loader.
        List<StationListItem> items = new ArrayList<>();

        if (isRelevant(ListType.FAVORITES)) {
            if (this.listType == ListType.ALL) {
                items.add(new StationListItem(context.getString(R.string.favorites), StationListItem.ItemType.HEADER));
            }

            if (this.favoriteStations.size() == 0) {
                items.add(new StationListItem(context.getString(R.string.empty_favorites), StationListItem.ItemType.EMPTY_MESSAGE));
            }

            for (Station station : this.favoriteStations) {
                items.add(new StationListItem(station));
            }
        }

        if (isRelevant(ListType.RECENTS)) {
            if (this.listType == ListType.ALL) {
                items.add(new StationListItem(context.getString(R.string.recents), StationListItem.ItemType.HEADER));
            }

            if (this.recentStations.size() == 0) {
                items.add(new StationListItem(context.getString(R.string.empty_recents), StationListItem.ItemType.EMPTY_MESSAGE));
            }

            for (Station station : this.recentStations) {
                items.add(new StationListItem(station));
            }
        }

        // When location is blocked, the whole nearby section is left out, header and loader
        // included. Otherwise, an empty nearby list shows a loader row instead of an empty
        // message.
        if (isRelevant(ListType.NEARBY) && !CustomApplication.isLocationBlocked) {
            if (this.listType == ListType.ALL) {
                items.add(new StationListItem(context.getString(R.string.nearby), StationListItem.ItemType.HEADER));
            }

            if (this.nearbyStations.size() == 0) {
                items.add(new StationListItem(context.getString(R.string.loading), StationListItem.ItemType.LOADER));
            }

            for (Station station : this.nearbyStations) {
                items.add(new StationListItem(station));
            }
        }

        // After release() the listener is null, so later publishes build rows but deliver nothing.
        if (listener != null) {
            listener.onItemsUpdated(items);
        }
    }

    /**
     * Only the first call unregisters from the bus; later calls just clear the listener again.
     */
    public void release() {
        listener = null;
        if (registered) {
            registered = false;
            BusProvider.getMainBus().unregister(this);
        }
    }

    public interface StationListUpdateListener {
        void onItemsUpdated(List<StationListItem> items);
    }
}
