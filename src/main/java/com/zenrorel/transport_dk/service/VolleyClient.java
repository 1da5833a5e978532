package com.zenrorel.transport_dk.service;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The process-wide Volley queue. init must run first, with the application context, which is
 * also kept for reading the API settings.
 */
public class VolleyClient {

    private static RequestQueue requestQueue;
    private static Context context;

    public static void init(Context context) {
        VolleyClient.context = context;
        requestQueue = Volley.newRequestQueue(context);
    }

    public static void addRequest(Request<?> request) {
        requestQueue.add(request);
    }

    public static Context getContext() {
        return context;
    }
}
