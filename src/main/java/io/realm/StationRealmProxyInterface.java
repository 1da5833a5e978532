/*
 * Declares the six Station accessors that StationRealmProxy implements, letting copy read a source
 * and write its managed copy through one type.
 */
package io.realm;

public interface StationRealmProxyInterface {

    void setLat(double value);

    void setName(String value);

    void setFavorite(boolean value);

    void setLon(double value);

    void setKeyword(String value);

    String getName();

    void setId(String value);

    String getKeyword();

    String getId();

    boolean isFavorite();

    double getLat();

    double getLon();
}
