package com.zenrorel.transport_dk.service;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.zenrorel.transport_dk.journey.models.Journey;
import com.zenrorel.transport_dk.journey.models.JourneyResult;

/**
 * Loads one journey from the reference URL a departure came with. The listener gets the Journey,
 * or null when the reply names no line; a reply that cannot be read goes to the error listener.
 */
public class JourneyDetailsRequest extends Request<Journey> {

    private static final Gson gson = new Gson();

    private final Response.Listener<Journey> listener;

    public JourneyDetailsRequest(String journeyRef, Response.Listener<Journey> listener, Response.ErrorListener errorListener) {
        super(Method.GET, Uri.parse(journeyRef).buildUpon().appendQueryParameter("format", "json").build().toString(), errorListener);
        this.listener = listener;
    }

    /**
     * Runs on a Volley worker thread, so the journey is also built there. The JSON is read as
     * UTF-8 unless the reply names another charset.
     */
    @Override
    protected Response<Journey> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            Journey journey = gson.fromJson(json, JourneyResult.class).toJourney();
            return Response.success(journey, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Journey response) {
        listener.onResponse(response);
    }
}
