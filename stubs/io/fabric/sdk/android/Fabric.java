// Stand-in for Fabric, the kit loader of the crash-reporting service: keeps the started kits and
// logs each start to Logcat.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Fabric {
    private static final List<Object> kits = new ArrayList<>();

    public static void with(Context context, Object... newKits) {
        for (Object kit : newKits) {
            Log.i("Fabric", "Starting " + kit.getClass().getName() + " for " + context.getPackageName());
            kits.add(kit);
        }
    }

    /** The most recently started kit of the class, or null. */
    public static <T> T getKit(Class<T> kitClass) {
        for (int i = kits.size() - 1; i >= 0; i--) {
            if (kitClass.isInstance(kits.get(i))) {
                return kitClass.cast(kits.get(i));
            }
        }
        return null;
    }
}
