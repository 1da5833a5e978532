/*
 * Holds the arrival rows for one category in a RecyclerView that uses a standard delegate and a
 * regional delegate. entriesByKey is the source of truth, and every change rebuilds the shown list
 * from the map's values and sorts it with Utilities.sortArrivalEntries. Raw arrivals are merged by
 * line name, and whole entries by title.
 */
package com.zenrorel.transport_dk.arrival.adapters;

import android.content.Context;

import com.zenrorel.transport_dk.arrival.models.Arrival;
import com.zenrorel.transport_dk.arrival.models.BaseArrivalEntry;
import com.zenrorel.transport_dk.arrival.models.RegionalArrivalEntry;
import com.zenrorel.transport_dk.arrival.models.StandardArrivalEntry;
import com.zenrorel.transport_dk.utils.AdapterDelegates.ListDelegationAdapter;
import com.zenrorel.transport_dk.utils.CustomBus;
import com.zenrorel.transport_dk.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArrivalAdapter extends ListDelegationAdapter<List<BaseArrivalEntry>> {
    /**
     * Source of truth for the rows; items is only a sorted copy of its values.
     */
    private HashMap<String,BaseArrivalEntry> entriesByKey = new HashMap<>();
    public Arrival.Category category;

    public ArrivalAdapter(Context context, CustomBus bus, Arrival.Category category) {
        this.category = category;

        delegatesManager.addDelegate(new StandardArrivalAdapterDelegate(context, bus));
        delegatesManager.addDelegate(new RegionalArrivalAdapterDelegate(context, bus));

        setItems(new ArrayList<>());
    }

    public void removeExpiredEntries() {
        // Walks backwards so that removing index i does not shift entries not yet visited; clear
        // is called on every entry before its isPast check.
        for(int i = items.size() - 1; i >= 0; i--) {
            BaseArrivalEntry entry = items.get(i);
            entry.clear();
            if(entry.isPast()) {
                items.remove(i);
                // Dropped from the map too, or refreshItems would bring it back.
                entriesByKey.values().remove(entry);
            }
        }

        notifyDataSetChanged();
    }

    public void updateArrivals(List<Arrival> arrivals) {
        for (Arrival arrival : arrivals) {
            addArrival(arrival);
        }

        refreshItems();
    }

    private void refreshItems() {
        setItems(new ArrayList<>(entriesByKey.values()));
        sortItems();
        notifyDataSetChanged();
    }

    private void addArrival(Arrival arrival) {
        // Categories other than these four are ignored.
        switch (arrival.category) {
            case TYPE_BUS:
            case TYPE_METRO:
            case TYPE_TRAIN:
                // Bus, metro and train arrivals with the same line name are merged into one
                // StandardArrivalEntry through update.
                if(!entriesByKey.containsKey(arrival.lineName)) {
                    entriesByKey.put(arrival.lineName, new StandardArrivalEntry(arrival));
                }
                entriesByKey.get(arrival.lineName).update(arrival);
                break;
            case TYPE_OTHER_TRAIN:
                // Regional arrivals replace any earlier entry under that line name instead of
                // merging into it.
                entriesByKey.put(arrival.lineName, new RegionalArrivalEntry(arrival));
                break;
        }
    }

    public void sortItems() {
        Utilities.sortArrivalEntries(getItems());

        notifyDataSetChanged();
    }

    public void addEntry(BaseArrivalEntry entry) {
        // An entry with a new title is stored as given; one with a known title only passes its
        // arrivals to the stored entry.
        if(!entriesByKey.containsKey(entry.title)) {
            entriesByKey.put(entry.title, entry);
        } else {
            entriesByKey.get(entry.title).update(entry.getArrivals());
        }
        refreshItems();
    }

    public boolean isListEmpty() {
        // A null list counts as empty.
        if(items != null) {
            return items.isEmpty();
        }
        return true;
    }
}
