// Stand-in for the core of the Crashlytics crash-reporting kit; the app always builds it with
// disabled(false), so it keeps nothing (see Crashlytics).
package com.crashlytics.android.core;

public class CrashlyticsCore {
    public static class Builder {
        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
