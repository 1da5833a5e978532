// Stand-in for Realm's io.realm.log.RealmLog (the Realm library is not served here): logs to Logcat.
package io.realm.log;

import android.util.Log;

public final class RealmLog {

    /** Logs a warning. */
    public static void warn(String format, Object... args) {
        Log.w("Realm", String.format(format, args));
    }
}
