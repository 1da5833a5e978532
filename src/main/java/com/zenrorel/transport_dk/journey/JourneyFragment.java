/*
 * Shows a map and a sliding list panel of journeys from one main station, driven by a
 * `JourneyPresenter` that is created in `onCreateView` and attached to this fragment. The
 * arguments written by `newInstance` supply the station id, the arrival entries and the starting
 * category. `onViewCreated` binds the views, builds the list and map, restores saved state and
 * hands the entries to the presenter. The presenter calls the public methods back to show
 * progress, fill the list, add lines and markers, move the camera and show or clear a destination,
 * while map, marker, button and panel events go to the presenter. Fields marked `@State` survive
 * recreation through `Bridge`, and `onDestroyView` releases listeners, the bus registration,
 * dialogs and the pending snackbar.
 */
package com.zenrorel.transport_dk.journey;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.livefront.bridge.Bridge;
import com.zenrorel.transport_dk.R;
import com.zenrorel.transport_dk.TransportMainActivityListener;
import com.zenrorel.transport_dk.arrival.models.Arrival;
import com.zenrorel.transport_dk.arrival.models.BaseArrivalEntry;
import com.zenrorel.transport_dk.journey.adapters.ExpandableJourneyAdapter;
import com.zenrorel.transport_dk.journey.adapters.JourneyExpandableDataProvider;
import com.zenrorel.transport_dk.journey.models.Journey;
import com.zenrorel.transport_dk.journey.models.JourneyAdapterModel;
import com.zenrorel.transport_dk.journey.models.JourneyStop;
import com.zenrorel.transport_dk.journey.models.SimpleStation;
import com.zenrorel.transport_dk.journey.utilities.JourneyStorage;
import com.zenrorel.transport_dk.models.StationRepository;
import com.zenrorel.transport_dk.models.realm.Station;
import com.zenrorel.transport_dk.utils.BusProvider;
import com.zenrorel.transport_dk.utils.CustomApplication;
import com.zenrorel.transport_dk.utils.Preferences;
import com.zenrorel.transport_dk.utils.Utilities;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import icepick.State;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Registers itself as the map's camera, click and marker listener, and as the expandable list's
 * group listener, so that each event can be passed to the presenter or used to adjust scrolling.
 */
public class JourneyFragment extends Fragment implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener,
        RecyclerViewExpandableItemManager.OnGroupCollapseListener,
        RecyclerViewExpandableItemManager.OnGroupExpandListener {
    public SupportMapFragment mapFragment;
    public TextView destinationTextView, mainStationTextView;
    public Toolbar toolbar;
    public FloatingActionMenu floatingActionMenu;
    public FloatingActionButton otherTrainFab;
    public FloatingActionButton busFab;
    public FloatingActionButton trainFab;
    public View closePanelButton;
    public View dragHandleView;
    /**
     * -1 means nothing was saved; `readFromInstanceState` applies only values >= 0, as an ordinal
     * of `SlidingUpPanelLayout.PanelState`.
     */
    public @State int savedPanelState = -1;
    /**
     * Ordinal of `Arrival.Category`, written on every save; -1 before the first save leaves
     * `selectedCategory` as it was set from the arguments.
     */
    public @State int savedCategory = -1;
    /**
     * Copied from `presenter.selectedStation` on save; `mapRetrieved` selects it again once the
     * map is ready.
     */
    public @State SimpleStation destinationStation;
    /**
     * Expand and collapse state of the journey groups, taken from `expandableItemManager` on save
     * and given back both to its constructor and to `restoreState`.
     */
    public @State Parcelable savedRecyclerViewExpandState;
    protected GoogleMap googleMap;
    protected RecyclerView recyclerView;
    protected SlidingUpPanelLayout slidingPanel;
    protected View footerView;
    /**
     * Captured in `onPause`, so it holds the last camera, and used first by `mapRetrieved`, ahead
     * of the main station and the device location.
     */
    public @State CameraPosition savedCamera;
    /**
     * Every journey in the presenter's storage at save time, kept as `Parcelable` and cast back to
     * `Journey` in `readFromInstanceState`.
     */
    public @State ArrayList<Parcelable> savedJourneys;
    private Station mainStation;
    private List<BaseArrivalEntry> entries;
    /**
     * Keeps the fragment from registering on the main bus twice; set in `onViewCreated` and
     * cleared in `onDestroyView`.
     */
    private boolean busRegistered;
    /**
     * Built once in `onCreate`; shown as the action bar title in `onResume` and passed to the
     * search menu setup.
     */
    private String title = "";
    /**
     * Camera position just before zooming to a destination, so that `destinationStationDeselected`
     * can animate back to it.
     */
    private CameraPosition destinationCameraPosition;
    private TransportMainActivityListener activityListener;
    private RecyclerViewExpandableItemManager expandableItemManager;
    private ExpandableJourneyAdapter adapter;
    /**
     * Replaced with a fresh provider in `setupRecyclerView` and again each time `setAdapterItems`
     * delivers new items.
     */
    private JourneyExpandableDataProvider dataProvider = new JourneyExpandableDataProvider(new ArrayList<>());
    /**
     * Stops a second load-failed dialog; it is set after the first one is shown and cleared by
     * that dialog's OK button.
     */
    private boolean loadFailedDialogShown = false;
    /**
     * Starts as UNDEFINED; it is overwritten from the arguments, then from a saved ordinal, and
     * then by each category button.
     */
    private Arrival.Category selectedCategory = Arrival.Category.UNDEFINED;
    /**
     * Non-null only when journeys were restored from saved state; `mapRetrieved` uses it to redraw
     * without calling `selectCategory`.
     */
    private JourneyStorage journeyStorage;
    private JourneyPresenter presenter;
    private MaterialDialog stationLoadingDialog;
    private MaterialDialog loadingDialog;
    /**
     * Pending delayed snackbar; unsubscribed in `onDestroyView` and when a marker is clicked.
     */
    private Subscription guidelineSubscription;

    /**
     * Stores the category as its ordinal, which `onCreate` maps back through `values()`, so the
     * enum order must match between writing and reading.
     */
    public static JourneyFragment newInstance(String mainStationId, List<BaseArrivalEntry> entryList, Arrival.Category category) {
        Crashlytics.log("JourneyFragment.newInstance() called with: stationId = [" + mainStationId + "], entries = [" + entryList + "], selectedCategory = [" + category + "]");
        JourneyFragment fragment = new JourneyFragment();

        Bundle args = new Bundle();
        args.putString("mainStation", mainStationId);
        // The cast requires the caller to pass an `ArrayList` whose elements are `Parcelable`; any
        // other `List` implementation throws `ClassCastException` here.
        args.putParcelableArrayList("entryList", (ArrayList<? extends Parcelable>) entryList);
        args.putInt("selectedCategory", category.ordinal());
        fragment.setArguments(args);

        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        Crashlytics.log("JourneyFragment.onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        super.onCreate(savedInstanceState);
        // Fills the `@State` fields from the saved bundle before anything reads them, so
        // `setupRecyclerView`, `readFromInstanceState` and `mapRetrieved` all see restored values.
        Bridge.restoreInstanceState(this, savedInstanceState);
        setHasOptionsMenu(true);

        // Gather arguments
        final Bundle args = getArguments();
        // Without a `mainStation` argument, `mainStation`, `entries` and `title` keep their
        // defaults (null, null and "").
        if (args != null && args.containsKey("mainStation")) {
            mainStation = StationRepository.getById(args.getString("mainStation"));
            entries = args.getParcelableArrayList("entryList");
            selectedCategory = Arrival.Category.values()[args.getInt("selectedCategory")];
            // One entry gets a title from its category and name; any other count, including zero,
            // uses the "all" prefix plus the station name, e.g. "<all prefix> Central" for two
            // entries at a station named Central.
            if (entries.size() == 1) {
                title = getTitle(entries.get(0));
            } else {
                title = getString(R.string.journey_title_all_prefix) + " " + mainStation.getName();
            }
        }
    }

    /**
     * A new presenter is built for every view, using the `mainStation` resolved in `onCreate`, and
     * is attached before the layout is inflated.
     */
    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Crashlytics.log("JourneyFragment.onCreateView() called with: inflater = [" + inflater + "], container = [" + container + "], savedInstanceState = [" + savedInstanceState + "]");
        presenter = new JourneyPresenter(mainStation);
        presenter.attachView(this);

        return inflater.inflate(R.layout.fragment_journey, container, false);
    }

    /**
     * The host activity must implement `TransportMainActivityListener`; otherwise attaching fails
     * with a `ClassCastException` that names the activity.
     */
    @Override public void onAttach(Activity activity) {
        Crashlytics.log("JourneyFragment.onAttach() called with: activity = [" + activity + "]");
        super.onAttach(activity);

        try {
            activityListener = (TransportMainActivityListener)getActivity();
        }
        catch (ClassCastException e) {
            throw new ClassCastException(getActivity() + " must implement TransportMainActivityListener");
        }
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        Crashlytics.log("JourneyFragment.onViewCreated() called with: view = [" + view + "], savedInstanceState = [" + savedInstanceState + "]");
        super.onViewCreated(view, savedInstanceState);
        // onDestroyView clears the listener, and a fragment back from the back stack gets a new
        // view without a new onAttach, so it is set again here.
        activityListener = (TransportMainActivityListener)getActivity();

        slidingPanel = view.findViewById(R.id.fragment_journey_sliding_panel);
        recyclerView = view.findViewById(R.id.recycler_view);
        destinationTextView = view.findViewById(R.id.fragment_journey_destination_textview);
        mainStationTextView = view.findViewById(R.id.fragment_journey_mainStation_textview);
        toolbar = view.findViewById(R.id.toolbar);
        floatingActionMenu = view.findViewById(R.id.fragment_journey_fab_menu);
        otherTrainFab = view.findViewById(R.id.fragment_journey_other_train_fab);
        busFab = view.findViewById(R.id.fragment_journey_bus_fab);
        trainFab = view.findViewById(R.id.fragment_journey_train_fab);
        closePanelButton = view.findViewById(R.id.fragment_journey_close_button);
        dragHandleView = view.findViewById(R.id.fragment_journey_panel_drag_view);
        footerView = view.findViewById(R.id.fragment_journey_panel_footerView);

        // A view can be created again while the fragment lives on, so the flag keeps the bus from
        // holding two registrations of this object.
        if (!busRegistered) {
            BusProvider.getMainBus().register(this);
            busRegistered = true;
        }

        // Style the textviews
        destinationTextView.setPaintFlags(destinationTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mainStationTextView.setPaintFlags(mainStationTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The panel starts hidden until a destination is picked; `readFromInstanceState` below may
        // then put back a saved state.
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        // Order matters: the list must exist before `readFromInstanceState` restores its expand
        // state; `createCustomAnimation` needs `floatingActionMenu` bound; and the entries reach
        // the presenter last.
        setClickListeners();
        setupRecyclerView(savedInstanceState);
        setupMap(savedInstanceState);
        createCustomAnimation();
        readFromInstanceState(savedInstanceState);
        presenter.setArrivalEntries(entries);
    }

    private void setClickListeners() {
        Crashlytics.log("JourneyFragment.setClickListeners() called with: ");
        busFab.setOnClickListener(v -> setCategory(Arrival.Category.TYPE_BUS));
        trainFab.setOnClickListener(v -> setCategory(Arrival.Category.TYPE_TRAIN));
        otherTrainFab.setOnClickListener(v -> setCategory(Arrival.Category.TYPE_OTHER_TRAIN));
        dragHandleView.setOnClickListener(v -> onPanelDragHandleClicked());
        closePanelButton.setOnClickListener(v -> closePanelClicked());
        destinationTextView.setOnClickListener(v -> openDestinationStation());
        mainStationTextView.setOnClickListener(v -> openMainStation());
    }

    /**
     * The map is a child fragment inside this layout; the lambda captures `savedInstanceState` for
     * use when the map arrives.
     */
    private void setupMap(Bundle savedInstanceState) {
        Crashlytics.log("JourneyFragment.setupMap() called with: savedInstanceState = [" + savedInstanceState + "]");
        mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(googleMap -> mapRetrieved(googleMap, savedInstanceState));
    }

    /**
     * Runs when the map is ready. `clear()` removes overlays left from an earlier view before
     * listeners and the camera are set.
     */
    private void mapRetrieved(GoogleMap googleMap, Bundle savedInstanceState) {
        Crashlytics.log("JourneyFragment.mapRetrieved() called with: googleMap = [" + googleMap + "], savedInstanceState = [" + savedInstanceState + "]");
        this.googleMap = googleMap;
        this.googleMap.clear();

        if (CustomApplication.hasLocationPermission) {
            this.googleMap.setMyLocationEnabled(true);
        }
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        this.googleMap.getUiSettings().setCompassEnabled(true);
        this.googleMap.setOnCameraChangeListener(this);
        this.googleMap.setOnMapClickListener(this);
        this.googleMap.setOnMarkerClickListener(this);

        // Default zoom for the station or location cases; it is also passed to `onZoomChanged`
        // when no saved camera exists.
        float zoom = 14.5f;
        if (savedCamera != null) {
            // Camera priority: saved camera, then the main station at zoom 14.5, then the last
            // known device location; with none of these the camera is left where it is.
            this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(savedCamera));
        } else if (mainStation != null) {
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(mainStation.getLat(), mainStation.getLon()), zoom));
        } else if (Utilities.lastKnownLocation(getContext()) != null) {
            Location location = Utilities.lastKnownLocation(getContext());
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(location.getLatitude(), location.getLongitude()), zoom));
        }

        // With restored journeys, the presenter's grouper is filled and the map drawn directly, and
        // only the menu icon and label are updated, instead of going through selectCategory.
        // selectedCategory is set on the presenter first because setSelectedCategory reads the icon from it.
        if (journeyStorage != null) {
            presenter.journeyStorage = journeyStorage;
            presenter.selectedCategory = selectedCategory;
            presenter.grouper.addJourneys(journeyStorage.getJourneys(selectedCategory));
            presenter.updateMap();
            setSelectedCategory(selectedCategory);
        } else {
            // Without restored journeys the presenter is asked to select the category from the
            // arguments, or the saved one.
            presenter.selectCategory(selectedCategory);
        }

        // A destination restored from state is selected again and the stations redrawn, so the
        // panel and markers come back after recreation.
        if (destinationStation != null) {
            presenter.selectStation(destinationStation);
            presenter.drawStations();
        }

        // For example, a saved camera at zoom 12 reports 12, and a fresh start reports 14.5.
        presenter.onZoomChanged(savedCamera != null ? savedCamera.zoom : zoom);
    }

    /**
     * Builds the expandable list. The item manager wraps the adapter, and the wrapped adapter is
     * the one the `RecyclerView` uses; attaching the manager comes last, after the adapter and
     * decorations are set.
     */
    private void setupRecyclerView(Bundle savedInstanceState) {
        Crashlytics.log("JourneyFragment.setupRecyclerView() called with: savedInstanceState = [" + savedInstanceState + "]");
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        // `savedRecyclerViewExpandState` is already filled by `Bridge` in `onCreate` when
        // recreating, and is null on a first start.
        expandableItemManager = new RecyclerViewExpandableItemManager(savedRecyclerViewExpandState);
        expandableItemManager.setOnGroupExpandListener(this);
        expandableItemManager.setOnGroupCollapseListener(this);

        dataProvider = new JourneyExpandableDataProvider(new ArrayList<>());
        // Clicking a stop inside an expanded journey goes to `openStationFromStop`.
        adapter = new ExpandableJourneyAdapter(expandableItemManager, dataProvider, this::openStationFromStop);
        RecyclerView.Adapter wrappedAdapter = expandableItemManager.createWrappedAdapter(adapter);

        recyclerView.setAdapter(wrappedAdapter);

        GeneralItemAnimator animator = new RefactoredDefaultItemAnimator();
        // Change animations are off, so updates to an item are not cross-faded.
        animator.setSupportsChangeAnimations(false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(animator);
        recyclerView.setHasFixedSize(false);

        // NOTE: Add dividers after setting adapter
        if (!supportsViewElevation()) {
            // Below Lollipop, views have no elevation, so a nine-patch shadow is drawn as an item
            // decoration instead.
            NinePatchDrawable drawable = (NinePatchDrawable)ContextCompat.getDrawable(getContext(), R.drawable.list_item_shadow);
            recyclerView.addItemDecoration(new ItemShadowDecorator(drawable));
        }
        recyclerView.addItemDecoration(new SimpleListDividerDecorator(ContextCompat.getDrawable(getContext(), R.drawable.list_divider_journey), true));

        expandableItemManager.attachRecyclerView(recyclerView);
    }

    /**
     * The camera is stored here so that a later save or a rebuilt view starts where the user left
     * it; the location layer is turned off while paused and back on in `onResume`.
     */
    @Override public void onPause() {
        Crashlytics.log("JourneyFragment.onPause() called with: ");
        super.onPause();

        if (googleMap != null) {
            savedCamera = googleMap.getCameraPosition();

            if (CustomApplication.hasLocationPermission) {
                googleMap.setMyLocationEnabled(false);
            }
        }
    }

    /**
     * The toolbar and title are set only while this fragment is the activity's current one; the
     * location layer is re-enabled either way when permission exists.
     */
    @Override public void onResume() {
        Crashlytics.log("JourneyFragment.onResume() called with: ");
        super.onResume();

        if (activityListener != null && activityListener.isCurrentFragment(this)) {
            activityListener.setupToolbar(toolbar, R.id.nav_map);

            ActionBar actionBar = activityListener.getAppBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle(title);
                actionBar.setSubtitle(getString(R.string.journey_subtitle));
            }

            Crashlytics.setString("last_UI_action", "journey_fragment_station");
            Crashlytics.log("Journey fragment for station: " + mainStation.getId() + " with entry count: " + entries.size());
        }

        if (googleMap != null && CustomApplication.hasLocationPermission) {
            googleMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Builds a title from the entry's category and title, e.g. a TYPE_BUS entry titled "5A" gives
     * "<bus prefix> 5A <suffix>". TYPE_TRAIN and TYPE_METRO share a form, and any other category
     * returns "".
     */
    private String getTitle(BaseArrivalEntry arrivalEntry) {
        Crashlytics.log("JourneyFragment.getTitle() called with: entry = [" + arrivalEntry + "]");
        String s = "";

        switch (arrivalEntry.category) {
            case TYPE_BUS:
                s = getString(R.string.journey_title_bus_prefix) + " " + arrivalEntry.title + " " + getString(R.string.journey_title_suffix);
                break;
            case TYPE_TRAIN:
            case TYPE_METRO:
                s = arrivalEntry.title + " " + getString(R.string.train) + " " + getString(R.string.journey_title_suffix);
                break;
            case TYPE_OTHER_TRAIN:
                s = arrivalEntry.title + " " + getContext().getString(R.string.journey_title_other_train_suffix);
                break;
            default:
                break;
        }

        return s;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        Crashlytics.log("JourneyFragment.onSaveInstanceState() called with: outState = [" + outState + "]");
        super.onSaveInstanceState(outState);

        if (slidingPanel != null) {
            savedPanelState = slidingPanel.getPanelState().ordinal();
        }
        // Stored as an ordinal, so `readFromInstanceState` can index `Arrival.Category.values()`
        // with it.
        savedCategory = selectedCategory.ordinal();
        destinationStation = presenter.selectedStation;
        savedJourneys = new ArrayList<>();
        // A new list each time, so journeys from an earlier save do not pile up.
        savedJourneys.addAll(presenter.journeyStorage.getAllJourneys());

        if (expandableItemManager != null) {
            savedRecyclerViewExpandState = expandableItemManager.getSavedState();
        }

        Bridge.saveInstanceState(this, outState);
    }

    private void readFromInstanceState(Bundle savedInstanceState) {
        Crashlytics.log("JourneyFragment.readFromInstanceState() called with: savedInstanceState = [" + savedInstanceState + "]");
        if (savedCategory >= 0) {
            // For example, a saved 2 selects `values()[2]`; -1 leaves the category from the
            // arguments.
            selectedCategory = Arrival.Category.values()[savedCategory];
        }

        // Rebuilds the storage from the saved journeys so that `mapRetrieved` can redraw them.
        if (savedJourneys != null) {
            List<Journey> journeys = new ArrayList<>();
            for (Parcelable parcelable : savedJourneys) {
                journeys.add((Journey)parcelable);
            }
            journeyStorage = new JourneyStorage(journeys);
        }

        if (slidingPanel != null && savedPanelState >= 0) {
            SlidingUpPanelLayout.PanelState panelState = SlidingUpPanelLayout.PanelState.values()[savedPanelState];
            // DRAGGING is a passing state, so it is not put back; any other saved state replaces
            // the HIDDEN set in `onViewCreated`.
            if (panelState != null && panelState != SlidingUpPanelLayout.PanelState.DRAGGING) {
                slidingPanel.setPanelState(panelState);
            }
        }

        if (expandableItemManager != null && savedRecyclerViewExpandState != null) {
            expandableItemManager.restoreState(savedRecyclerViewExpandState);
        }
    }

    /**
     * Releases everything tied to the view: the bus registration, map listeners and overlays,
     * button listeners, the presenter link, dialogs and the pending snackbar.
     * `super.onDestroyView()` runs last.
     */
    @Override public void onDestroyView() {
        Crashlytics.log("JourneyFragment.onDestroyView() called with: ");
        if (busRegistered) {
            BusProvider.getMainBus().unregister(this);
            busRegistered = false;
        }

        // The map's listeners point at this fragment and are cleared before the reference is
        // dropped; `mapRetrieved` sets them again for a new view.
        if (googleMap != null) {
            googleMap.setOnCameraChangeListener(null);
            googleMap.setOnMapClickListener(null);
            googleMap.setOnMarkerClickListener(null);
            if (CustomApplication.hasLocationPermission) {
                googleMap.setMyLocationEnabled(false);
            }
            googleMap.clear();
            googleMap = null;
        }
        mapFragment = null;

        if (floatingActionMenu != null) {
            floatingActionMenu.setIconToggleAnimatorSet(null);
        }

        if (busFab != null) { busFab.setOnClickListener(null); }
        if (trainFab != null) { trainFab.setOnClickListener(null); }
        if (otherTrainFab != null) { otherTrainFab.setOnClickListener(null); }
        if (dragHandleView != null) { dragHandleView.setOnClickListener(null); }
        if (closePanelButton != null) { closePanelButton.setOnClickListener(null); }
        if (destinationTextView != null) { destinationTextView.setOnClickListener(null); }
        if (mainStationTextView != null) { mainStationTextView.setOnClickListener(null); }

        presenter.detachView();
        // Cleared here and set again in `onViewCreated`, which covers a fragment coming back from
        // the back stack.
        activityListener = null;
        if (loadingDialog != null) { loadingDialog.dismiss(); }
        if (stationLoadingDialog != null) { stationLoadingDialog.dismiss(); }
        if (guidelineSubscription != null && !guidelineSubscription.isUnsubscribed()) {
            guidelineSubscription.unsubscribe();
            guidelineSubscription = null;
        }

        expandableItemManager.setOnGroupExpandListener(null);
        expandableItemManager.setOnGroupCollapseListener(null);
        adapter.setStopClickListener(null);
        adapter = null;

        super.onDestroyView();
    }

    /**
     * The handle steps the panel COLLAPSED → ANCHORED → EXPANDED → ANCHORED; taps while HIDDEN or
     * DRAGGING do nothing.
     */
    public void onPanelDragHandleClicked() {
        Crashlytics.log("JourneyFragment.panelDragHandleClicked() called with: ");
        if (slidingPanel == null) {
            return;
        }

        SlidingUpPanelLayout.PanelState panelState = slidingPanel.getPanelState();
        switch (panelState) {
            case HIDDEN:
                break;
            case COLLAPSED:
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                break;
            case ANCHORED:
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                break;
            case EXPANDED:
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                break;
            case DRAGGING:
                break;
        }
    }

    public void closePanelClicked() {
        Crashlytics.log("JourneyFragment.closePanelClicked() called with: ");
        // Clears the presenter's selected station.
        presenter.selectStation(null);
    }

    /**
     * Clears the destination before the category changes, keeps the new category here so it is
     * saved, then has the presenter select it and closes the button menu with animation.
     */
    private void setCategory(Arrival.Category category) {
        Crashlytics.log("JourneyFragment.setCategory() called with: category = [" + category + "]");
        presenter.selectStation(null);
        selectedCategory = category;
        presenter.selectCategory(category);
        if (floatingActionMenu != null) {
            floatingActionMenu.close(true);
        }
    }

    /**
     * Builds the menu icon's toggle animation: it shrinks from 1.0 to 0.2 in 50 ms, then grows
     * back to 1.0 in 150 ms with an overshoot tension of 2.
     */
    private void createCustomAnimation() {
        Crashlytics.log("JourneyFragment.createCustomAnimation() called with: ");
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(floatingActionMenu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(floatingActionMenu.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(floatingActionMenu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(floatingActionMenu.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        // The image is swapped when the grow phase starts, while the icon is at its smallest; the
        // menu shows the close icon when open and the category icon otherwise.
        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationStart(Animator animation) {
                if (floatingActionMenu != null && floatingActionMenu.getMenuIconView() != null) {
                    floatingActionMenu.getMenuIconView().setImageResource(floatingActionMenu.isOpened() ? R.drawable.ic_action_close : getSelectedFilterIcon());
                }
            }
        });

        set.play(scaleOutX).with(scaleOutY);
        // `after(scaleOutX)` makes the grow pair start only when the shrink pair ends.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        set.setInterpolator(new OvershootInterpolator(2));

        floatingActionMenu.setIconToggleAnimatorSet(set);
    }

    /**
     * The icon comes from the presenter's category, while the label comes from the argument;
     * `mapRetrieved` sets `presenter.selectedCategory` first so the two agree.
     */
    public void setSelectedCategory(Arrival.Category category) {
        Crashlytics.log("JourneyFragment.setSelectedCategory() called with: category = [" + category + "]");
        if (floatingActionMenu != null) {
            floatingActionMenu.getMenuIconView().setImageResource(getSelectedFilterIcon());
            floatingActionMenu.setMenuButtonLabelText(getCategoryName(category));
        }
    }

    /**
     * Trains, other trains and buses have labels; any other category, such as metro, gets an empty
     * string.
     */
    private String getCategoryName(Arrival.Category category) {
        Crashlytics.log("JourneyFragment.getCategoryName() called with: category = [" + category + "]");
        switch (category) {
            case TYPE_TRAIN:
                return getString(R.string.category_trains);
            case TYPE_OTHER_TRAIN:
                return getString(R.string.category_other_trains);
            case TYPE_BUS:
                return getString(R.string.category_bus);
            default:
                return "";
        }
    }

    /**
     * Shows a progress bar with a maximum of `journeyCount`; `processing` is only logged. Each
     * `updateLoadingMessage` call advances it by one, so 8 journeys fill it after 8 calls.
     */
    public void showLoading(boolean processing, int journeyCount) {
        Crashlytics.log("JourneyFragment.showLoading() called with: value = [" + processing + "], count = [" + journeyCount + "]");
        loadingDialog = new MaterialDialog.Builder(getContext())
                .title(R.string.journeys_loading_title)
                .content(R.string.journeys_loading_content)
                .progress(false, journeyCount, true)
                .show();
    }

    public void updateLoadingMessage() {
        Crashlytics.log("JourneyFragment.updateLoadingMessage() called with: ");
        // Progress is skipped when the dialog was never created or was cancelled.
        if (loadingDialog != null && !loadingDialog.isCancelled()) {
            loadingDialog.incrementProgress(1);
        }
    }

    /**
     * An empty list means nothing could be loaded and shows the failure dialog. Otherwise each
     * category button without data is removed, e.g. [TYPE_TRAIN] removes the bus and other-train
     * buttons.
     */
    public void setAvailableCategories(ArrayList<Arrival.Category> availableCategories) {
        Crashlytics.log("JourneyFragment.setAvailableCategories() called with: categories = [" + availableCategories + "]");
        if (availableCategories.size() == 0) {
            showLoadFailedDialog();
            return;
        }

        if (!availableCategories.contains(Arrival.Category.TYPE_BUS)) {
            floatingActionMenu.removeMenuButton(busFab);
        }
        if (!availableCategories.contains(Arrival.Category.TYPE_OTHER_TRAIN)) {
            floatingActionMenu.removeMenuButton(otherTrainFab);
        }
        if (!availableCategories.contains(Arrival.Category.TYPE_TRAIN)) {
            floatingActionMenu.removeMenuButton(trainFab);
        }
    }

    /**
     * Uses the same categories as getCategoryName, but reads the presenter's category. Any other
     * category falls back to a default icon.
     */
    private int getSelectedFilterIcon() {
        Crashlytics.log("JourneyFragment.getSelectedFilterIcon() called with: ");
        switch (presenter.selectedCategory) {
            case TYPE_TRAIN:
                return R.drawable.ic_train;
            case TYPE_OTHER_TRAIN:
                return R.drawable.ic_regional_train;
            case TYPE_BUS:
                return R.drawable.ic_bus;
            default:
                return R.drawable.ic_filter;
        }
    }

    /**
     * True only while the activity reports this fragment as the current one.
     */
    public boolean isShown() {
        Crashlytics.log("JourneyFragment.isShown() called with: ");
        return activityListener != null && activityListener.isCurrentFragment(this);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Crashlytics.log("JourneyFragment.onCreateOptionsMenu() called with: menu = [" + menu + "], inflater = [" + inflater + "]");
        // The menu is inflated only while this fragment is current.
        if (isShown()) {
            inflater.inflate(R.menu.menu_journey, menu);

            if (activityListener != null) {
                activityListener.setupSearchMenu(menu, title, R.id.nav_map);
            }
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        Crashlytics.log("JourneyFragment.onOptionsItemSelected() called with: item = [" + item + "]");
        // Up in the action bar behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        } else{
            return super.onOptionsItemSelected(item);
        }
    }

    @Override public void onGroupCollapse(int groupPosition, boolean fromUser, Object payload) {
        Crashlytics.log("JourneyFragment.onGroupCollapse() called with: groupPosition = [" + groupPosition + "], fromUser = [" + fromUser + "]");
    }

    @Override public void onGroupExpand(int groupPosition, boolean fromUser, Object payload) {
        Crashlytics.log("JourneyFragment.onGroupExpand() called with: groupPosition = [" + groupPosition + "], fromUser = [" + fromUser + "]");
        // Only expansions made by the user scroll the list; expansions made from code leave the
        // position alone.
        if (fromUser) {
            adjustScrollPositionOnGroupExpanded(groupPosition);
        }
    }

    /**
     * Scrolls so the expanded group and its children fit where possible: each child is one stop
     * row high, with margins of 16 dp above and below, e.g. 32 px at density 2.0.
     */
    private void adjustScrollPositionOnGroupExpanded(int groupPosition) {
        Crashlytics.log("JourneyFragment.adjustScrollPositionOnGroupExpanded() called with: groupPosition = [" + groupPosition + "]");
        int childItemHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.journey_stop_row_height);
        int topMargin = (int)(16 * getActivity().getResources().getDisplayMetrics().density);
        int bottomMargin = topMargin;

        expandableItemManager.scrollToGroup(groupPosition, childItemHeight, topMargin, bottomMargin);
    }

    private boolean supportsViewElevation() {
        Crashlytics.log("JourneyFragment.supportsViewElevation() called with: ");
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * Returns null while the map is not ready or after the view is destroyed, so callers get no
     * `Polyline` then.
     */
    public Polyline addLine(PolylineOptions polylineOptions) {
        Crashlytics.log("JourneyFragment.addLine() called with: options = [" + polylineOptions + "]");
        return googleMap != null ? googleMap.addPolyline(polylineOptions) : null;
    }

    /**
     * Counts ANCHORED and EXPANDED as open; COLLAPSED, HIDDEN and DRAGGING are not.
     */
    public boolean isPanelOpen() {
        Crashlytics.log("JourneyFragment.isPanelOpen() called with: ");
        return slidingPanel != null &&
                (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED ||
                        slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    public void deselectDestination() {
        Crashlytics.log("JourneyFragment.deselectDestination() called with: ");
        presenter.selectStation(null);
    }

    /**
     * Closes the progress dialog and then shows either the failure dialog for an empty result or
     * the guideline snackbar.
     */
    public void updateFinished(boolean isEmpty) {
        Crashlytics.log("JourneyFragment.updateFinished() called with: isEmpty = [" + isEmpty + "]");
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                // Dismissing a dialog whose window is no longer attached to the window manager
                // throws `IllegalArgumentException`, which is ignored here.
                loadingDialog.dismiss();
            } catch (IllegalArgumentException ignored) {}
        }

        if (isEmpty) {
            showLoadFailedDialog();
        } else {
            showGuidelineSnackbar();
        }
    }

    /**
     * Shows a hint once the list has loaded, until the user has dismissed it twice. It waits 1.5 s
     * on the main thread, then checks again that the fragment still has an activity.
     */
    private void showGuidelineSnackbar() {
        Crashlytics.log("JourneyFragment.showGuidelineSnackbar() called with: ");
        if (getActivity() == null || Preferences.getInstance(getActivity()).getJourneyGuidelineDismissCount() >= 2) {
            return;
        }

        guidelineSubscription = Observable.just(0)
                .delay(1500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    if (getActivity() == null) {
                        return;
                    }

                    final Snackbar snackbar = Snackbar.make(floatingActionMenu, R.string.journey_guideline, Snackbar.LENGTH_LONG)
                            .setActionTextColor(getActivity().getResources().getColor(R.color.snackbar_action));
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(getActivity().getResources().getColor(R.color.snackbar_background));
                    TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    // A tap on the snackbar counts one dismissal and closes it; marker clicks also
                    // count toward the limit of 2.
                    snackbarView.setOnClickListener(v -> {
                        snackbarView.setOnClickListener(null); // Do not accept multiple clicks

                        if (getActivity() != null) {
                            Preferences.getInstance(getActivity()).incrementJourneyGuidelineDismissCount();
                        }

                        if (snackbar != null) {
                            snackbar.dismiss();
                        }
                    });
                    snackbar.show();
                }, Crashlytics::logException);
    }

    /**
     * Returns when the fragment has no context. The message follows the entry count: exactly one
     * entry gets the singular text, and any other count gets the plural.
     */
    public void showLoadFailedDialog() {
        Crashlytics.log("JourneyFragment.showLoadFailedDialog() called with: ");
        Context context = getContext();
        if (context == null) {
            return;
        }

        // Make sure dialog is only shown once
        if (!loadFailedDialogShown) {
            String content = entries.size() == 1
                    ? getString(R.string.journeys_load_failed_one)
                    : getString(R.string.journeys_load_failed_many);

            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.journeys_load_failed_title)
                    .setMessage(content)
                    .setPositiveButton(R.string.ok, (dialog1, which) -> {
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                            dialog1.cancel();
                            loadFailedDialogShown = false;
                        }
                    })
                    .create();
            dialog.show();
        }

        // Set after the check whether or not a dialog was just shown, so later calls do nothing
        // until OK clears it.
        loadFailedDialogShown = true;
    }

    /**
     * Same null rule as `addLine`; `simpleStation` is only logged.
     */
    public Marker addMarker(MarkerOptions markerOptions, SimpleStation simpleStation) {
        Crashlytics.log("JourneyFragment.addMarker() called with: markerOptions = [" + markerOptions + "], simpleStation = [" + simpleStation + "]");
        return googleMap != null ? googleMap.addMarker(markerOptions) : null;
    }

    /**
     * Remembers the camera before moving, fills both station names, anchors the panel and animates
     * to the destination. Does nothing while the map is unset.
     */
    public void destinationSelected(SimpleStation destinationStation) {
        Crashlytics.log("JourneyFragment.destinationSelected() called with: destinationStation = [" + destinationStation + "]");
        if (googleMap == null) {
            return;
        }

        destinationCameraPosition = googleMap.getCameraPosition();
        mainStationTextView.setText(mainStation.getName());
        destinationTextView.setText(destinationStation.name);
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(destinationStation.latitude, destinationStation.longitude)));
    }

    private void openMainStation() {
        Crashlytics.log("JourneyFragment.openMainStation() called with: ");
        openStation(mainStation);
    }

    /**
     * Passes the station to the activity, then closes any station-loading dialog opened by
     * `showStationLoading`.
     */
    public void openStation(Station station) {
        Crashlytics.log("JourneyFragment.openStation() called with: station = [" + station + "]");
        if (activityListener != null) {
            activityListener.showStation(station);
        }

        if (stationLoadingDialog != null) {
            stationLoadingDialog.dismiss();
        }
    }

    private void openDestinationStation() {
        Crashlytics.log("JourneyFragment.openDestinationStation() called with: ");
        if (activityListener != null) {
            // Asks the presenter for the destination station; nothing is asked when no activity
            // listener is set.
            presenter.refreshStation();
        }
    }

    public void showStationNotFoundAlert() {
        Crashlytics.log("JourneyFragment.showStationNotFoundAlert() called with: ");
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.station_not_found_title)
                .setMessage(R.string.station_not_found_description)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Touches outside do not close this dialog; `openStation` closes it.
     */
    public void showStationLoading() {
        Crashlytics.log("JourneyFragment.showStationLoading() called with: ");
        stationLoadingDialog = new MaterialDialog.Builder(getContext())
                .title(R.string.station_loading_title)
                .content(R.string.station_loading_content)
                .canceledOnTouchOutside(false)
                .show();
    }

    public void destinationStationDeselected() {
        Crashlytics.log("JourneyFragment.destinationStationDeselected() called with: ");
        // Animates back to the camera from before the destination was chosen, when there is one
        // and the map still exists.
        if (destinationCameraPosition != null && googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(destinationCameraPosition));
        }

        // Clear texts and hide the panel
        mainStationTextView.setText("");
        destinationTextView.setText("");
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    /**
     * Posts to the UI thread, so it can be called from other threads; the map and bounds are
     * checked inside the posted task, and the bounds get 40 px of padding.
     */
    public void setMapBounds(LatLngBounds bounds) {
        Crashlytics.log("JourneyFragment.setMapBounds() called with: bounds = [" + bounds + "]");
        getActivity().runOnUiThread(() -> {
            if (googleMap != null && bounds != null) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 40));
            }
        });
    }

    /**
     * Replaces the data provider and collapses every group, so no group from the earlier items
     * stays open.
     */
    public void setAdapterItems(List<JourneyAdapterModel> journeyAdapterModels) {
        Crashlytics.log("JourneyFragment.setAdapterItems() called with: journeys = [" + journeyAdapterModels + "]");
        dataProvider = new JourneyExpandableDataProvider(journeyAdapterModels);
        adapter.setDataProvider(dataProvider);
        expandableItemManager.collapseAll();
    }

    private void openStationFromStop(JourneyStop stop) {
        Crashlytics.log("JourneyFragment.openStationFromStop() called with: stop = [" + stop + "]");
        // Looks up the stop's station through the presenter.
        presenter.searchStation(stop.station);
    }

    @Override public void onCameraChange(CameraPosition cameraPosition) {
        Crashlytics.log("JourneyFragment.onCameraChange() called with: cameraPosition = [" + cameraPosition + "]");
        // Each camera move reports its zoom to the presenter.
        presenter.onZoomChanged(cameraPosition.zoom);
    }

    @Override public void onMapClick(LatLng location) {
        Crashlytics.log("JourneyFragment.onMapClick() called with: latLng = [" + location + "]");
        presenter.onMapClick(location);
    }

    /**
     * Passes the click to the presenter, counts it as a guideline dismissal and cancels any
     * snackbar still waiting. Returning true consumes the click, so the map's default marker
     * behaviour does not run.
     */
    @Override public boolean onMarkerClick(Marker marker) {
        Crashlytics.log("JourneyFragment.onMarkerClick() called with: marker = [" + marker + "]");
        presenter.onMarkerClick(marker);

        Preferences.getInstance(getActivity()).incrementJourneyGuidelineDismissCount();
        if (guidelineSubscription != null && !guidelineSubscription.isUnsubscribed()) {
            guidelineSubscription.unsubscribe();
        }

        return true;
    }
}
