/*
 * Describes one row of a station list: a station, or a text row tagged HEADER, EMPTY_MESSAGE or
 * LOADER. StationListAdapter uses these rows as its data. inflateInto builds the same row layouts
 * straight into any ViewGroup without a RecyclerView. In that path, tapping a station posts an
 * OpenStationEvent on the main bus instead of calling a listener.
 */
package com.zenrorel.transport_dk.utils.StationList;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrorel.transport_dk.R;
import com.zenrorel.transport_dk.models.realm.Station;
import com.zenrorel.transport_dk.navigation_drawer.StationListEmptyViewHolder;
import com.zenrorel.transport_dk.navigation_drawer.StationListHeaderViewHolder;
import com.zenrorel.transport_dk.navigation_drawer.StationListLoaderViewHolder;
import com.zenrorel.transport_dk.navigation_drawer.StationListViewHolder;
import com.zenrorel.transport_dk.utils.BusProvider;
import com.zenrorel.transport_dk.utils.bus_events.OpenStationEvent;

public class StationListItem {
    public String text;
    public ItemType type;
    public Station station;

    /**
     * Station rows leave text null.
     */
    public StationListItem(Station station) {
        this.station = station;
        this.type = ItemType.STATION;
    }

    /**
     * Use this for header, empty-message and loader rows; station stays null.
     */
    public StationListItem(String text, ItemType type) {
        this.text = text;
        this.type = type;
    }

    /**
     * The row is inflated with attachToRoot false and then added by hand, so the parent's layout
     * params apply and each call appends one more row. The holder only fills the view and is then
     * discarded.
     */
    public void inflateInto(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (type) {
            case HEADER:
                View headerView = inflater.inflate(R.layout.item_section_header, parent, false);
                new StationListHeaderViewHolder(headerView).setTitle(this.text);
                parent.addView(headerView);
                break;
            case STATION:
                View stationView = inflater.inflate(R.layout.item_station, parent, false);
                StationListViewHolder holder = new StationListViewHolder(stationView, this::openStation);
                holder.bind(this.station);
                parent.addView(stationView);
                break;
            case EMPTY_MESSAGE:
                View emptyStateView = inflater.inflate(R.layout.item_list_empty_state, parent, false);
                new StationListEmptyViewHolder(emptyStateView).setTitle(this.text);
                parent.addView(emptyStateView);
                break;
            case LOADER:
                View loaderView = inflater.inflate(R.layout.item_loader_state, parent, false);
                new StationListLoaderViewHolder(loaderView).setMessage(this.text);
                parent.addView(loaderView);
                break;
        }
    }

    /**
     * The station is opened through the bus, so any subscriber to OpenStationEvent handles it.
     */
    private void openStation(Station station) {
        BusProvider.getMainBus().post(new OpenStationEvent(station));
    }

    /**
     * Declaration order matters, because StationListAdapter uses the ordinals as view types.
     */
    public enum ItemType {
        HEADER,
        STATION,
        LOADER,
        EMPTY_MESSAGE
    }
}
