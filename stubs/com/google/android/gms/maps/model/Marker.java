// Stand-in for the maps SDK's Marker: a marker kept in its map's list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
    private final String id;
    private final List<Marker> owner;
    private final LatLng position;
    private final float anchorU;
    private final float anchorV;
    private final float rotation;
    private BitmapDescriptor icon;
    private boolean visible = true;

    public Marker(String id, MarkerOptions options, List<Marker> owner) {
        this.id = id;
        this.owner = owner;
        position = options.position;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        rotation = options.rotation;
        icon = options.icon;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    /** Not drawn, so not kept. */
    public void setAlpha(float alpha) {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void remove() {
        owner.remove(this);
    }

    /**
     * Whether a tap dx, dy pixels away from the marker's position on screen falls on its visible
     * image (rotated around the anchor), or within slop pixels of it.
     */
    public boolean isHit(float dx, float dy, float slop) {
        if (!visible) {
            return false;
        }
        double radians = Math.toRadians(rotation);
        double x = dx * Math.cos(radians) + dy * Math.sin(radians);
        double y = -dx * Math.sin(radians) + dy * Math.cos(radians);
        int width = icon != null ? icon.bitmap.getWidth() : 0;
        int height = icon != null ? icon.bitmap.getHeight() : 0;
        double left = -anchorU * width;
        double top = -anchorV * height;
        return x >= left - slop && x <= left + width + slop && y >= top - slop && y <= top + height + slop;
    }
}
