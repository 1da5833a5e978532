/*
 * Loads upcoming arrivals for one station and pushes them to the attached ArrivalFragment.
 * loadArrivals starts a train and a bus RejseApi stream in parallel. Each stream retries, waits a
 * second, runs on the io scheduler and pulls one list at a time. Every non-empty list is posted to
 * the fragment on the UI thread. Both streams count into completedCount, and the second one to
 * finish or fail clears isLoading and calls updateFinished. While a view is attached, two Handler
 * loops aligned to the minute refresh the shown times and reload the arrivals.
 */
package com.zenrorel.transport_dk.arrival;

import android.net.Uri;
import android.os.Handler;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.crashlytics.android.Crashlytics;
import com.zenrorel.transport_dk.arrival.models.Arrival;
import com.zenrorel.transport_dk.models.realm.Station;
import com.zenrorel.transport_dk.service.DepartureType;
import com.zenrorel.transport_dk.service.RejseApi;
import com.zenrorel.transport_dk.utils.BasePresenter;
import com.zenrorel.transport_dk.utils.BusProvider;
import com.zenrorel.transport_dk.utils.Utilities;
import com.zenrorel.transport_dk.utils.bus_events.StationFavoriteEvent;

import io.realm.Realm;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ArrivalPresenter extends BasePresenter<ArrivalFragment> {
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates the presenter; it runs the per-minute time refresh loop.
     */
    private Handler adapterRefreshHandler = new Handler();
    /**
     * Runs the periodic reload loop that calls loadArrivals.
     */
    private Handler syncRefreshHandler = new Handler();
    /**
     * True from the start of loadArrivals until both streams have finished; the reload loop skips
     * a reload while it is set.
     */
    public boolean isLoading = false;
    private Station station;
    /**
     * Counts finished request streams for the current load. It reaches 2 once both the train and
     * the bus stream have completed or failed.
     */
    private int completedCount = 0;
    /**
     * Passed to both RejseApi calls and held by showArrivals, so list hand-offs from the two
     * streams are serialized on one monitor.
     */
    private final Object lock = new Object();

    /**
     * Epoch until the first load; stamped when a load starts, not when it finishes.
     */
    public DateTime lastUpdated = new DateTime(0);

    public ArrivalPresenter(Station station) {
        this.station = station;
    }

    /**
     * Does nothing without a station; completedCount is reset before the streams start because
     * both streams increment the same counter.
     */
    public void loadArrivals() {
        Crashlytics.log("ArrivalPresenter.loadArrivals() called with: ");
        if(station == null)return;

        isLoading = true;
        lastUpdated = new DateTime();
        completedCount = 0;

        // retry(2L) resubscribes up to two more times before onError is reached. delay uses
        // RxJava's computation scheduler, so the callbacks run off the UI thread, which is why
        // view updates are posted with runOnUiThread.
        RejseApi.getArrivals(station.getId(), DepartureType.Train, lock).retry(2L).onBackpressureBuffer().delay(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).subscribe(new Subscriber<List<Arrival>>() {
            @Override
            public void onStart() {
                // Asks for one list only; onNext requests the next after handing the current one
                // off.
                request(1);
            }

            @Override
            public void onCompleted() {
                onLoadComplete();
            }

            @Override
            public void onError(Throwable e) {
                // A failure still counts as finished, so updateFinished is reached even when a
                // stream fails after its retries.
                logError(e);
                onLoadComplete();
            }

            @Override
            public void onNext(List<Arrival> arrivals) {
                showArrivals(arrivals);
                request(1);
            }
        });

        // Same pipeline as the train stream, but without onBackpressureBuffer.
        RejseApi.getArrivals(station.getId(), DepartureType.Bus, lock).retry(2L).delay(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).subscribe(new Subscriber<List<Arrival>>() {
            @Override
            public void onStart() {
                request(1);
            }

            @Override
            public void onCompleted() {
                onLoadComplete();
            }

            @Override
            public void onError(Throwable e) {
                logError(e);
                onLoadComplete();
            }

            @Override
            public void onNext(List<Arrival> arrivals) {
                showArrivals(arrivals);
                request(1);
            }
        });
    }

    /**
     * Empty lists are dropped; the view is checked again inside the runnable because it may detach
     * between posting and running.
     */
    private void showArrivals(List<Arrival> arrivals) {
        synchronized (lock) {
            if(getView() != null && arrivals.size() > 0) {
                getView().getActivity().runOnUiThread(() -> {
                    if (getView() != null) {
                        getView().addArrivals(arrivals);
                    }
                });
            }
        }
    }

    /**
     * Synchronized because the two streams can finish on different threads; an unsynchronized
     * increment could be lost, and then the count would never reach 2.
     */
    private synchronized void onLoadComplete() {
        completedCount++;
        // Both the train and the bus request have completed
        if(completedCount == 2) {
            isLoading = false;
            if(getView() != null) {
                getView().getActivity().runOnUiThread(() -> {
                    if (getView() != null) {
                        getView().updateFinished();
                    }
                });
            }
        }
    }

    /**
     * Reports the exception to Crashlytics and calls the view's onNetworkError directly on the
     * callback thread, then adds a breadcrumb with the status code and body when a Volley response
     * is attached.
     */
    private void logError(Throwable e) {
        Crashlytics.logException(e);
        if(getView() != null) {
            getView().onNetworkError(e);
        }

        try {
            String log = "";

            if(e instanceof NoConnectionError) {
                log = "ArrivalPresenter error -> NoConnectionError: " + e.getMessage();
                NetworkResponse response = ((NoConnectionError)e).networkResponse;
                if(response != null) {
                    log += " - Status code: " + response.statusCode + " - Data: " + getResponseBody(response);
                }
            }

            if(e instanceof TimeoutError) {
                log = "ArrivalPresenter error -> TimeoutError: " + e.getMessage();
                NetworkResponse response = ((TimeoutError)e).networkResponse;
                if(response != null) {
                    log += " - Status code: " + response.statusCode + " - Data: " + getResponseBody(response);
                }
            }

            if(e instanceof ServerError) {
                log = "ArrivalPresenter error -> ServerError: " + e.getMessage();
                NetworkResponse response = ((ServerError)e).networkResponse;
                if(response != null) {
                    log += " - Status code: " + response.statusCode + " - Data: " + getResponseBody(response);
                }
            } else {
                Crashlytics.log("ArrivalPresenter error -> Error of type " + e.getClass().getName() + ": " + e.getMessage() + " - ToString(): " + e.toString());
            }

            // The log text stays empty unless one of the three Volley types matched.
            if(!log.equals("")) Crashlytics.log(log);
        } catch(Exception ex) {
            // Keeps any failure in the logging itself from escaping the subscriber callback.
            Crashlytics.log("Error logging failed for error: " + e.toString());
        }
    }

    /**
     * Decodes the body with the charset that Volley's HttpHeaderParser reads from Content-Type,
     * falling back to ISO-8859-1. It returns an empty string if decoding throws.
     */
    private String getResponseBody(NetworkResponse response) {
        String result = "";

        try {
            result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (Exception e) {
            //Failed to get data as string
        }

        return result;
    }

    /**
     * Flips the favorite flag of the station passed in, not the presenter's field, inside a
     * transaction on the default Realm; the event is posted from inside the transaction block.
     */
    public void toggleFavorite(Station station) {
        Realm.getDefaultInstance().executeTransaction(realm -> {
            station.setFavorite(!station.isFavorite());
            BusProvider.getMainBus().post(new StationFavoriteEvent());
        });
    }

    /**
     * Passing null removes every pending runnable, which ends both loops, since each loop is kept
     * alive only by reposting itself from run.
     */
    public void stopRefreshHandlers() {
        adapterRefreshHandler.removeCallbacksAndMessages(null);
        syncRefreshHandler.removeCallbacksAndMessages(null);
    }

    public void startRefreshHandlers() {
        // Cleared first so that a repeated start does not stack a second loop.
        adapterRefreshHandler.removeCallbacksAndMessages(null);
        // The delay is the milliseconds left until the next wall-clock minute, from 1 to 60,000:
        // 15,250 ms past the minute gives 44,750.
        long delay = 60000 - System.currentTimeMillis() % 60000;
        // Each run recomputes the delay to the next minute boundary, so the loop stays aligned
        // instead of drifting by its own run time.
        adapterRefreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Crashlytics.log("ArrivalPresenter.AdapterRefreshHandler.run() called with: ");
                if(getView() != null) {
                    getView().updateArrivalTimes();
                }
                long delay = 60000 - System.currentTimeMillis() % 60000;
                adapterRefreshHandler.postDelayed(this, delay);
            }
        }, delay);

        // Periodically reload the arrivals.
        syncRefreshHandler.removeCallbacksAndMessages(null);
        // The first reload is one extra minute later: at 15,250 ms past the minute, the first run
        // comes after 44,750 + 60,000 = 104,750 ms, and then on each following minute boundary.
        long syncDelay = 60000 - System.currentTimeMillis() % 60000;
        syncRefreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Crashlytics.log("ArrivalPresenter.SyncRefreshHandler.run() called with: ");
                // Skipped while a load is in flight, because loadArrivals would reset
                // completedCount under the running streams.
                if(getView() != null && getView().isShown() && getView().isListenerReady() && !isLoading) {
                    loadArrivals();
                }
                long syncDelay = 60000 - System.currentTimeMillis() % 60000;
                syncRefreshHandler.postDelayed(this, syncDelay);
            }
        }, syncDelay + 60000);
    }

    @Override
    public void attachView(ArrivalFragment view) {
        super.attachView(view);
        // Started after super.attachView so getView is already set when the loops first run.
        startRefreshHandlers();
    }

    @Override
    public void detachView() {
        super.detachView();
        stopRefreshHandlers();
    }

    /**
     * Builds a static map URL from the shared builder, centered on the station and with a start
     * marker at its coordinates, and hands the string to the view; nothing happens without a view
     * or a station.
     */
    public void showMap() {
        if(getView() != null && station != null) {
            Uri.Builder builder = Utilities.defaultStaticMapBuilder();
            builder.appendQueryParameter("zoom", "16");
            builder.appendQueryParameter("center", station.getLat() + "," + station.getLon());
            builder.appendQueryParameter("locations", station.getLat() + "," + station.getLon());
            builder.appendQueryParameter("defaultMarker", "marker-start");
            Uri mapUri = builder.build();

            getView().updateMap(mapUri.toString());
        }
    }
}
