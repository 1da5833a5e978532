// Stand-in for the maps SDK's CameraUpdateFactory: camera moves to a position, to a point (with or
// without a new zoom), or fitting a box into the map view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(target, zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
            }
        };
    }

    /**
     * The highest zoom at which the box fits into the view less the padding on each side, centred
     * on the box, facing north. Throws IllegalStateException when the view has no room left (for
     * instance before it is laid out).
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                int roomX = width - 2 * padding;
                int roomY = height - 2 * padding;
                if (roomX <= 0 || roomY <= 0) {
                    throw new IllegalStateException("Map view of " + width + "x" + height + " px has no room for the bounds with padding " + padding);
                }
                double west = Projection.x(bounds.southwest.longitude);
                double east = Projection.x(bounds.northeast.longitude);
                double north = Projection.y(bounds.northeast.latitude);
                double south = Projection.y(bounds.southwest.latitude);
                double scale = Math.min(roomX / ((east - west) * Projection.TILE_SIZE), roomY / ((south - north) * Projection.TILE_SIZE));
                LatLng center = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
                return new CameraPosition(center, (float) (Math.log(scale) / Math.log(2)), 0f, 0f);
            }
        };
    }
}
