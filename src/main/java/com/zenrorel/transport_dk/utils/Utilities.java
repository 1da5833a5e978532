package com.zenrorel.transport_dk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.google.maps.android.ui.IconGenerator;
import com.zenrorel.transport_dk.R;
import com.zenrorel.transport_dk.arrival.models.Arrival;
import com.zenrorel.transport_dk.arrival.models.BaseArrivalEntry;
import com.zenrorel.transport_dk.arrival.models.RegionalArrivalEntry;
import com.zenrorel.transport_dk.journey.models.SimpleStation;
import com.zenrorel.transport_dk.models.realm.Station;
import com.zenrorel.transport_dk.navigation_drawer.MapMarker;
import com.zenrorel.transport_dk.service.VolleyClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Static helpers for locations, distances, API times, sorting and map images.
 */
public class Utilities {

    /**
     * The API gives dates and times as Danish local time, so they are read and printed in that
     * zone whatever the device's zone is.
     */
    private static final DateTimeZone API_ZONE = DateTimeZone.forID("Europe/Copenhagen");
    private static final DateTimeFormatter DATE_TIME_FORMAT = DateTimeFormat.forPattern("dd.MM.yy-HH:mm").withZone(API_ZONE);
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormat.forPattern("HH:mm").withZone(API_ZONE);

    //region Locations
    public static Location createLocation(double latitude, double longitude) {
        Location location = new Location("transport_dk");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * The latest known fix: CommonLogic.currentLocation, else the newest last known fix of the
     * enabled providers when location permission is granted, else the one saved in Preferences.
     * Null without a context or without any fix.
     */
    public static Location lastKnownLocation(Context context) {
        if (context == null)
            return null;

        if (CommonLogic.currentLocation != null)
            return CommonLogic.currentLocation;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location newest = null;

            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime()))
                    newest = location;
            }

            if (newest != null)
                return newest;
        }

        return Preferences.getInstance(context).getSavedLocation();
    }

    /**
     * In metres.
     */
    public static int distanceBetween(Location a, Location b) {
        return (int) a.distanceTo(b);
    }

    /**
     * In metres.
     */
    public static float distanceMeters(Station station, Location location) {
        return station.getLocation().distanceTo(location);
    }

    /**
     * "350 m" under a kilometre, "1.2 km" from there on.
     */
    public static String formatDistance(Station station, Location from) {
        int meters = (int) distanceMeters(station, from);

        if (meters < 1000)
            return meters + " m";

        return String.format(Locale.ENGLISH, "%.1f km", meters / 1000.0);
    }

    /**
     * In place, nearest first.
     */
    public static void sortStations(List<Station> stations, Location location) {
        sortStations(stations, location, false);
    }

    /**
     * In place, nearest first. Callers pass true for favourites lists and false for the nearby
     * list; either kind of list is ordered by distance alone.
     */
    public static void sortStations(List<Station> stations, Location location, boolean favoritesList) {
        Collections.sort(stations, (a, b) -> Float.compare(distanceMeters(a, location), distanceMeters(b, location)));
    }

    /**
     * Null for an empty list.
     */
    public static SimpleStation nearestStation(List<SimpleStation> stations, Location location) {
        SimpleStation nearest = null;
        float nearestDistance = Float.MAX_VALUE;

        for (SimpleStation station : stations) {
            float distance = station.toLocation().distanceTo(location);
            if (nearest == null || distance < nearestDistance) {
                nearest = station;
                nearestDistance = distance;
            }
        }

        return nearest;
    }
    //endregion

    //region Time
    /**
     * Parses "dd.MM.yy-HH:mm", e.g. "24.12.16-13:05". Throws IllegalArgumentException for other
     * input. The result is in the device's zone, like a DateTime rebuilt from parcelled millis, so
     * Arrival.equals matches an arrival restored from a parcel.
     */
    public static DateTime parseDateTime(String dateTime) {
        return DATE_TIME_FORMAT.parseDateTime(dateTime).withZone(DateTimeZone.getDefault());
    }

    /**
     * "HH:mm", or "" for null.
     */
    public static String formatTime(DateTime time) {
        if (time == null)
            return "";

        return TIME_FORMAT.print(time);
    }

    /**
     * Whole clock minutes from now until time, negative in the past. API times have minute
     * precision, so a departure shows 0 throughout its own minute and -1 from the next one.
     */
    public static int minutesFromNow(DateTime time) {
        DateTime now = DateTime.now().minuteOfHour().roundFloorCopy();
        return Minutes.minutesBetween(now, time.minuteOfHour().roundFloorCopy()).getMinutes();
    }

    /**
     * Whole minutes elapsed from from to to, truncated: 5 minutes 59 seconds gives 5.
     */
    public static long minutesBetween(DateTime from, DateTime to) {
        return Minutes.minutesBetween(from, to).getMinutes();
    }
    //endregion

    //region Parsing and sorting arrivals
    /**
     * True for null, empty or whitespace only.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * The number formed by the digits of s, e.g. "5A" gives 5 and "Natbus 91N" gives 91.
     * Integer.MAX_VALUE when s has no digits, so such lines sort last.
     */
    public static int parseDigits(String s) {
        int result = 0;
        boolean hasDigits = false;

        for (char c : s.toCharArray()) {
            if (c >= '0' && c <= '9') {
                result = result * 10 + (c - '0');
                hasDigits = true;
            }
        }

        return hasDigits ? result : Integer.MAX_VALUE;
    }

    /**
     * In place, soonest first.
     */
    public static void sortArrivals(List<Arrival> arrivals) {
        Collections.sort(arrivals, (a, b) -> a.time.compareTo(b.time));
    }

    /**
     * One copied list per direction, each sorted soonest first. The groups are ordered by
     * direction name, so a group keeps its place from one bind to the next.
     */
    public static List<List<Arrival>> sortArrivals(Map<String, List<Arrival>> byDirection) {
        List<Map.Entry<String, List<Arrival>>> groups = new ArrayList<>(byDirection.entrySet());
        Collections.sort(groups, (a, b) -> a.getKey().compareTo(b.getKey()));

        List<List<Arrival>> result = new ArrayList<>();
        for (Map.Entry<String, List<Arrival>> group : groups) {
            List<Arrival> arrivals = new ArrayList<>(group.getValue());
            sortArrivals(arrivals);
            result.add(arrivals);
        }

        return result;
    }

    /**
     * In place. Lines by number (buses; other lines have Integer.MAX_VALUE), then departures by
     * time (regional entries), then by title.
     */
    public static void sortArrivalEntries(List<BaseArrivalEntry> entries) {
        Collections.sort(entries, (a, b) -> {
            if (a.lineNumber != b.lineNumber)
                return a.lineNumber < b.lineNumber ? -1 : 1;

            DateTime timeA = a instanceof RegionalArrivalEntry ? ((RegionalArrivalEntry) a).time : null;
            DateTime timeB = b instanceof RegionalArrivalEntry ? ((RegionalArrivalEntry) b).time : null;
            if (timeA != null && timeB != null) {
                int byTime = timeA.compareTo(timeB);
                if (byTime != 0)
                    return byTime;
            } else if (timeA != timeB) {
                return timeA == null ? -1 : 1;
            }

            return a.title.compareTo(b.title);
        });
    }
    //endregion

    //region Drawing and maps
    /**
     * Scales p in place.
     */
    public static void scalePoint(PointF p, float factor) {
        p.x *= factor;
        p.y *= factor;
    }

    public static List<MapMarker> toMapMarkers(List<Station> stations) {
        List<MapMarker> markers = new ArrayList<>();

        for (Station station : stations) {
            markers.add(new MapMarker(station));
        }

        return markers;
    }

    /**
     * Station name labels. Terminus label markers are rotated 180 degrees so they hang below
     * their stop; their content is turned back so the name still reads upright.
     */
    public static IconGenerator createIconGenerator(Context context, boolean terminus) {
        IconGenerator iconGenerator = new IconGenerator(context);
        iconGenerator.setContentPadding(4, 4, 4, 4);
        iconGenerator.setStyle(IconGenerator.STYLE_GREEN);
        iconGenerator.setBackground(context.getResources().getDrawable(R.drawable.bg_marker_green));
        iconGenerator.setTextAppearance(R.style.iconGenTextAppearance);

        if (terminus)
            iconGenerator.setContentRotation(180);

        return iconGenerator;
    }

    /**
     * The drawer's static map of the given size in px; the caller adds zoom, center and markers.
     */
    public static Uri.Builder buildStaticMapUri(int width, int height) {
        return Uri.parse(VolleyClient.getContext().getString(R.string.static_map_drawer_url)).buildUpon()
                .appendQueryParameter("size", width + "x" + height);
    }

    /**
     * The departures header's static map; the caller adds zoom, center, locations and
     * defaultMarker.
     */
    public static Uri.Builder defaultStaticMapBuilder() {
        return Uri.parse(VolleyClient.getContext().getString(R.string.static_map_url)).buildUpon();
    }
    //endregion
}
