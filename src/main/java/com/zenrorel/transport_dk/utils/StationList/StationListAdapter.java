/*
 * Feeds a RecyclerView with station list rows that a StationListUpdater builds for the chosen list
 * type. Each time the updater publishes, the adapter replaces all its rows and redraws them. View
 * types are ordinals of StationListItem.ItemType, and onCreateViewHolder maps them back to one
 * layout and holder per type. Taps on station rows go to an optional click listener. The
 * constructor registers the adapter on the main bus, so the owner calls release() to unregister it
 * and stop the updater.
 */
package com.zenrorel.transport_dk.utils.StationList;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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

import java.util.ArrayList;
import java.util.List;

public class StationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int limit = 200;
    private final StationListUpdater updater;

    private final Context context;
    private StationClickListener clickListener;
    private ListType listType;

    private List<Station> favoriteStations = new ArrayList<>();
    private List<Station> recentStations = new ArrayList<>();
    private List<Station> nearbyStations = new ArrayList<>();

    private List<StationListItem> items = new ArrayList<>();

    private boolean registered;


    public StationListAdapter(Context context, StationClickListener clickListener) {
        this(context, clickListener, ListType.ALL);
    }

    public StationListAdapter(Context context, StationClickListener clickListener, ListType listType) {
        this.clickListener = clickListener;
        this.context = context;
        this.listType = listType;
        BusProvider.getMainBus().register(this);
        registered = true;

        // The updater already publishes from its own constructor and delivers rows through
        // updateItems. This call publishes once more after the updater field has been assigned.
        updater = new StationListUpdater(context, listType, this::updateItems);
        updater.publish();
    }

    /**
     * The whole list is replaced and a full rebind is requested, because no per-row diff is
     * computed. The list passed in is stored as given.
     */
    private void updateItems(List<StationListItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // View types are ItemType ordinals: STATION gives 1 and EMPTY_MESSAGE gives 3, and
        // onCreateViewHolder turns them back into types.
        return items.get(position).type.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // This stays null only for a type with no case, and each of the four ItemType values has
        // one.
        RecyclerView.ViewHolder viewHolder = null;
        View itemView;

        // This is the inverse of getItemViewType, so both rely on the declaration order of
        // ItemType.
        StationListItem.ItemType type = StationListItem.ItemType.values()[viewType];

        switch (type) {
            case HEADER:
                itemView = inflater.inflate(R.layout.item_section_header, parent, false);
                viewHolder = new StationListHeaderViewHolder(itemView);
                break;
            case STATION:
                itemView = inflater.inflate(R.layout.item_station, parent, false);
                viewHolder = new StationListViewHolder(itemView, this::onStationClicked);
                break;
            case EMPTY_MESSAGE:
                itemView = inflater.inflate(R.layout.item_list_empty_state, parent, false);
                viewHolder = new StationListEmptyViewHolder(itemView);
                break;
            case LOADER:
                itemView = inflater.inflate(R.layout.item_loader_state, parent, false);
                viewHolder = new StationListLoaderViewHolder(itemView);
                break;
        }

        return viewHolder;
    }

    /**
     * When no listener was supplied, clicks are ignored.
     */
    private void onStationClicked(Station station) {
        if (clickListener != null) {
            clickListener.onStationClick(station);
        }
    }

    /**
     * The owner calls this when the list goes away. The flag makes repeated calls unregister from
     * the bus only once, and the updater guards its own repeat calls.
     */
    public void release() {
        updater.release();
        if (registered) {
            BusProvider.getMainBus().unregister(this);
            registered = false;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts below hold because each holder was created for this same item's type through
        // getItemViewType.
        StationListItem item = this.items.get(position);

        switch (item.type) {
            case STATION:
                ((StationListViewHolder)holder).bind(item.station);
                break;
            case EMPTY_MESSAGE:
                ((StationListEmptyViewHolder) holder).setTitle(item.text);
                break;
            case LOADER:
                ((StationListLoaderViewHolder) holder).setMessage(item.text);
                break;
            case HEADER:
                ((StationListHeaderViewHolder) holder).setTitle(item.text);
                break;
        }
    }

    public interface StationClickListener {
        void onStationClick(Station station);
    }
}
