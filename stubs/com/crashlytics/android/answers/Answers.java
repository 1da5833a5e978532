// Stand-in for Answers, the analytics part of the crash-reporting service: each event is written
// to Logcat.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "Custom event: " + event.name);
    }

    public void logRating(RatingEvent event) {
        Log.i("Answers", "Rating event, content type: " + event.contentType);
    }
}
