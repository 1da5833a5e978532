// Stand-in for the maps SDK's MarkerOptions: position, image, anchor and rotation of a new marker.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    /** The point of the image placed on the position, as fractions of its width and height. */
    float anchorU = 0.5f;
    float anchorV = 1f;
    /** Clockwise degrees around the anchor. */
    float rotation = 0f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }
}
