package io.realm;

/**
 * Accessors for StationLog's two persisted fields, which the proxy implements against table
 * columns.
 */
public interface StationLogRealmProxyInterface {
    public String a();
    public void a(String value);
    public long b();
    public void a(long value);
}
