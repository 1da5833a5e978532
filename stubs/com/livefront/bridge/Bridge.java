// Stand-in for Bridge, the saved-state helper: keeps the SavedStateHandler given at initialize
// and hands each save and restore to it.
package com.livefront.bridge;

import android.content.Context;
import android.os.Bundle;

public class Bridge {
    private static SavedStateHandler handler;

    public static void initialize(Context context, SavedStateHandler savedStateHandler) {
        handler = savedStateHandler;
    }

    public static void restoreInstanceState(Object target, Bundle state) {
        handler.restoreInstanceState(target, state);
    }

    public static void saveInstanceState(Object target, Bundle state) {
        handler.saveInstanceState(target, state);
    }
}
