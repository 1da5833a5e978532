// Stand-in for the maps SDK's Projection: converts between points on the map and pixels of the
// map view for a camera, in web-mercator with 256 px tiles (the world is 256 * 2^zoom px wide).
// Tilt and bearing are not taken into account.
package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {
    static final int TILE_SIZE = 256;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(0, height), fromScreenLocation(width, 0)));
    }

    PointF toScreenLocation(LatLng point) {
        double worldSize = worldSize();
        return new PointF((float) ((x(point.longitude) - x(camera.target.longitude)) * worldSize + width / 2.0),
                (float) ((y(point.latitude) - y(camera.target.latitude)) * worldSize + height / 2.0));
    }

    LatLng fromScreenLocation(float screenX, float screenY) {
        double worldSize = worldSize();
        return new LatLng(latitude(y(camera.target.latitude) + (screenY - height / 2.0) / worldSize),
                longitude(x(camera.target.longitude) + (screenX - width / 2.0) / worldSize));
    }

    private double worldSize() {
        return TILE_SIZE * Math.pow(2, camera.zoom);
    }

    /** Longitude as a fraction of the world's width, 0 at -180 degrees. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world's height, 0 at the top. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
