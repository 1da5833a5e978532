/*
 * Declares the stationId and timestamp accessors that proxy copying calls through casts.
 */
package io.realm;

public interface StationLogRealmProxyInterface {
    public String getStationId();
    public void setStationId(String value);
    public long getTimestamp();
    public void setTimestamp(long value);
}
