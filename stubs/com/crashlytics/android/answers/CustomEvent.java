// Stand-in for a named custom analytics event of the crash-reporting service (see Answers).
package com.crashlytics.android.answers;

public class CustomEvent {
    final String name;

    public CustomEvent(String name) {
        this.name = name;
    }
}
