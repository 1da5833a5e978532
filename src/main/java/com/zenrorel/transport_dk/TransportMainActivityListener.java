package com.zenrorel.transport_dk;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.zenrorel.transport_dk.arrival.models.Arrival;
import com.zenrorel.transport_dk.arrival.models.BaseArrivalEntry;
import com.zenrorel.transport_dk.models.PurchaseSource;
import com.zenrorel.transport_dk.models.realm.Station;

import java.util.List;

/**
 * Implemented by the host activity. The fragments cast their activity to it in onAttach.
 */
public interface TransportMainActivityListener {

    /**
     * Adopts the fragment's toolbar as the app bar. navItemId names the screen's section.
     */
    void setupToolbar(Toolbar toolbar, int navItemId);

    /**
     * Wires the search action of the menu the fragment has just inflated. title is the text shown
     * for the screen (a hint on the start screen).
     */
    void setupSearchMenu(Menu menu, String title, int navItemId);

    /**
     * True only for the fragment the host currently shows.
     */
    boolean isCurrentFragment(Fragment fragment);

    /**
     * True while the host is resumed and set up, so automatic reloads may run.
     */
    boolean isReady();

    void startPurchase(PurchaseSource source);

    void rateApp();

    /**
     * Opens the journey map for the entries of the station; category is the current tab's.
     */
    void openJourney(Station station, List<BaseArrivalEntry> entries, Arrival.Category category);

    /**
     * The current app bar, or null.
     */
    ActionBar getAppBar();

    /**
     * Opens the departures of the station, which may be unmanaged or null.
     */
    void showStation(Station station);
}
