package com.zenrorel.transport_dk.service;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.zenrorel.transport_dk.R;
import com.zenrorel.transport_dk.arrival.models.Arrival;
import com.zenrorel.transport_dk.arrival.models.DepartureBoardResult;
import com.zenrorel.transport_dk.models.StopLocation;
import com.zenrorel.transport_dk.models.StopNearbyResult;

import java.util.List;
import java.util.concurrent.ExecutionException;

import rx.Observable;

/**
 * The journey-planner API. Each Observable runs one request through VolleyClient when subscribed,
 * waits for it on the subscribing thread, emits one list and completes. Request failures reach
 * onError as the VolleyError itself. Subscribe on a background scheduler: Volley answers on the
 * main thread.
 */
public class RejseApi {

    private static final Gson gson = new Gson();

    /**
     * Departures at the station: Train asks for trains and metro, Bus for buses. Converting the
     * board into arrivals holds lock, the same lock the caller holds while handing arrivals on.
     */
    public static Observable<List<Arrival>> getArrivals(String stationId, DepartureType type, Object lock) {
        return Observable.fromCallable(() -> {
            Uri uri = baseUri().appendPath("departureBoard")
                    .appendQueryParameter("id", stationId)
                    .appendQueryParameter("useTog", type == DepartureType.Train ? "1" : "0")
                    .appendQueryParameter("useBus", type == DepartureType.Bus ? "1" : "0")
                    .appendQueryParameter("useMetro", type == DepartureType.Train ? "1" : "0")
                    .appendQueryParameter("format", "json")
                    .build();

            DepartureBoardResult result = fetch(uri, DepartureBoardResult.class);

            synchronized (lock) {
                return result.toArrivals(stationId);
            }
        });
    }

    /**
     * Stops near x (longitude) and y (latitude), both in millionths of a degree.
     */
    public static Observable<List<StopLocation>> findNearbyStops(int x, int y) {
        return Observable.fromCallable(() -> {
            Uri uri = baseUri().appendPath("stopsNearby")
                    .appendQueryParameter("coordX", String.valueOf(x))
                    .appendQueryParameter("coordY", String.valueOf(y))
                    .appendQueryParameter("maxRadius", "1000")
                    .appendQueryParameter("maxNumber", "10")
                    .appendQueryParameter("format", "json")
                    .build();

            return fetch(uri, StopNearbyResult.class).getStopLocations();
        });
    }

    private static Uri.Builder baseUri() {
        return Uri.parse(VolleyClient.getContext().getString(R.string.api_base_url)).buildUpon();
    }

    /**
     * Blocks until Volley has answered. The JSON is read as UTF-8 unless the reply names another
     * charset.
     */
    private static <T> T fetch(Uri uri, Class<T> type) throws VolleyError, InterruptedException {
        RequestFuture<T> future = RequestFuture.newFuture();

        Request<T> request = new Request<T>(Request.Method.GET, uri.toString(), future) {
            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    return Response.success(gson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(T response) {
                future.onResponse(response);
            }
        };
        future.setRequest(request);
        VolleyClient.addRequest(request);

        try {
            return future.get();
        } catch (ExecutionException e) {
            // RequestFuture wraps the VolleyError it was given.
            throw (VolleyError) e.getCause();
        }
    }
}
