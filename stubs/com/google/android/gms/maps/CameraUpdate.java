// Stand-in for the maps SDK's CameraUpdate: a camera move, made by CameraUpdateFactory and applied
// by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    /** The camera after this move, from the current camera and the map view's size in pixels. */
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
