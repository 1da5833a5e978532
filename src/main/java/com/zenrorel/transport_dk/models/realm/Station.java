/*
 * Realm-persisted transit station that can also travel as a Parcel or as a JSONObject. Realm
 * stores the id, name, lat, lon, isFavorite and keyword fields, while location is ignored by Realm
 * and built lazily from lat and lon by getLocation. toJson and the String constructor share the
 * keys name, id, lat, lon and isFavorite, and writeToParcel and the private Parcel constructor
 * share one field order. keyword travels through neither path.
 */
package com.zenrorel.transport_dk.models.realm;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenrorel.transport_dk.utils.Utilities;

import io.realm.RealmObject;
import io.realm.StationRealmProxyInterface;
import io.realm.annotations.Ignore;

import org.json.JSONException;
import org.json.JSONObject;

public class Station extends RealmObject implements Parcelable, StationRealmProxyInterface {
    public String id;
    public String name;
    public double lat;
    public double lon;
    public boolean isFavorite;
    public String keyword;
    /**
     * Cached result of getLocation; once created, it is not rebuilt when setLat or setLon later
     * change the coordinates.
     */
    @Ignore
    private Location location;

    public Station(String name, String id, double lat, double lon) {
        setName(name);
        setId(id);
        setLat(lat);
        setLon(lon);
        setFavorite(false);
    }

    public Station() {
    }

    /**
     * Parses a JSON string with the same keys toJson writes. On a parse error or a missing key the
     * stack trace is printed, fields set before the failure keep their values, and the rest stay
     * at their defaults.
     */
    public Station(String s) {
        try {
            JSONObject obj = new JSONObject(s);

            setName(obj.getString("name"));
            setId(obj.getString("id"));
            setLat(obj.getDouble("lat"));
            setLon(obj.getDouble("lon"));
            setFavorite(obj.getBoolean("isFavorite"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Location getLocation() {
        if (location == null)
            location = Utilities.createLocation(getLat(), getLon());

        return location;
    }


    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", getName());
            obj.put("id", getId());
            // lat and lon come from the cached location. Until getLocation() has been called, they
            // come from the fields.
            if (location != null) {
                obj.put("lat", location.getLatitude());
                obj.put("lon", location.getLongitude());
            } else {
                obj.put("lat", getLat());
                obj.put("lon", getLon());
            }
            obj.put("isFavorite", isFavorite());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    @Override
    public String toString() {
        return getName();
    }

    // Parcelling part
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes name, id, lat and lon, then the favorite flag as a one-element boolean array; the
        // Parcel constructor reads in exactly this order, so any change must be made in both.
        dest.writeString(getName());
        dest.writeString(getId());
        dest.writeDouble(getLat());
        dest.writeDouble(getLon());

        boolean[] favbool = {isFavorite()};
        dest.writeBooleanArray(favbool);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild Station objects and arrays from a Parcel; createFromParcel
     * delegates to the private Parcel constructor.
     */
    public static final Creator<Station> CREATOR = new Creator<Station>() {
        @Override
        public Station createFromParcel(Parcel in) {
            return new Station(in);
        }

        @Override
        public Station[] newArray(int size) {
            return new Station[size];
        }
    };

    private Station(Parcel in) {
        setName(in.readString());
        setId(in.readString());
        setLat(in.readDouble());
        setLon(in.readDouble());

        // must match the single-element array written in writeToParcel
        boolean[] favbool = new boolean[1];
        in.readBooleanArray(favbool);
        setFavorite(favbool[0]);
    }

    @Override
    public boolean equals(Object x) {

        // Two stations are equal when their ids match ignoring case, e.g. "ab12" and "AB12"; any
        // non-Station, including null, is unequal.
        if (!(x instanceof Station))
            return false;

        return ((Station) x).getId().equalsIgnoreCase(getId());

    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getId() {
        return id;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
