// Stand-in for Fabric, the kit loader of the crash-reporting service: logs each start to Logcat.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Object... newKits) {
        for (Object kit : newKits) {
            Log.i("Fabric", "Starting " + kit.getClass().getName() + " for " + context.getPackageName());
        }
    }
}
