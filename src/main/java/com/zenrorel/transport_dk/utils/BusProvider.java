/*
 * Hands out two process-wide CustomBus instances; subscribers only receive events posted to the
 * bus they registered on.
 */
package com.zenrorel.transport_dk.utils;

import com.squareup.otto.Bus;

public class BusProvider {

    private static final Bus mainBus = new CustomBus();
    private static final Bus secondaryBus = new CustomBus();

    public static Bus getMainBus() {
        return mainBus;
    }

    public static Bus getSecondaryBus() {
        return secondaryBus;
    }
}
