package com.zenrorel.transport_dk;

import java.io.IOException;

import api.ApiServer;

/** Starts the API stand-in on the port the app's settings name, once per test JVM. */
public class TestApi {

    public static void start() {
        try {
            ApiServer.start(18089);
        } catch (IOException e) {
            // Already listening.
        }
    }
}
