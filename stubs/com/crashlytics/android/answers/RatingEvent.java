// Stand-in for a rating analytics event of the crash-reporting service (see Answers).
package com.crashlytics.android.answers;

public class RatingEvent {
    String contentType;

    public RatingEvent putContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }
}
