/*
 * Shows the arrivals for one station: tabbed pages of entries, a map image, a floating action
 * button and a navigation drawer. The station id comes in through the arguments and is looked up
 * once in onCreate. Each new view gets a new ArrivalPresenter and adapter. Entries and the last
 * sync time are restored into them from @State fields that Bridge saves and restores. Loads are
 * started when the last sync is more than five minutes old, on refresh events and on time ticks.
 * Public methods such as addArrivals, updateFinished, onNetworkError and updateMap take in results
 * and update the pages, empty view, button and map. A local bus links the fragment with the
 * adapter for the life of a view, and the two global buses are joined only between onResume and
 * onPause.
 */
package com.zenrorel.transport_dk.arrival;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.RatingEvent;
import com.koushikdutta.ion.Ion;
import com.livefront.bridge.Bridge;
import com.zenrorel.transport_dk.R;
import com.zenrorel.transport_dk.TransportMainActivityListener;
import com.zenrorel.transport_dk.arrival.adapters.ArrivalViewpagerAdapter;
import com.zenrorel.transport_dk.arrival.models.Arrival;
import com.zenrorel.transport_dk.arrival.models.BaseArrivalEntry;
import com.zenrorel.transport_dk.arrival.models.RegionalArrivalEntry;
import com.zenrorel.transport_dk.arrival.models.StandardArrivalEntry;
import com.zenrorel.transport_dk.models.PurchaseSource;
import com.zenrorel.transport_dk.models.StationRepository;
import com.zenrorel.transport_dk.models.realm.Station;
import com.zenrorel.transport_dk.utils.AppRater;
import com.zenrorel.transport_dk.utils.BusProvider;
import com.zenrorel.transport_dk.utils.CustomBus;
import com.zenrorel.transport_dk.utils.Preferences;
import com.zenrorel.transport_dk.utils.Utilities;
import com.zenrorel.transport_dk.utils.bus_events.ArrivalEntryClickedEvent;
import com.zenrorel.transport_dk.utils.bus_events.DestructionEvent;
import com.zenrorel.transport_dk.utils.bus_events.RefreshTriggeredEvent;
import com.zenrorel.transport_dk.utils.bus_events.TimeTickEvent;
import com.zenrorel.transport_dk.views.SnackbarHelper;
import com.squareup.otto.Subscribe;

import icepick.State;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * setRetainInstance(true) keeps this object across configuration changes, so fields such as
 * station and pageIndex outlive the view while the view fields are found again in every
 * onViewCreated.
 */
public class ArrivalFragment extends Fragment {

    /**
     * Read from the "stationId" argument. station stays null when there are no arguments or the
     * repository has no match, and onViewCreated then shows a dialog instead of loading.
     */
    public String stationId;
    public Station station;

    /**
     * Set to null in onDestroyView, so each new view builds a fresh adapter. A null adapter also
     * marks that no view exists, which onSaveInstanceState, getData and the tick handler check.
     */
    public ArrivalViewpagerAdapter adapter;
    public ViewPager viewPager;
    public DrawerLayout drawerLayout;
    public Toolbar toolbar;
    public CollapsingToolbarLayout collapsingToolbar;
    public TabLayout tabLayout;
    public ImageView mapImage;
    public FloatingActionButton fab;
    public ProgressBar progressBar;
    public TextView emptyText;
    public View emptyView;
    public FrameLayout mapContainer;

    private ActionBarDrawerToggle drawerToggle;
    private TransportMainActivityListener listener;
    private ArrivalPresenter presenter;
    /**
     * Keeps the global bus register and unregister calls in pairs across onResume and onPause, so
     * neither runs twice in a row.
     */
    private boolean busRegistered;

    /**
     * Rebuilt in onViewCreated from savedArrivalEntries and handed to the adapter as its first
     * contents.
     */
    public List<BaseArrivalEntry> arrivalEntries = new ArrayList<>();

    /**
     * Filled in onSaveInstanceState from the adapter and read back in onViewCreated. Only
     * StandardArrivalEntry and RegionalArrivalEntry items are turned back into entries.
     */
    @State
    public ArrayList<Parcelable> savedArrivalEntries = new ArrayList<>();

    /**
     * -1 means no saved time. Any value of 0 or more replaces the new presenter's lastUpdated in
     * onViewCreated.
     */
    @State
    public long savedTimeOfLastSync = -1;

    /**
     * Shared with the adapter for one view: registered in onViewCreated, then DestructionEvent is
     * posted and the fragment unregistered in onDestroyView.
     */
    public final CustomBus bus = new CustomBus();
    /**
     * Current pager page, stored in onPause and used as a lower bound for the page chosen in
     * onViewCreated.
     */
    private int pageIndex = 0;
    private boolean pending = false;

    /**
     * The station id goes into the arguments bundle so that a fragment rebuilt by the system still
     * finds it under "stationId" in onCreate.
     */
    public static ArrivalFragment newInstance(String stationId) {
        Crashlytics.log("ArrivalFragment.newInstance() called with: stationId = [" + stationId + "]");
        ArrivalFragment arrivalFragment = new ArrivalFragment();
        Bundle bundle = new Bundle();
        bundle.putString("stationId", stationId);
        arrivalFragment.setArguments(bundle);
        return arrivalFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        Crashlytics.log("ArrivalFragment.onAttach() called with: activity = [" + activity + "]");
        super.onAttach(activity);
        // A host that does not implement the listener fails here at once, with the activity named
        // in the message.
        try {
            listener = (TransportMainActivityListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity() + " must implement TransportMainActivityListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Crashlytics.log("ArrivalFragment.onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        super.onCreate(savedInstanceState);
        // Fills the @State fields before anything reads them.
        Bridge.restoreInstanceState(this, savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
        Bundle arguments = getArguments();
        // The station lookup happens here and not per view. With the instance retained, it is done
        // once for the life of this object.
        if (arguments != null && arguments.containsKey("stationId")) {
            stationId = arguments.getString("stationId");
            station = StationRepository.getById(stationId);

            // A missing station is only reported here. The user sees the dialog in onViewCreated.
            if (station == null) {
                Crashlytics.logException(new IllegalStateException("Station with id " + stationId + " could not be found."));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Crashlytics.log("ArrivalFragment.onCreateView() called with: inflater = [" + inflater + "], container = [" + container + "], savedInstanceState = [" + savedInstanceState + "]");

        // A new presenter per view starts with its own lastUpdated. That is why the saved sync
        // time is copied back into it further down.
        presenter = new ArrivalPresenter(station);
        presenter.attachView(this);

        return inflater.inflate(R.layout.fragment_arrival, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Crashlytics.log("ArrivalFragment.onViewCreated() called with: view = [" + view + "], savedInstanceState = [" + savedInstanceState + "]");
        super.onViewCreated(view, savedInstanceState);
        // onDestroyView clears the listener, and a fragment back from the back stack gets a new
        // view without a new onAttach, so it is set again here.
        listener = (TransportMainActivityListener) getActivity();

        viewPager = (ViewPager) view.findViewById(R.id.arrivalPager);
        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawerLayout);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.collapsingToolbarLayout);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        mapImage = (ImageView) view.findViewById(R.id.busDepartureImage);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_loading);
        emptyText = (TextView) view.findViewById(R.id.emptyText);
        emptyView = view.findViewById(R.id.emptyView);
        mapContainer = (FrameLayout) view.findViewById(R.id.map_container);

        bus.register(this);

        if (adapter == null) {
            adapter = new ArrivalViewpagerAdapter(getActivity(), bus);
        }

        // The adapter is bound to the pager and tabs before it becomes the pager's adapter.
        adapter.attachPagers(viewPager, tabLayout);

        if (viewPager != null) {
            // Keeps up to three pages on each side of the current one alive, so swiping does not
            // rebuild their lists.
            viewPager.setOffscreenPageLimit(3);
            // Takes the larger of the remembered page and the adapter's page. For example, 2 and 0
            // give page 2.
            viewPager.setCurrentItem(Math.max(pageIndex, adapter.getPageIndex()));
            viewPager.setAdapter(adapter);
            adapter.refreshAdapters();

            // Tabs are set up after the adapter is set, so they take their titles from it.
            tabLayout.setupWithViewPager(viewPager);
        }

        arrivalEntries = new ArrayList<>();

        // Saved items of any other type are dropped silently.
        if (savedArrivalEntries != null) {
            for (Parcelable parcelable : savedArrivalEntries) {
                if (parcelable instanceof StandardArrivalEntry) {
                    arrivalEntries.add((StandardArrivalEntry) parcelable);
                } else if (parcelable instanceof RegionalArrivalEntry) {
                    arrivalEntries.add((RegionalArrivalEntry) parcelable);
                }
            }
        }

        if (savedTimeOfLastSync >= 0) {
            presenter.lastUpdated = new DateTime(savedTimeOfLastSync);
        }

        // The adapter gets the restored list even when it is empty, so the pages start from saved
        // data before any load.
        adapter.setEntries(arrivalEntries);

        mapImage.setOnClickListener(v -> mapClicked());
        fab.setOnClickListener(v -> fabClicked());
        collapsingToolbar.setTitleEnabled(false);

        // Ties the toolbar's drawer icon to the drawer. syncState makes the icon match the
        // drawer's current open state.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // Without a station, only the dialog is shown: no map, no empty view update and no load.
        if (station == null) {
            new MaterialDialog.Builder(getContext())
                    .title(R.string.station_not_found_title)
                    .content(R.string.station_not_found_description)
                    .positiveText(R.string.error_dialog_button_ok)
                    .onPositive((dialog, which) -> dialog.cancel())
                    .show();
        } else {
            presenter.showMap();

            // A lastUpdated of 0 millis is treated as never synced, so the spinner and loading
            // text stay up. Otherwise the restored data counts as loaded and the spinner is
            // hidden.
            if (presenter.lastUpdated.getMillis() == 0) {
                updateEmptyView(true, true);
            } else {
                presenter.isLoading = false;
                updateEmptyView(false, true);
            }

            // Minutes since the last sync. The load runs only above 5, so a gap of 6 loads and a
            // gap of 5 does not.
            long sinceSync = Utilities.minutesBetween(presenter.lastUpdated, new DateTime());

            if (sinceSync > 5L) {
                presenter.loadArrivals();
            }
        }
    }

    @Override
    public void onResume() {
        Crashlytics.log("ArrivalFragment.onResume() called with: ");
        super.onResume();

        // Toolbar setup, reloads and popups apply only to the fragment the host reports as
        // current.
        if (isShown()) {
            listener.setupToolbar(toolbar, R.id.nav_favourites_list);

            long sinceSync = Utilities.minutesBetween(presenter.lastUpdated, new DateTime());

            Log.d("TransportDK_debug", "Time since last sync " + sinceSync);

            // A stale sync starts a load only when none is already running, so resuming during a
            // load does not start a second one.
            if (sinceSync > 5L) {
                if (presenter.isLoading) {
                    Log.d("TransportDK_debug", "More than outdated time and sync in progress");
                } else {
                    Log.d("TransportDK_debug", "More than outdated time and not sync in progress");
                    presenter.loadArrivals();
                }
            } else {
                Log.d("TransportDK_debug", "Not outdated or SyncInProgress - not syncing therefore");
            }

            // AppRater picks at most one popup. Any type other than Rating or Purchase shows
            // nothing.
            AppRater.PopupType popupType = AppRater.create(getActivity()).getNextPopupType();
            switch (popupType) {
                case Rating:
                    showRatingPopup();
                    break;
                case Purchase:
                    showPurchasePopup();
                    break;
            }

            Crashlytics.setString("last_UI_action", "arrival_fragment");
            Crashlytics.log("Arrival fragment for station: " + stationId);
        }

        // The global buses are joined on every resume, whether or not this fragment is shown.
        if (!busRegistered) {
            BusProvider.getMainBus().register(this);
            BusProvider.getSecondaryBus().register(this);
            busRegistered = true;
        }
    }

    private void showRatingPopup() {
        Crashlytics.log("ArrivalFragment.showRatingPopup() called with: ");
        // The snackbar appears 3 seconds later on the main thread. By then the fragment may have
        // lost its activity or view, so the subscriber checks them first. Errors go to
        // Crashlytics.
        Observable.just(0)
                .delay(3, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .doOnError(throwable -> {
                })
                .subscribe(integer -> {
                    if (getActivity() != null
                            && getActivity().getResources() != null
                            && fab != null) {

                        Snackbar snackbar = Snackbar.make(fab, R.string.do_rate_app_description, Snackbar.LENGTH_INDEFINITE);
                        SnackbarHelper.styleSnackbar(snackbar, getContext());

                        snackbar.setAction(R.string.do_rate_app_positive, v -> {
                            snackbar.dismiss();
                            ratingPopupClicked();
                        });

                        snackbar.getView().setOnClickListener(v -> {
                            snackbar.dismiss();
                            ratingPopupClicked();
                        });

                        snackbar.addCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                // Only a swipe counts as a dismissal. Tapping the action or the
                                // bar dismisses through code and is not counted.
                                if (event == Snackbar.Callback.DISMISS_EVENT_SWIPE) {
                                    Preferences.getInstance(snackbar.getView().getContext()).incrementRatingDismissCount();
                                }
                            }
                        });
                        snackbar.show();
                        // The popup time and type are recorded only when the snackbar is actually
                        // shown.
                        Preferences.getInstance(getActivity()).savePopupTime();
                        Preferences.getInstance(getActivity()).setLastPopupTypeShown(AppRater.PopupType.Rating);
                    }
                }, Crashlytics::logException);
    }

    private void ratingPopupClicked() {
        Crashlytics.log("ArrivalFragment.ratingPopupClicked() called with: ");
        if (listener != null) {
            listener.rateApp();
        }
        Answers.getInstance().logRating(new RatingEvent().putContentType("Snackbar"));
    }

    private void showPurchasePopup() {
        Crashlytics.log("ArrivalFragment.showPurchasePopup() called with: ");
        Observable.just(0)
                .delay(3, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    if (getActivity() != null && getActivity().getResources() != null) {
                        // Same 3-second delayed flow as the rating popup, but tapping starts a
                        // purchase and swipes raise the purchase dismiss count.
                        Snackbar snackbar = Snackbar.make(fab, R.string.purchase_dialog_description, Snackbar.LENGTH_INDEFINITE);
                        SnackbarHelper.styleSnackbar(snackbar, getContext());
                        snackbar.setAction(R.string.purchase_dialog_positive, v -> {
                            snackbar.dismiss();
                            purchasePopupClicked();
                        });

                        snackbar.getView().setOnClickListener(v -> {
                            snackbar.dismiss();
                            purchasePopupClicked();
                        });

                        snackbar.addCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                if (event == Snackbar.Callback.DISMISS_EVENT_SWIPE) {
                                    Preferences.getInstance(snackbar.getView().getContext()).incrementPurchaseDismissCount();
                                }
                            }
                        });
                        snackbar.show();

                        Preferences.getInstance(getActivity()).savePopupTime();
                        Preferences.getInstance(getActivity()).setLastPopupTypeShown(AppRater.PopupType.Purchase);
                    }
                }, Crashlytics::logException);
    }

    private void purchasePopupClicked() {
        Crashlytics.log("ArrivalFragment.purchasePopupClicked() called with: ");
        if (listener != null) {
            listener.startPurchase(PurchaseSource.Snackbar);
        }
    }

    @Override
    public void onPause() {
        Crashlytics.log("ArrivalFragment.onPause() called with: ");
        // The page is stored before the view can go away, so the next onViewCreated can return to
        // it.
        if (viewPager != null) {
            pageIndex = viewPager.getCurrentItem();
        }

        // The global buses are left on every pause, pairing the registration in onResume.
        if (busRegistered) {
            BusProvider.getMainBus().unregister(this);
            BusProvider.getSecondaryBus().unregister(this);
            busRegistered = false;
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        Crashlytics.log("ArrivalFragment.onDestroyView() called with: ");
        // The click listeners are removed, and DestructionEvent is posted before unregistering, so
        // other subscribers of the local bus hear it while this view goes away.
        mapImage.setOnClickListener(null);
        fab.setOnClickListener(null);
        bus.post(new DestructionEvent());
        bus.unregister(this);

        // Dropping the adapter marks that no view exists. The presenter is detached, and the next
        // onCreateView creates a new one.
        adapter = null;
        presenter.detachView();
        listener = null;

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Crashlytics.log("ArrivalFragment.onSaveInstanceState() called with: outState = [" + outState + "]");
        // Entries are saved as parcelables together with the last sync time in millis.
        // onViewCreated reads both back. Without a view (on the back stack) there is no adapter,
        // and the values saved before stay.
        if (adapter != null) {
            savedArrivalEntries = new ArrayList<>();
            savedArrivalEntries.addAll(adapter.allEntries());
            savedTimeOfLastSync = presenter.lastUpdated.getMillis();
        }
        Bridge.saveInstanceState(this, outState);
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    public void closeNavDrawer() {
        Crashlytics.log("ArrivalFragment.closeNavDrawer() called with: ");
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    public boolean isDrawerOpen() {
        Crashlytics.log("ArrivalFragment.isDrawerOpen() called with: ");
        // Only the drawer at the start edge is checked.
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Crashlytics.log("ArrivalFragment.onCreateOptionsMenu() called with: menu = [" + menu + "], inflater = [" + inflater + "]");
        // Only the current fragment adds its menu. Other fragments of this class in the host add
        // nothing.
        if (isShown()) {
            inflater.inflate(R.menu.fragment_main, menu);

            if (listener != null) {
                // The search menu is labelled with the station id, or a default title when there
                // is no station.
                listener.setupSearchMenu(menu, (station != null)?station.getId():getString(R.string.title_bus_departures_start), R.id.nav_favourites_list);

                MenuItem item = menu.findItem(R.id.action_station_favourite);

                if (item != null && station != null) {
                    // The favourite icon and checked state mirror the stored station flag.
                    item.setIcon(station.isFavorite() ? R.drawable.ic_action_favourites_checked : R.drawable.ic_action_favourites_normal);
                    item.setChecked(station.isFavorite());
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Crashlytics.log("ArrivalFragment.onOptionsItemSelected() called with: item = [" + item + "]");
        if (isShown()) {
            // The drawer toggle handles the home button first and consumes it.
            if (drawerToggle.onOptionsItemSelected(item)) {
                return true;
            }

            int id = item.getItemId();

            // The favourite is toggled only for a known station while this fragment is current.
            // The icon is then set from the station's new state.
            if (id == R.id.action_station_favourite && station != null && listener != null && listener.isCurrentFragment(this)) {
                presenter.toggleFavorite(station);

                item.setIcon(station.isFavorite() ? R.drawable.ic_action_favourites_checked : R.drawable.ic_action_favourites_normal);
                item.setChecked(station.isFavorite());

                return true;
            }

            return super.onOptionsItemSelected(item);
        }
        // A hidden fragment returns false, so the selection is left to others.
        return false;
    }

    /**
     * Cases: isVisible true shows the empty view and spinner with loading text. isVisible false,
     * finished true and every page empty shows the empty view without a spinner and with the
     * no-departures text. isVisible false and not finished hides both, with loading text.
     */
    private void updateEmptyView(boolean isVisible, boolean allRequestsFinished) {
        Crashlytics.log("ArrivalFragment.updateEmptyView() called with: isVisible = [" + isVisible + "], allRequestsFinished = [" + allRequestsFinished + "]");
        if (emptyView != null) {
            emptyView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        if (progressBar != null) {
            progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        if (emptyText != null && emptyView != null && progressBar != null) {
            // Reached only once the three views exist, which happens after onViewCreated has
            // created the adapter.
            boolean isTotallyEmpty = adapter.allEmpty();
            boolean shouldDisplayNoDepartures = isTotallyEmpty && !isVisible;

            if (shouldDisplayNoDepartures && allRequestsFinished) {
                emptyView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                emptyText.setText(R.string.depatures_none);
            } else {
                emptyText.setText(R.string.departures_loading);
            }

            Log.d("TransportDK_debug", "isVisible: " + isVisible + " - allRequestsFinished: " + allRequestsFinished + " - isTotallyEmpty: " + isTotallyEmpty + " = shouldDisplayNoDeparture: " + shouldDisplayNoDepartures);
        }
    }

    @Subscribe
    public void updateViewPagerAdapter(TimeTickEvent timeTickEvent) {
        Crashlytics.log("ArrivalFragment.updateViewPagerAdapter() called with: event = [" + timeTickEvent + "]");
        if (adapter != null) {
            adapter.refreshAdapters();
            updateFabVisibility();
        }

        if (listener != null
                && listener.isReady()
                && listener.isCurrentFragment(this)
                && !presenter.isLoading) {
            presenter.loadArrivals();
        }
    }

    /**
     * Returns null when there is no view. Callers check for null or an empty list before opening a
     * journey.
     */
    public List<BaseArrivalEntry> getData() {
        Crashlytics.log("ArrivalFragment.getData() called with: ");
        return adapter == null ? null : adapter.allEntries();
    }

    public void loadData() {
        Crashlytics.log("ArrivalFragment.loadData() called with: ");
        presenter.loadArrivals();
    }

    @Subscribe
    public void onRefresh(RefreshTriggeredEvent event) {
        Crashlytics.log("ArrivalFragment.onRefresh() called with: event = [" + event + "]");
        loadData();
        // The pages are marked as loading after the load is started.
        adapter.setLoading(true);
    }

    /**
     * New arrivals replace the pages' data. updateEmptyView(false, false) hides the spinner but
     * never shows the no-departures text, because the request is not marked finished.
     */
    public void addArrivals(List<Arrival> arrivals) {
        Crashlytics.log("ArrivalFragment.addArrivals() called with: arrivals = [" + arrivals + "]");
        adapter.updateArrivals(arrivals);
        adapter.setLoading(false);
        updateEmptyView(false, false);
        updateFabVisibility();
    }

    private void updateFabVisibility() {
        Crashlytics.log("ArrivalFragment.updateFabVisibility() called with: ");
        List<BaseArrivalEntry> data = getData();

        if (data != null && data.size() > 0) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }
    }

    /**
     * Marks requests as finished, so when every page is empty the no-departures text appears.
     */
    public void updateFinished() {
        Crashlytics.log("ArrivalFragment.updateFinished() called with: ");
        updateEmptyView(false, true);
    }

    /**
     * Every error is logged. The toast appears only for the shown fragment, is posted to the UI
     * thread, and checks the activity again, because it may be gone by the time the toast runs.
     */
    public void onNetworkError(Throwable throwable) {
        Crashlytics.log("ArrivalFragment.onNetworkError() called with: ");
        Crashlytics.logException(throwable);

        if (isShown() && getActivity() != null) {
            try {
                getActivity().runOnUiThread(() -> {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                    }
                });
            } catch(Exception e) {
            }
        }
    }

    /**
     * Shown means the host exists and reports this fragment as current. After onDestroyView the
     * listener is null, so this is false.
     */
    public boolean isShown() {
        Crashlytics.log("ArrivalFragment.isShown() called with: ");
        return listener != null && listener.isCurrentFragment(this);
    }

    public void updateArrivalTimes() {
        Crashlytics.log("ArrivalFragment.updateArrivalTimes() called with: ");
        if (adapter != null) {
            adapter.refreshAdapters();
            updateFabVisibility();
        }
    }

    @Subscribe
    public void onArrivalEntryClicked(ArrivalEntryClickedEvent event) {
        Crashlytics.log("ArrivalFragment.onArrivalEntryClicked() called with: event = [" + event + "]");
        List<BaseArrivalEntry> clickedList = new ArrayList<>();
        clickedList.add(event.arrivalEntry);
        listener.openJourney(station, clickedList, adapter.currentCategory());
        closeNavDrawer();
    }

    /**
     * Opens a journey for all entries. With no entries it does nothing, while fabClicked shows a
     * toast instead.
     */
    public void mapClicked() {
        Crashlytics.log("ArrivalFragment.mapClicked() called with: ");
        List<BaseArrivalEntry> entries = getData();

        if (entries != null && entries.size() > 0) {
            listener.openJourney(station, getData(), adapter.currentCategory());
        }
    }

    public void fabClicked() {
        Crashlytics.log("ArrivalFragment.fabClicked() called with: ");
        List<BaseArrivalEntry> arrivalEntries = getData();

        if (arrivalEntries != null && arrivalEntries.size() > 0) {
            listener.openJourney(station, arrivalEntries, adapter.currentCategory());
        } else {
            Toast.makeText(getContext(), R.string.map_empty, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ion loads the image from the URL. The container is faded to full opacity when the load ends,
     * whether or not it failed.
     */
    public void updateMap(String url) {
        Crashlytics.log("ArrivalFragment.updateMap() called with: url = [" + url + "]");
        Ion.with(mapImage)
                .load(url)
                .setCallback((exception, result) -> {
                    if (mapContainer != null) {
                        mapContainer.animate().alpha(1).setDuration(100).start();
                    }
                });
    }

    /**
     * True only while the host exists and reports itself ready.
     */
    public boolean isListenerReady() {
        return listener != null && listener.isReady();
    }
}
