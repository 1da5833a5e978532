/*
 * Custom LinearLayout that builds the navigation drawer: it inflates its layout, creates and
 * attaches its own NavigationDrawerPresenter, and feeds a RecyclerView of stations through
 * StationListAdapter. Taps on a station or on the map button become OpenStationEvent and
 * OpenMapViewEvent posts on the main bus. The presenter sends a static-map URL back through
 * loadMapImage. Attaching to and detaching from the window attach and detach the presenter, and
 * detaching also releases the adapter.
 */
package com.zenrorel.transport_dk.navigation_drawer;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.koushikdutta.ion.Ion;
import com.zenrorel.transport_dk.R;
import com.zenrorel.transport_dk.utils.BusProvider;
import com.zenrorel.transport_dk.utils.StationList.StationListAdapter;
import com.zenrorel.transport_dk.utils.bus_events.OpenStationEvent;

public class NavigationDrawerView extends LinearLayout implements INavigationDrawerView {
    public RecyclerView list;
    public ImageView mapImage;
    public View loadingView;
    public View mapButton;

    private NavigationDrawerPresenter presenter;
    private StationListAdapter adapter;

    public NavigationDrawerView(Context context) {
        super(context);
        init();
    }

    public NavigationDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NavigationDrawerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // All three constructors run init, so child views exist once the object is built; the
        // layout must provide the mapImage, loadingView, mapButton and list ids.
        inflate(getContext(), R.layout.navigation_drawer_view, this);

        this.setOrientation(VERTICAL);
        this.setBackgroundColor(0xFFEEEEEE);

        BusProvider.getMainBus().register(this);

        mapImage = (ImageView) findViewById(R.id.mapImage);
        loadingView = findViewById(R.id.loadingView);
        mapButton = findViewById(R.id.mapButton);
        list = (RecyclerView) findViewById(R.id.list);

        // Attaching here makes the presenter load data and register on the bus during
        // construction, before the view is in a window.
        presenter = new NavigationDrawerPresenter();
        presenter.attachView(this);

        mapButton.setOnClickListener(v -> presenter.openMap());

        adapter = new StationListAdapter(getContext(), station -> {
            BusProvider.getMainBus().post(new OpenStationEvent(station));
        });

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached again after a detach gets its presenter back, so the next detach has a
        // bus registration to undo.
        if (presenter.getView() == null) {
            presenter.attachView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The presenter is detached first so it stops receiving bus events, then the adapter is
        // released, before the framework's own detach runs.
        presenter.detachView();
        adapter.release();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        //a failing state restore is ignored
        try {
            super.onRestoreInstanceState(state);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void loadMapImage(String url) {
        // The loading view is hidden when Ion finishes, whether the image loaded or the error e is
        // set.
        Ion.with(mapImage).load(url).setCallback((e, imageView) -> {
            if (loadingView != null)
                loadingView.setVisibility(View.GONE);
        });
    }
}
