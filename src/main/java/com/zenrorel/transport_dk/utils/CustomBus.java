/*
 * An Otto Bus that delivers every post on the main thread. Posts made there run handlers
 * immediately; posts from other threads are queued to the main looper and run later.
 */
package com.zenrorel.transport_dk.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class CustomBus extends Bus {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CustomBus() {
        super(ThreadEnforcer.ANY);
    }

    // Posts on the main thread, handing off from other threads
    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // CustomBus.super targets Bus.post; a plain post here would re-enter this
                    // override.
                    CustomBus.super.post(event);
                }
            });
        }
    }
}
