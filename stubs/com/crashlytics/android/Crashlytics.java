// Stand-in for the Crashlytics crash-reporting kit: each call is written to Logcat, unless the kit
// was started through Fabric with a disabled core.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    private static boolean enabled() {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        return kit == null || kit.core == null || !kit.core.disabled;
    }

    public static void log(String message) {
        if (enabled()) Log.d(TAG, message);
    }

    public static void logException(Throwable throwable) {
        if (enabled()) Log.e(TAG, "logException", throwable);
    }

    public static void setString(String key, String value) {
        if (enabled()) Log.d(TAG, "setString " + key + " = " + value);
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
