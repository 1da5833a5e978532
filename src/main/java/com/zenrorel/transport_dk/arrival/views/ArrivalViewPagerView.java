/*
 * One pager page: a swipe-to-refresh wrapper around a vertical RecyclerView showing the supplied
 * ArrivalAdapter. A pull posts RefreshTriggeredEvent on the bus given at construction, and
 * setIsLoading lets callers drive the refresh spinner. The page stays registered on that bus until
 * a DestructionEvent arrives, which drops the refresh listener and the bus reference.
 */
package com.zenrorel.transport_dk.arrival.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.zenrorel.transport_dk.R;
import com.zenrorel.transport_dk.arrival.adapters.ArrivalAdapter;
import com.zenrorel.transport_dk.arrival.adapters.SimpleDividerItemDecoration;
import com.zenrorel.transport_dk.arrival.models.Arrival;
import com.zenrorel.transport_dk.utils.CustomBus;
import com.zenrorel.transport_dk.utils.bus_events.DestructionEvent;
import com.zenrorel.transport_dk.utils.bus_events.RefreshTriggeredEvent;
import com.squareup.otto.Subscribe;

public class ArrivalViewPagerView extends LinearLayout {
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;

    private CustomBus bus;

    public ArrivalViewPagerView(Context context, ArrivalAdapter arrivalAdapter, CustomBus bus) {
        super(context);
        setup(arrivalAdapter, bus);
    }

    private void setup(ArrivalAdapter arrivalAdapter, CustomBus bus) {
        inflate(getContext(), R.layout.view_arrival_pager, this);
        this.bus = bus;
        // Registration is what delivers the DestructionEvent handled in onDestroy.
        bus.register(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);

        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        swipeRefresh.setOnRefreshListener(() -> postRefreshEvent());

        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            // Dividers are added for every adapter category except TYPE_OTHER_TRAIN.
            if (arrivalAdapter.category != Arrival.Category.TYPE_OTHER_TRAIN)
                recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));

            recyclerView.setAdapter(arrivalAdapter);
        }
    }

    private void postRefreshEvent() {
        // bus is null once onDestroy has run, so a late pull posts nothing.
        if (bus != null) {
            bus.post(new RefreshTriggeredEvent());
        }
    }

    public void setIsLoading(boolean isRefreshing) {
        swipeRefresh.setRefreshing(isRefreshing);
    }

    @Subscribe
    public void onDestroy(DestructionEvent event) {
        // The null check turns a second DestructionEvent into a no-op instead of a second
        // unregister.
        if (bus != null) {
            swipeRefresh.setOnRefreshListener(null);
            bus.unregister(this);
            bus = null;
        }
    }
}
