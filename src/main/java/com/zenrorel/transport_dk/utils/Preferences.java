/*
 * Typed access to the app's "default" SharedPreferences file, the same file CustomApplication
 * keeps its database flags in. getInstance builds a new wrapper on each call. Each wrapper keeps
 * one Editor for most writes, and every write uses apply(), so a change lands in memory at once
 * and on disk asynchronously. The file holds premium state, a JSON search history keyed by station
 * id, a saved location, and the counters, flags, types and timestamps AppRater reads to choose
 * prompts.
 */
package com.zenrorel.transport_dk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Preferences {

    private final SharedPreferences prefs;
    /**
     * Created once per instance and reused by most setters; apply() on it commits whatever has
     * been put since the last apply.
     */
    private final SharedPreferences.Editor editor;

    private Preferences(Context context) {
        this.prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }

    /**
     * Not a singleton: each call makes a new wrapper, but SharedPreferences returns the same
     * underlying object for the same name, so all wrappers see the same values.
     */
    public static Preferences getInstance(Context context) {
        return new Preferences(context);
    }

    //region Premium
    public boolean isPremium() {
        return prefs.getBoolean("isPremium", false);
    }

    public void setPremium(boolean premium) {
        prefs.edit().putBoolean("isPremium", premium).apply();
    }

    //endregion

    public void setLastAppPaused(long lastAppPaused) {
        prefs.edit().putLong("LAST_APP_PAUSED", lastAppPaused).apply();
    }

    public long getLastAppPaused() {
        return prefs.getLong("LAST_APP_PAUSED", 0);
    }

    //region Station search history

    public List<JSONObject> findHistoryByIdPrefix(final String idPrefix) {
        // Walks from the last stored entry back to the first, so results come in reverse insertion
        // order. Example: stored ids 86001, 12 and 8600 with prefix "86" give 8600, then 86001.
        // Entries without an id are skipped.
        List<JSONObject> history = getSearchHistory();

        List<JSONObject> result = new ArrayList<>();

        for (int i = history.size() - 1; i >= 0; i--) {
            try {
                JSONObject item = history.get(i);
                Locale locale = Locale.getDefault();
                // Both sides are lower-cased with the default locale, so matching ignores case.
                if (item.getString("id").toLowerCase(locale).startsWith(idPrefix.toLowerCase(locale))) {
                    result.add(item);
                }
            } catch (JSONException e) {
                // Ignore
            }
        }

        return result;
    }

    private List<JSONObject> getSearchHistory() {
        // An empty or missing value gives an empty list. Unparseable JSON is logged and also gives
        // an empty list, and elements that are not objects are skipped.
        final String dataFromPref = prefs.getString("search_history", "");
        JSONArray allItems = new JSONArray();
        if (!dataFromPref.equalsIgnoreCase("")) {
            try {
                allItems = new JSONArray(dataFromPref);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        List<JSONObject> arrayItems = new ArrayList<JSONObject>();
        for (int i = 0; i < allItems.length(); i++) {
            try {
                arrayItems.add(allItems.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return arrayItems;
    }

    public void addToSearchHistory(JSONObject itemToAdd) {
        final String dataFromPref = prefs.getString("search_history", "");
        JSONArray allItems = new JSONArray();
        if (!dataFromPref.equalsIgnoreCase("")) {
            try {
                allItems = new JSONArray(dataFromPref);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Matched by id, ignoring case. A new id is appended with its time. For a known id only
        // the stored entry's time is updated, so itemToAdd's other fields are not merged and the
        // entry keeps its position. itemToAdd itself gains a time field only in the new-id case.
        int index = indexOfHistoryEntry(itemToAdd, allItems);
        if (index == -1) {
            try {
                itemToAdd.put("time", System.currentTimeMillis());
                allItems.put(itemToAdd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject objectToAdd = allItems.getJSONObject(index);
                objectToAdd.put("time", System.currentTimeMillis());
                allItems.put(index, objectToAdd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // The whole array is re-serialized and stored on each call.
        editor.putString("search_history", allItems.toString());
        editor.apply();
    }

    private int indexOfHistoryEntry(final JSONObject station, JSONArray allItems) {
        for (int i = 0; i < allItems.length(); i++) {
            try {
                // An entry or a station without an id throws, is logged and counts as no match, so
                // such a station gets appended.
                if (allItems.getJSONObject(i).getString("id").equalsIgnoreCase(station.getString("id"))) {
                    return i;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    //endregion

    public void saveLocation(Location location) {
        // Coordinates are cast to float, which keeps about seven significant digits.
        editor.putFloat("location_lat", (float) location.getLatitude());
        editor.putFloat("location_lon", (float) location.getLongitude());
        editor.putFloat("location_accuracy", location.getAccuracy());
        editor.putString("location_provider", location.getProvider());
        editor.putLong("location_timestamp", location.getTime());
        // getSavedLocation checks this marker, since stored zero coordinates would otherwise be
        // indistinguishable from a real fix.
        editor.putBoolean("location_has_been_saved", true);
        editor.apply();
    }

    public Location getSavedLocation() {
        if (prefs.getBoolean("location_has_been_saved", false)) {
            Location savedLocation = new Location(prefs.getString("location_provider", "location"));
            savedLocation.setLatitude(prefs.getFloat("location_lat", 0));
            savedLocation.setLongitude(prefs.getFloat("location_lon", 0));
            savedLocation.setAccuracy(prefs.getFloat("location_accuracy", 0));
            savedLocation.setTime(prefs.getLong("location_timestamp", 0));
            return savedLocation;
        } else {
            return null;
        }
    }

    public long getLastAppCrash() {
        // Unset reads 0, the epoch, so AppRater's seven-day crash gate passes.
        return prefs.getLong("last_app_crash", 0);
    }

    //region RATING
    public void incrementLaunchCount() {
        // Called once per process start from CustomApplication.
        editor.putInt("app_launch_count", getAppLaunchCount() + 1);
        editor.apply();
    }

    public int getAppLaunchCount() {
        return prefs.getInt("app_launch_count", 0);
    }

    public void incrementNavigationCount() {
        // AppRater requires at least 60 of these before any popup.
        editor.putInt("navigation_action_count", getNavigationCount() + 1);
        editor.apply();
    }

    public int getNavigationCount() {
        return prefs.getInt("navigation_action_count", 0);
    }

    public boolean hasRatingPopupBeenClicked() {
        return prefs.getBoolean("has_rating_popup_been_clicked", false);
    }

    public boolean hasPurchasePopupBeenClicked() {
        return prefs.getBoolean("has_purchase_popup_been_clicked", false);
    }

    public int getRatingDismissCount() {
        // AppRater treats 2 or more dismissals as retiring the rating popup; the purchase counter
        // below works the same way.
        return prefs.getInt("RATING_POPUP_DISMISS_COUNT", 0);
    }

    public void incrementRatingDismissCount() {
        editor.putInt("RATING_POPUP_DISMISS_COUNT", getRatingDismissCount() + 1);
        editor.apply();
    }

    public int getPurchaseDismissCount() {
        return prefs.getInt("PURCHASE_POPUP_DISMISS_COUNT", 0);
    }

    public void incrementPurchaseDismissCount() {
        editor.putInt("PURCHASE_POPUP_DISMISS_COUNT", getPurchaseDismissCount() + 1);
        editor.apply();
    }

    public AppRater.PopupType getLastPopupTypeShown() {
        // Stored as the enum ordinal, with -1 meaning never set, which maps to None. Example:
        // Purchase is stored as 2 and read back through values()[2].
        int index = prefs.getInt("LAST_POPUP_TYPE_SHOWN", -1);
        if (index == -1) {
            return AppRater.PopupType.None;
        }
        return AppRater.PopupType.values()[index];
    }

    public void setLastPopupTypeShown(AppRater.PopupType type) {
        editor.putInt("LAST_POPUP_TYPE_SHOWN", type.ordinal());
        editor.apply();
    }

    public AppRater.PopupType getLastStartCardTypeShown() {
        int index = prefs.getInt("LAST_START_CARD_TYPE_SHOWN", -1);
        if (index == -1) {
            return AppRater.PopupType.None;
        }
        return AppRater.PopupType.values()[index];
    }

    /**
     * Stores the type and the current time together; AppRater uses both for the card rotation and
     * the one-day gap.
     */
    public void recordStartCardShown(AppRater.PopupType type) {
        setLastStartCardTypeShown(type);
        saveStartCardTime();
    }

    public long getTimeOfLastStartCardShown() {
        return prefs.getLong("TIME_OF_LAST_START_CARD_SHOWN", 0);
    }

    public void saveStartCardTime() {
        editor.putLong("TIME_OF_LAST_START_CARD_SHOWN", System.currentTimeMillis());
        editor.apply();
    }

    public void setLastStartCardTypeShown(AppRater.PopupType type) {
        editor.putInt("LAST_START_CARD_TYPE_SHOWN", type.ordinal());
        editor.apply();
    }

    public boolean hasRatingStartCardBeenClicked() {
        return prefs.getBoolean("HAS_RATING_START_CARD_BEEN_CLICKED", false);
    }

    public void setRatingStartCardClicked() {
        editor.putBoolean("HAS_RATING_START_CARD_BEEN_CLICKED", true);
        editor.apply();
    }

    public long getTimeOfLastPopupShown() {
        return prefs.getLong("TIME_OF_LAST_POPUP_SHOWN", 0);
    }

    public void savePopupTime() {
        // AppRater's popup alternation waits until more than 10 days have passed since this time.
        editor.putLong("TIME_OF_LAST_POPUP_SHOWN", System.currentTimeMillis());
        editor.apply();
    }
    //endregion

    //region Guidelines
    public void incrementJourneyGuidelineDismissCount() {
        editor.putInt("JOURNEY_GUIDELINE_DISMISS_COUNT", getJourneyGuidelineDismissCount() + 1);
        editor.apply();
    }

    public int getJourneyGuidelineDismissCount() {
        return prefs.getInt("JOURNEY_GUIDELINE_DISMISS_COUNT", 0);
    }
    //endregion

    public boolean isLocationBlocked() {
        // Copied into CustomApplication.isLocationBlocked once at process start.
        return prefs.getBoolean("LOCATION_BLOCKED", false);
    }

    public void setLocationBlocked(boolean locationBlocked) {
        editor.putBoolean("LOCATION_BLOCKED", locationBlocked);
        editor.apply();
    }

    public int getSavedVersionCode() {
        return prefs.getInt("SAVED_VERSION_CODE", 0);
    }

    public void setSavedVersionCode(int versionCode) {
        editor.putInt("SAVED_VERSION_CODE", versionCode);
        editor.apply();
    }
}
