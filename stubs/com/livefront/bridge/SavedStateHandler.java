// Stand-in for Bridge's SavedStateHandler: the app's way of writing a target's state into a
// Bundle and reading it back (CustomApplication implements it with Icepick).
package com.livefront.bridge;

import android.os.Bundle;

public interface SavedStateHandler {
    /** Saves the target's state into the Bundle. */
    void saveInstanceState(Object target, Bundle state);

    /** Restores the target's state from the Bundle. */
    void restoreInstanceState(Object target, Bundle state);
}
