/*
 * Drives a map of the journeys that pass one station. Arrival entries are bucketed by category,
 * and the chosen category's journey references are fetched as journey details through an Rx
 * stream. Results are cached in journeyStorage and fed to a JourneyGrouper, whose groups and
 * stations become polylines and markers. Zoom changes rescale the line offsets and hide the name
 * markers. Tapping a marker or a point near a line selects a destination, trims each journey to
 * the stops in between, and fills the list and the map bounds. setArrivalEntries must run before
 * selectCategory, which reads its buckets.
 */
package com.zenrorel.transport_dk.journey;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.ui.IconGenerator;
import com.zenrorel.transport_dk.R;
import com.zenrorel.transport_dk.arrival.models.Arrival;
import com.zenrorel.transport_dk.arrival.models.BaseArrivalEntry;
import com.zenrorel.transport_dk.journey.models.Journey;
import com.zenrorel.transport_dk.journey.models.JourneyAdapterModel;
import com.zenrorel.transport_dk.journey.models.JourneyStop;
import com.zenrorel.transport_dk.journey.models.SimpleStation;
import com.zenrorel.transport_dk.journey.utilities.JourneyGrouper;
import com.zenrorel.transport_dk.journey.utilities.JourneyHelper;
import com.zenrorel.transport_dk.journey.utilities.JourneyLineMaker;
import com.zenrorel.transport_dk.journey.utilities.JourneyStorage;
import com.zenrorel.transport_dk.models.StationRepository;
import com.zenrorel.transport_dk.models.StopLocation;
import com.zenrorel.transport_dk.models.realm.Station;
import com.zenrorel.transport_dk.service.JourneyDetailsRequest;
import com.zenrorel.transport_dk.service.RejseApi;
import com.zenrorel.transport_dk.service.VolleyClient;
import com.zenrorel.transport_dk.utils.BasePresenter;
import com.zenrorel.transport_dk.utils.Utilities;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The view is reached through getView(), which can be null once detached, so nearly every call
 * into it is guarded and a missing view turns the call into a no-op.
 */
public class JourneyPresenter extends BasePresenter<JourneyFragment> {

    // Keep track of selected station.
    public SimpleStation selectedStation = null;
    /**
     * A call of selectCategory(UNDEFINED) while this is still UNDEFINED returns at the equality
     * check, so no fallback category is chosen.
     */
    public Arrival.Category selectedCategory = Arrival.Category.UNDEFINED;
    /**
     * This station's location anchors the journey trimming, the nearest-stop lookups and the
     * grouping.
     */
    private Station station;

    /**
     * These three icons are the stop drawables scaled to half size. They are swapped on the stop
     * markers to show the plain, selected and current states.
     */
    private BitmapDescriptor selectedStopIcon;
    private BitmapDescriptor stopIcon;
    private BitmapDescriptor currentStopIcon;

    /**
     * Both subscriptions are kept so detachView can cancel them, and so a new station search can
     * cancel the previous one.
     */
    private Subscription journeySubscription;
    private Subscription stationSearchSubscription;

    /**
     * lineScale is derived from zoomLevel by updateScale. It sets how far apart parallel lines
     * through the same stop are drawn.
     */
    private double lineScale;
    private float zoomLevel = 14.5f;
    /**
     * -1 can never equal a computed scale (the minimum is 5), so the first non-forced updateLines
     * call always redraws.
     */
    private double lastLineScale = -1;
    /**
     * This mirrors the visibility of the name markers in zoomMarkers, so onZoomChanged only
     * toggles them when the threshold is crossed.
     */
    private boolean stationsVisible = true;

    /**
     * This is replaced by the grouper's station list on each refreshGroups call.
     */
    private List<SimpleStation> stations = new ArrayList<>();

    private List<Polyline> polylines = new ArrayList<>();
    private List<Marker> stationMarkers = new ArrayList<>();
    /**
     * Maps a marker id to its station. Both the stop marker and the name marker of a station are
     * registered, so a click on either resolves to the same station.
     */
    private HashMap<String, SimpleStation> markerStations = new HashMap<>();
    /**
     * Holds only the stop markers, keyed by station hashKey, for icon swaps. clearMarkers does not
     * reset it; drawStations overwrites entries with the same key.
     */
    private HashMap<Integer, Marker> stationMarkerById = new HashMap<>();

    // Markers added to map with title.
    private List<Marker> zoomMarkers = new ArrayList<>();

    /**
     * Replaced with a fresh grouper on every reload, so groups from the previous category are
     * dropped.
     */
    public JourneyGrouper grouper;
    /**
     * Caches journeys per category across reloads, so a category loaded once is served from here
     * again.
     */
    public JourneyStorage journeyStorage = new JourneyStorage();

    private List<BaseArrivalEntry> arrivalEntries = new ArrayList<>();
    private HashMap<Arrival.Category, List<BaseArrivalEntry>> entriesByCategory = new HashMap<>();

    public JourneyPresenter(Station station) {
        this.station = station;
        this.grouper = new JourneyGrouper(station);
    }

    /**
     * Buckets entries by category and skips metro. For example, two bus entries and one train
     * entry give {BUS: 2 entries, TRAIN: 1}. The view is offered only the categories that have
     * entries.
     */
    public void setArrivalEntries(List<BaseArrivalEntry> entries) {
        arrivalEntries = entries;

        entriesByCategory = new HashMap<>();

        for (BaseArrivalEntry entry : entries) {
            if (entry.category == Arrival.Category.TYPE_METRO) {
                continue;
            }

            if (!entriesByCategory.containsKey(entry.category)) {
                entriesByCategory.put(entry.category, new ArrayList<BaseArrivalEntry>());
            }

            entriesByCategory.get(entry.category).add(entry);
        }

        if (getView() != null) {
            getView().setAvailableCategories(new ArrayList<Arrival.Category>(entriesByCategory.keySet()));
        }
    }

    /**
     * Chooses the category to show and restarts the journey load. A repeated selection of the
     * current category does nothing.
     */
    public void selectCategory(Arrival.Category category) {
        if (category == selectedCategory) {
            return;
        }

        // If the category is undefined or not in the list of categories, select a suitable alternative.
        if (category == Arrival.Category.UNDEFINED || !entriesByCategory.containsKey(category)) {
            // Fallback order is train, then bus, then other train. For example, UNDEFINED with
            // buckets {BUS, OTHER_TRAIN} selects BUS.
            if (entriesByCategory.containsKey(Arrival.Category.TYPE_TRAIN)) {
                category = Arrival.Category.TYPE_TRAIN;
            } else if (entriesByCategory.containsKey(Arrival.Category.TYPE_BUS)) {
                category = Arrival.Category.TYPE_BUS;
            } else if (entriesByCategory.containsKey(Arrival.Category.TYPE_OTHER_TRAIN)) {
                category = Arrival.Category.TYPE_OTHER_TRAIN;
            } else {
                // With none of the three buckets present, the empty-state dialog is shown and
                // selectedCategory keeps its old value.
                showEmptyState();
                return;
            }
        }

        selectedCategory = category;

        // Clear journeys and restart journey fetch.
        reloadJourneys();

        // The view is told the selected category only after the reload has started, so this runs
        // even when the category came from the fallback.
        if (getView() != null) {
            getView().setSelectedCategory(selectedCategory);
        }
    }

    /**
     * Resets the grouper and removes all lines and markers before fetching, so nothing of the
     * previous category stays on the map.
     */
    private void reloadJourneys() {
        if (getView() == null) {
            return;
        }

        grouper = new JourneyGrouper(station);

        clearPolylines();
        clearMarkers();

        fetchJourneys();
    }

    private void fetchJourneys() {
        // A load still running for the previous category goes on filling that category's journeys,
        // but only a load of the category still selected shows them when it completes.
        final Arrival.Category category = selectedCategory;
        // The stream is subscribed on the io scheduler and observed on the main thread. The
        // subscription is kept so detachView can cancel it.
        journeySubscription = createJourneyObservable()
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Journey>() {
                    @Override
                    public void onStart() {
                        // Requesting one item at a time, with one more per onNext, makes the
                        // stream deliver journeys singly while onBackpressureBuffer holds the
                        // rest.
                        request(1);
                    }

                    @Override
                    public void onCompleted() {
                        if (category == selectedCategory) {
                            showJourneys();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure shows a toast and is logged. showJourneys is not called, so
                        // the map keeps whatever was drawn.
                        if (getView() != null) {
                            Toast.makeText(getView().getContext(), R.string.FailedLoadingJourneys, Toast.LENGTH_LONG).show();
                        }
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Journey journey) {
                        // Journeys without start stops are not stored.
                        if (journey.startStops.size() > 0) {
                            journeyStorage.addJourney(journey);
                        }
                        request(1);
                    }
                });
    }

    /**
     * Posts the redraw to the UI thread. It hands the grouper every cached journey of the selected
     * category, not only those emitted by this load.
     */
    private void showJourneys() {
        if (getView() != null) {
            getView().getActivity().runOnUiThread(() -> {
                grouper.addJourneys(journeyStorage.getJourneys(selectedCategory));

                updateMap();
                if (selectedStation != null) {
                    // Reapplies the current selection so the list and bounds reflect the newly
                    // grouped journeys.
                    selectStation(selectedStation);
                }
                if (getView() != null) {
                    getView().updateFinished(grouper.journeys.size() == 0);

                    // Other-train journeys get the map fitted to all their remaining stops.
                    // computeBounds yields null when no journey has any.
                    if (selectedCategory == Arrival.Category.TYPE_OTHER_TRAIN) {
                        LatLngBounds bounds = computeBounds();
                        getView().setMapBounds(bounds);
                    }
                }
            });
        }
    }

    /**
     * setStopsFrom changes each journey's remainingStops in place. Whichever of this method and
     * collectStationJourneys ran last decides what remainingStops holds.
     */
    private List<Journey> collectJourneys() {
        List<Journey> journeys = new ArrayList<>();

        for (JourneyGrouper.JourneyGroup group : journeyGroups) {
            for (Journey journey : group.journeys) {
                journey.setStopsFrom(station.getLocation());

                if (journey.remainingStops.size() > 0) {
                    journeys.add(journey);
                }
            }
        }

        return journeys;
    }

    /**
     * Returns null when nothing was included, because LatLngBounds.Builder.build throws when no
     * points have been added.
     */
    private LatLngBounds computeBounds() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        List<Journey> journeys = collectJourneys();

        boolean atLeastOneStopInJourney = false;

        for (Journey journey : journeys) {
            for (JourneyStop stop : journey.remainingStops) {
                builder.include(new LatLng(stop.station.latitude, stop.station.longitude));
                atLeastOneStopInJourney = true;
            }
        }

        if (!atLeastOneStopInJourney) {
            return null;
        }

        return builder.build();
    }

    /**
     * Builds the stream of journeys for selectedCategory. It is either the cached list, or one
     * Volley request per journey reference whose callbacks emit into the subscriber.
     */
    private Observable<Journey> createJourneyObservable() {

        // If the requested category has been cached (meaning that it already had been loaded), use the cached list.
        if (journeyStorage.hasCategory(selectedCategory)) {
            return Observable.from(journeyStorage.getJourneys(selectedCategory));
        }

        // A missing bucket means the category has no arrival entries.
        List<BaseArrivalEntry> categoryEntries = entriesByCategory.get(selectedCategory);

        if (categoryEntries == null) {
            showEmptyState();
            return Observable.empty();
        }

        // Collect journey references of the first arrival each way of the category's lines.
        List<String> allJourneyReferences = new ArrayList<>();

        // Every arrival of every entry contributes its reference, duplicates included.
        for (BaseArrivalEntry entry : categoryEntries) {
            List<Arrival> arrivals = entry.getAllArrivals();

            for (Arrival arrival : arrivals) {
                allJourneyReferences.add(arrival.journeyRef);
            }
        }

        // Select arrivals within the next 60 minutes, narrowing the time window while there are more than 40.
        List<Arrival> nearbyArrivals = findArrivals(categoryEntries, 60);

        // Add journey references for upcoming arrivals not collected above.
        for (Arrival arrival : nearbyArrivals) {
            // contains scans the list, so each upcoming arrival costs a linear check. References
            // already present are skipped.
            if (!allJourneyReferences.contains(arrival.journeyRef)) allJourneyReferences.add(arrival.journeyRef);
        }

        if (getView() != null) {
            // The loading indicator is given the number of requests that will be sent.
            getView().showLoading(true, allJourneyReferences.size());
        }

        // Create a journey observable.
        return Observable.create(subscriber -> {
            // Use an array of size one to make it effectively final.
            int[] done = {0};

            // The counter is shared by all callbacks of this subscription. Completion fires when
            // it reaches the number of references.
            for (String journeyRef : allJourneyReferences) {
                JourneyDetailsRequest request = new JourneyDetailsRequest(journeyRef, journey -> {
                    // Discard journey and showing of journeys if the subscriber has been closed.
                    if (subscriber.isUnsubscribed()) {
                        return;
                    }

                    // Successes and failures are both counted, so the stream completes only once
                    // every reference has answered.
                    done[0]++;

                    if (getView() != null) {
                        getView().updateLoadingMessage();
                    }

                    // A null journey or one without start stops still counts toward completion,
                    // but is neither cached nor emitted.
                    if (journey != null && journey.startStops != null && journey.startStops.size() != 0) {
                        // Add journey to cache.
                        journeyStorage.addJourney(journey);

                        // Emit journey.
                        subscriber.onNext(journey);
                    }

                    // If all requests have been completed, complete the observable.
                    if (done[0] == allJourneyReferences.size()) {
                        subscriber.onCompleted();
                    }
                }, error -> {
                    if (subscriber.isUnsubscribed()) {
                        return;
                    }

                    // Errors are counted and otherwise dropped; they never reach the subscriber's
                    // onError.
                    done[0]++;

                    if (getView() != null) {
                        getView().updateLoadingMessage();
                    }

                    // If all requests have been completed, complete the observable.
                    if (done[0] == allJourneyReferences.size()) {
                        subscriber.onCompleted();
                    }
                });
                // Requests are queued here when the stream is subscribed, not when it is created.
                VolleyClient.addRequest(request);
            }
        });
    }

    /**
     * Shows the load-failed dialog, used whenever a category has nothing to load.
     */
    private void showEmptyState() {
        if (getView() != null) {
            getView().showLoadFailedDialog();
        }
    }

    /**
     * Collects upcoming arrivals due within maxMinutes and shrinks the window by 10 minutes while
     * more than 40 remain. For example, 55 arrivals under 60 retry at 50, then 40; the search
     * stops at 10 minutes regardless of the count. Each retry rescans every entry.
     */
    private List<Arrival> findArrivals(List<BaseArrivalEntry> entries, int maxMinutes) {
        List<Arrival> arrivals = new ArrayList<>();

        for (BaseArrivalEntry entry : entries) {
            List<Arrival> entryArrivals = entry.getUpcomingArrivals();

            for (Arrival arrival : entryArrivals) {
                if (Utilities.minutesFromNow(arrival.time) < maxMinutes) {
                    arrivals.add(arrival);
                }
            }
        }

        if (arrivals.size() > 40 && maxMinutes > 10) {
            return findArrivals(entries, maxMinutes - 10);
        } else {
            return arrivals;
        }
    }

    /**
     * Scales the stop drawable to half its width and height, for example 64×64 to 32×32, and wraps
     * it as a marker descriptor. A NullPointerException from the factory is swallowed, so the
     * previously stored icon is returned.
     */
    private BitmapDescriptor getStopIcon() {
        if (stopIcon == null || getView() != null) {
            Bitmap bitmap = ((BitmapDrawable) getView().getContext().getResources().getDrawable(R.drawable.map_marker_stop)).getBitmap();
            Bitmap resized = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);

            try {
                stopIcon = BitmapDescriptorFactory.fromBitmap(resized);
            } catch (NullPointerException ignored) {
            }
        }

        return stopIcon;
    }

    /**
     * Same scaling as getStopIcon, with the selected-stop drawable and without the exception
     * guard.
     */
    private BitmapDescriptor getSelectedStopIcon() {
        if (selectedStopIcon == null || getView() != null) {
            Bitmap bitmap = ((BitmapDrawable) getView().getContext().getResources().getDrawable(R.drawable.map_marker_stop_selected)).getBitmap();
            Bitmap resized = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);

            selectedStopIcon = BitmapDescriptorFactory.fromBitmap(resized);
        }

        return selectedStopIcon;
    }

    /**
     * Same scaling again, with the drawable for the stop nearest this station.
     */
    private BitmapDescriptor getCurrentStopIcon() {
        if (currentStopIcon == null || getView() != null) {
            Bitmap bitmap = ((BitmapDrawable) getView().getContext().getResources().getDrawable(R.drawable.map_marker_stop_current)).getBitmap();
            Bitmap resized = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);

            currentStopIcon = BitmapDescriptorFactory.fromBitmap(resized);
        }

        return currentStopIcon;
    }

    /**
     * These are filled by refreshGroups from the grouper and JourneyLineMaker, and drawLines reads
     * them.
     */
    private List<JourneyGrouper.JourneyGroup> journeyGroups = new ArrayList<>();
    private List<JourneyLineMaker.LineContainer> lineContainers = new ArrayList<>();

    /**
     * Groups and lines are refreshed before the stations are redrawn.
     */
    public void updateMap() {
        refreshGroups();
        drawStations();
    }

    /**
     * The lines depend on selectedStation, so the JourneyLineMaker is rebuilt here whenever the
     * selection changes. The redraw is forced.
     */
    private void refreshGroups() {
        journeyGroups = grouper.groups;
        stations = grouper.stations;

        lineContainers = new JourneyLineMaker(journeyGroups, station, selectedStation).lines;

        updateLines(true);
    }

    /**
     * Recomputes the scale and redraws only when forced or when the scale changed since the last
     * draw.
     */
    private void updateLines(boolean force) {
        if (getView() == null) {
            return;
        }

        updateScale();

        if (force || lastLineScale != lineScale) {
            drawLines();
        }

        lastLineScale = lineScale;
    }

    /**
     * Each line container becomes one polyline. Its points are the stops' coordinates shifted by
     * per-point offsets times the scale, which separates lines that share a stop.
     */
    private void drawLines() {
        clearPolylines();

        LatLngBounds.Builder bbox = LatLngBounds.builder();

        // For example, at zoom 17 or above lineScale is 5, so one unit of offset is about 0.000057
        // degrees. Each zoom level further out doubles it, which keeps the on-screen spacing
        // roughly constant.
        double scale = lineScale * 0.00001140797;

        for (JourneyLineMaker.LineContainer container : lineContainers) {
            PolylineOptions options = new PolylineOptions();

            options.color(container.color);
            options.width(10);

            for (JourneyLineMaker.LinePoint item : container.points) {
                // point.x shifts latitude and point.y shifts longitude.
                LatLng latLng = new LatLng(item.stop.station.latitude + item.point.x * scale, item.stop.station.longitude + item.point.y * scale);

                options.add(latLng);
                bbox.include(latLng);
            }

            // The view is not null-checked here; drawLines runs only from updateLines, which
            // returns early without a view.
            Polyline polyline = getView().addLine(options);

            polylines.add(polyline);
        }
    }

    /**
     * Rebuilds two markers per station: a stop icon, and a name label whose visibility follows the
     * zoom state. The selected icon is reapplied last, because the new markers start with plain
     * icons.
     */
    public void drawStations() {
        if (getView() == null) {
            return;
        }

        clearMarkers();

        IconGenerator iconGenerator = Utilities.createIconGenerator(getView().getContext(), false);
        IconGenerator terminusIconGenerator = Utilities.createIconGenerator(getView().getContext(), true);

        // The station nearest this station's location gets the current-stop icon.
        SimpleStation current = Utilities.nearestStation(stations, station.getLocation());

        for (SimpleStation s : stations) {
            // A marker with a stop icon.
            Marker stopMarker = addStationMarker(new MarkerOptions()
                    .position(new LatLng(s.latitude, s.longitude))
                    .anchor(0.5f, 0.5f)
                    .icon(s.equals(current) ? getCurrentStopIcon() : getStopIcon()), s);

            // Only the stop marker is indexed by hashKey, so setStationIcon swaps the icon and
            // never the label.
            if (stopMarker != null) {
                stationMarkerById.put(s.hashKey, stopMarker);
            }

            // A marker at the stop containing the name of the stop.
            Bitmap icon = s.terminus ? terminusIconGenerator.makeIcon(s.name) : iconGenerator.makeIcon(s.name);
            // Terminus labels use their own generator and are rotated 180 degrees.
            Marker textMarker = addStationMarker(new MarkerOptions().position(new LatLng(s.latitude, s.longitude))
                    .rotation(s.terminus ? 180 : 0)
                    .icon(BitmapDescriptorFactory
                            .fromBitmap(icon)), s);

            // New labels start with the current zoom visibility, so a redraw while zoomed out
            // keeps them hidden.
            if (textMarker != null) {
                textMarker.setVisible(stationsVisible);
                zoomMarkers.add(textMarker);
            }
        }

        setStationIcon(selectedStation, getSelectedStopIcon());
    }

    /**
     * Adds a marker through the view and registers it for click lookup and removal. It returns
     * null when the view is gone or refuses the marker.
     */
    private Marker addStationMarker(MarkerOptions markerOptions, SimpleStation s) {
        if (getView() != null) {
            Marker marker = getView().addMarker(markerOptions, s);

            if (marker != null) {
                markerStations.put(marker.getId(), s);
                stationMarkers.add(marker);

                return marker;
            }
        }

        return null;
    }

    /**
     * Removes every polyline from the map and starts a fresh list. Null entries are skipped.
     */
    private void clearPolylines() {
        if (polylines != null) {
            for (Polyline polyline : polylines) {
                if (polyline != null) {
                    polyline.remove();
                }
            }
        }

        polylines = new ArrayList<>();
    }

    /**
     * Removes both kinds of station marker, since stationMarkers holds all of them. It then resets
     * the lookups that point at them.
     */
    private void clearMarkers() {
        for (Marker m : stationMarkers) {
            m.remove();
        }

        stationMarkers = new ArrayList<>();
        zoomMarkers = new ArrayList<>();

        markerStations = new HashMap<>();
    }

    /**
     * Stores the zoom, redraws the lines only when the scale changed and groups exist, and toggles
     * the name labels at a threshold.
     */
    public void onZoomChanged(float zoomLevel) {
        this.zoomLevel = zoomLevel;

        if (journeyGroups.size() > 0) {
            updateScale();
            updateLines(false);
        }

        // Hide markers if zoomed too far out.
        float zoomThreshold = arrivalEntries.size() == 1 ? 13.5f : 15f;

        // The threshold is 13.5 when there is a single arrival entry and 15 otherwise. For
        // example, with three entries, zoom 14.8 hides the labels and 15.0 shows them again.
        if (stationsVisible && zoomLevel < zoomThreshold) {
            setStationsVisible(false);
        } else if (!stationsVisible && zoomLevel >= zoomThreshold) {
            setStationsVisible(true);
        }

        Log.d("TransportDK_debug", "Zoom: " + zoomLevel);
    }

    /**
     * Affects only the name labels; the stop icons stay visible.
     */
    private void setStationsVisible(boolean visible) {
        for (Marker zoomMarker : zoomMarkers) {
            zoomMarker.setVisible(visible);
        }

        stationsVisible = visible;
    }

    /**
     * A marker not registered in markerStations gives null, which deselects the current station.
     */
    public void onMarkerClick(Marker marker) {
        selectStation(markerStations.get(marker.getId()));
    }

    /**
     * Moves the selected icon to the new station and rebuilds the lines for the new selection.
     * With a station selected, it shows that station's journeys in the list and fits the map
     * around them; null deselects.
     */
    public void selectStation(SimpleStation selected) {
        // The old station's icon must be reset before selectedStation is replaced, otherwise it
        // would keep the selected icon.
        setStationIcon(selectedStation, getStopIcon());
        selectedStation = selected;
        setStationIcon(selectedStation, getSelectedStopIcon());

        // refreshGroups runs before the view check, so the groups and line data are refreshed even
        // without a view.
        refreshGroups();

        if (getView() == null) {
            return;
        }

        if (selectedStation != null) {
            getView().destinationSelected(selectedStation);

            // This trims each journey to the stops between this station and the selected one, and
            // drops journeys left with none.
            List<Journey> journeys = collectStationJourneys();

            LatLngBounds bounds = boundsOf(journeys);

            if (bounds != null) {
                // The south edge is pushed down by 1.4 times the bounds' height. For example, a
                // span of 0.01 degrees becomes 0.024, with the stops in the top 42 percent of the
                // view.
                double latTranslation = (bounds.northeast.latitude - bounds.southwest.latitude) * 1.4;

                LatLng southWest = new LatLng(bounds.southwest.latitude - latTranslation, bounds.southwest.longitude);

                bounds = new LatLngBounds(southWest, bounds.northeast);
                getView().setMapBounds(bounds);
            }

            List<JourneyAdapterModel> adapterItems = buildAdapterModels(journeys);
            // The list is sorted before it reaches the view.
            JourneyAdapterModel.sort(adapterItems);

            getView().setAdapterItems(adapterItems);
        } else {
            getView().destinationStationDeselected();
        }
    }

    /**
     * Same as computeBounds but over a given list; returns null when there are no stops.
     */
    private LatLngBounds boundsOf(List<Journey> journeys) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        boolean atLeastOne = false;

        for (Journey journey : journeys) {
            for (JourneyStop stop : journey.remainingStops) {
                atLeastOne = true;
                builder.include(new LatLng(stop.station.latitude, stop.station.longitude));
            }
        }

        if (!atLeastOne) {
            return null;
        }

        return builder.build();
    }

    /**
     * Each row departs from the remaining stop nearest this station and arrives at the last
     * remaining stop. remainingStops is non-empty because collectStationJourneys filters out empty
     * ones.
     */
    private List<JourneyAdapterModel> buildAdapterModels(List<Journey> journeys) {
        List<JourneyAdapterModel> items = new ArrayList<>();

        for (Journey journey : journeys) {
            int originIndex = JourneyHelper.nearestStopIndex(journey.remainingStops, station.getLocation());
            JourneyStop origin = journey.remainingStops.get(originIndex);

            JourneyStop destination = journey.remainingStops.get(journey.remainingStops.size() - 1);

            items.add(new JourneyAdapterModel(journey.direction, journey.getDestination(), origin.departure, destination.arrival, journey.color, journey.remainingStops));
        }

        return items;
    }

    /**
     * This changes remainingStops on the shared journey objects, which buildAdapterModels and
     * boundsOf then read.
     */
    private List<Journey> collectStationJourneys() {
        List<Journey> journeys = new ArrayList<>();

        for (JourneyGrouper.JourneyGroup group : journeyGroups) {
            for (Journey journey : group.journeys) {
                journey.setStopsBetween(station.getLocation(), selectedStation);

                if (journey.remainingStops.size() > 0) {
                    journeys.add(journey);
                }
            }
        }

        return journeys;
    }

    /**
     * Missing stations or unknown keys are ignored. An IllegalArgumentException from setIcon is
     * swallowed silently, while any other exception is logged.
     */
    private void setStationIcon(SimpleStation station, BitmapDescriptor icon) {
        if (station == null || !stationMarkerById.containsKey(station.hashKey)) {
            return;
        }

        try {
            stationMarkerById.get(station.hashKey).setIcon(icon);
        } catch (IllegalArgumentException ignored) {
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * A click within 100 metres of any drawn line selects the nearest station, provided it is also
     * within 100 metres. Otherwise the click clears the selection.
     */
    public void onMapClick(LatLng location) {
        boolean match = false;

        for (Polyline polyline : polylines) {
            // The tolerance is in metres; passing false makes the segments rhumb lines rather than
            // geodesics.
            if (PolyUtil.isLocationOnPath(location, polyline.getPoints(), false, 100)) {
                match = true;
                break;
            }
        }

        if (match) {
            // Find first station nearest to click.
            float[] results = new float[1];
            float minDist = Float.MAX_VALUE;

            // The list is read from index 0 here and is not checked for emptiness.
            SimpleStation closest = stations.get(0);

            for (SimpleStation s : stations) {
                // results[0] receives the distance in metres.
                Location.distanceBetween(s.latitude, s.longitude, location.latitude, location.longitude, results);

                if (results[0] < minDist) {
                    minDist = results[0];
                    closest = s;
                }
            }

            // Only select the station if it is sufficiently close to the click.
            if (minDist < 100) {
                selectStation(closest);
            } else {
                selectStation(null);
            }
        } else {
            // Map click was not near any polyline, so deselect selected station.
            selectStation(null);
        }

        CameraUpdateFactory.newLatLng(location);
    }

    /**
     * Doubles for each zoom level below 17 and stays at 5 from 17 up. For example, zoom 14.5 gives
     * 5 × 2^2.5 ≈ 28.3.
     */
    private void updateScale() {
        lineScale = 5.0 * Math.pow(2, Math.max(17f - zoomLevel, 0));
    }

    /**
     * Re-resolves the selected station through searchStation; with nothing selected it does
     * nothing.
     */
    public void refreshStation() {
        if (selectedStation != null) {
            searchStation(selectedStation);
        }
    }

    /**
     * Unsubscribing makes pending journey callbacks return early, so they neither count, cache nor
     * emit after detach.
     */
    @Override
    public void detachView() {
        if (journeySubscription != null) {
            journeySubscription.unsubscribe();
        }

        if (stationSearchSubscription != null) {
            stationSearchSubscription.unsubscribe();
        }

        journeySubscription = null;
        stationSearchSubscription = null;

        super.detachView();
    }

    /**
     * Resolves a map station to a stored station in three steps: the same name within 100 m, then
     * any nearby stored station within 100 m, then the remote nearby-stops service.
     */
    public void searchStation(SimpleStation query) {
        // Search the database for stations with the same name.
        List<Station> stations = StationRepository.search(query.name);

        Utilities.sortStations(stations, Utilities.createLocation(query.latitude, query.longitude));

        // The first station after sorting by distance to the query is the nearest one, so only it
        // needs the 100 m check.
        if (stations.size() != 0 && Utilities.distanceMeters(stations.get(0), Utilities.createLocation(query.latitude, query.longitude)) < 100 && getView() != null) {
            getView().openStation(stations.get(0));
            return;
        }

        // The nearby search radius is passed as 0.005 in the repository's own units.
        stations = StationRepository.findNearby(query.latitude, query.longitude, 0.005);

        Utilities.sortStations(stations, Utilities.createLocation(query.latitude, query.longitude));

        if (stations.size() > 0 && Utilities.distanceMeters(stations.get(0), Utilities.createLocation(query.latitude, query.longitude)) < 100 && getView() != null) {
            getView().openStation(stations.get(0));
            return;
        }

        // Request nearby stations.
        if (getView() != null) {
            getView().showStationLoading();
        }

        // Coordinates go to the service as integer microdegrees, truncated. For example, 55.6761
        // becomes 55676100. The argument order is longitude, then latitude.
        int longitude = (int) (query.longitude * 1e6);
        int latitude = (int) (query.latitude * 1e6);

        // Cancels any earlier search so that only the latest query can open a station.
        if (stationSearchSubscription != null) {
            stationSearchSubscription.unsubscribe();
        }

        stationSearchSubscription = RejseApi.findNearbyStops(longitude, latitude).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<StopLocation>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable error) {
                if (getView() != null) {
                    Toast.makeText(getView().getContext(), R.string.failed_finding_nearby_stations, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onNext(List<StopLocation> nearbyStations) {
                List<Station> parsedStations = new ArrayList<>();

                // Known ids reuse the stored station. Unknown ones are built from the stop, with
                // yCoord as latitude and xCoord as longitude divided back from microdegrees.
                for (StopLocation stopLocation : nearbyStations) {
                    Station s = StationRepository.getById(stopLocation.id);

                    if (s == null) {
                        s = new Station(stopLocation.name, stopLocation.id, stopLocation.yCoord / 1e6,
                                stopLocation.xCoord / 1e6);
                        s.setKeyword(StationRepository.normalize(s.getName()));
                    }

                    parsedStations.add(s);

                    // The first stop under 100 m is copied into Realm and opened, and onNext
                    // returns. Without a view it is still copied, and the loop goes on.
                    if (stopLocation.distance < 100) {
                        Station finalStation = s;
                        Realm.getDefaultInstance().executeTransaction(realm -> realm.copyToRealm(finalStation));

                        if (getView() != null) {
                            getView().openStation(s);
                            return;
                        }
                    }
                }

                // With no stop close enough, the first returned stop is opened, or an alert is
                // shown when the list is empty.
                if (getView() != null) {
                    if (parsedStations.size() > 0) {
                        getView().openStation(parsedStations.get(0));
                    } else {
                        getView().showStationNotFoundAlert();
                    }
                }

                // This log line runs whenever onNext did not return early, including after the
                // fallback station was opened.
                Crashlytics.log("Station for simple station: " + query.name + " - lat: " + query.latitude + " , lot: " + query.longitude + " could not be found.");
            }
        });
    }
}
