/*
 * Static query layer over the default Realm for Station and StationLog records. Every method first
 * checks CustomApplication.initialized and, until it is set, returns an empty list or null, or
 * does nothing. Area queries take a latitude/longitude box and copy the hits into ArrayLists, and
 * findNearby then sorts them through Utilities. Text search replaces the letters Æ, Ø and Å with
 * normalize before matching the stored keyword. Recents are one StationLog per station, upserted
 * by saveRecent and read back newest first by getRecents, which resolves each id through getById.
 */
package com.zenrorel.transport_dk.models;

import com.crashlytics.android.Crashlytics;
import com.zenrorel.transport_dk.models.realm.Station;
import com.zenrorel.transport_dk.utils.BusProvider;
import com.zenrorel.transport_dk.utils.CustomApplication;
import com.zenrorel.transport_dk.utils.Utilities;
import com.zenrorel.transport_dk.utils.bus_events.RecentsUpdated;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class StationRepository {

    /**
     * Built once on first access and then reused; it maps each of Æ, Ø and Å, in both cases, to a
     * single ASCII letter.
     */
    private static Dictionary<String, String> diacriticMap;
    public static Dictionary<String, String> getDiacriticMap()
    {
        if (diacriticMap == null)
        {
            diacriticMap = new Hashtable<>();
            diacriticMap.put("Ø", "O");
            diacriticMap.put("ø", "o");
            diacriticMap.put("Æ", "A");
            diacriticMap.put("æ", "a");
            diacriticMap.put("Å", "A");
            diacriticMap.put("å", "a");
        }

        return diacriticMap;
    }

    /**
     * Searches a square of plus or minus delta degrees in both latitude and longitude, then sorts
     * the hits relative to the centre; e.g. 55.68, 12.57 with delta 0.025 covers latitudes 55.655
     * to 55.705 and longitudes 12.545 to 12.595.
     */
    public static List<Station> findNearby(double latitude, double longitude, double delta)
    {
        List<Station> results = findInBounds(latitude - delta, latitude + delta, longitude - delta, longitude + delta);

        Utilities.sortStations(results, Utilities.createLocation(latitude, longitude), false);

        return results;
    }

    /**
     * Realm's between includes both bounds; the live results are copied into an ArrayList so
     * callers get an ordinary list they can reorder.
     */
    public static List<Station> findInBounds(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude)
    {
        if (!CustomApplication.initialized)
            return new ArrayList<>();

        RealmResults<Station> result = Realm.getDefaultInstance().where(Station.class)
                .between("lat", minLatitude, maxLatitude)
                .between("lon", minLongitude, maxLongitude)
                .findAll();
        List<Station> array = new ArrayList<>();
        for (Station item : result) {
            array.add(item);
        }
        return array;
    }

    public static List<Station> getFavorites()
    {
        if (!CustomApplication.initialized)
            return new ArrayList<>();

        RealmResults<Station> result = Realm.getDefaultInstance().where(Station.class)
                .equalTo("isFavorite", true)
                .findAll();
        List<Station> array = new ArrayList<>();
        for (Station item : result) {
            array.add(item);
        }
        return array;
    }

    /**
     * Replaces every occurrence of each mapped letter, so "Århus Ø" becomes "Arhus O"; because no
     * replacement value is itself a key, the Hashtable's enumeration order does not affect the
     * output. Input must be non-null.
     */
    public static String normalize(String input) {
        Dictionary<String, String> diacritics = getDiacriticMap();

        Enumeration<String> keys = diacritics.keys();
        while (keys.hasMoreElements())
        {
            String key = keys.nextElement();
            input = input.replace(key, diacritics.get(key));
        }
        return input;
    }

    public static List<Station> search(String value)
    {
        if (!CustomApplication.initialized)
            return new ArrayList<>();

        // A null term is treated as empty; the term is normalized, trimmed and lower-cased before
        // the case-insensitive contains match, so "  Århus " is matched as "arhus".
        String searchTerm = value == null ? "" : value;
        String query = normalize(searchTerm);
        RealmResults<Station> result = Realm.getDefaultInstance().where(Station.class)
                .contains("keyword", query.trim().toLowerCase(), Case.INSENSITIVE)
                .findAll();

        // More than 500 matches yields an empty list rather than a partial one, so a very broad
        // term produces no results.
        if (result.size() > 500)
            return new ArrayList<>();

        List<Station> array = new ArrayList<>();
        for (Station item : result) {
            array.add(item);
        }
        return array;
    }

    /**
     * Returns the first station whose id equals stationId exactly, or null when Realm is not
     * ready, the id is null, or nothing matches.
     */
    public static Station getById(String stationId)
    {
        if (!CustomApplication.initialized)
            return null;

        if (stationId == null)
            return null;

        RealmResults<Station> result = Realm.getDefaultInstance().where(Station.class)
                .equalTo("id", stationId)
                .findAll();

        List<Station> array = new ArrayList<>();
        for (Station item : result) {
            array.add(item);
        }

        if(array.isEmpty())
            return null;
        else
            return array.get(0);
    }


    /**
     * Keeps one StationLog per station id: an existing log gets a new timestamp, otherwise one is
     * created. Any exception is sent to Crashlytics and not rethrown.
     */
    public static void saveRecent(Station station)
    {
        if (!CustomApplication.initialized)
            return;

        try {
            Realm realm = Realm.getDefaultInstance();

            realm.executeTransaction(r -> {
                StationLog log = realm.where(StationLog.class).equalTo("stationId", station.getId()).findFirst();
                if (log == null)
                {
                    log = realm.createObject(StationLog.class);
                }

                log.setStationId(station.getId());
                log.setTimestamp(System.currentTimeMillis());
                // RecentsUpdated is posted from inside the transaction block, so it is sent before
                // executeTransaction commits.
                BusProvider.getMainBus().post(new RecentsUpdated());
            });
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Returns at most maxStationCount stations, newest log first; zero or a negative count gives
     * an empty list, and any exception gives an empty list after logging. Each entry is whatever
     * getById returns for the logged id, which is null when no station has that id.
     */
    public static List<Station> getRecents(int maxStationCount)
    {
        if (!CustomApplication.initialized)
            return new ArrayList<>();

        try {
            Realm realm = Realm.getDefaultInstance();

            RealmResults<StationLog> results = realm.where(StationLog.class)
                    .findAll().sort("timestamp", Sort.DESCENDING);

            List<Station> array = new ArrayList<>();

            int i =0;
            for (StationLog log : results) {
                if (i >= maxStationCount)
                    break;
                array.add(getById(log.getStationId()));
                i += 1;
            }

            return array;
        } catch (Exception e) {
            Crashlytics.logException(e);
            return new ArrayList<>();
        }
    }
}
