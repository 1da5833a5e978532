package io.realm;

import com.zenrorel.transport_dk.models.StationLog;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.log.RealmLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StationLogRealmProxy extends com.zenrorel.transport_dk.models.StationLog
    implements RealmObjectProxy, StationLogRealmProxyInterface {

    /**
     * Holds the table column indices of the two persisted fields: a for "stationId" and b for
     * "timestamp", as filled in by the constructor.
     */
    static final class StationLogColumnInfo extends ColumnInfo implements Cloneable {

        public long a;
        public long b;

        @Override
        public final ColumnInfo b() {
            return a();
        }

        @Override
        public final Object clone() {
            return a();
        }

        /**
         * Looks up both columns by name in the "StationLog" table and records them in a
         * name-to-index map, which a(ColumnInfo) copies along with the fields.
         */
        StationLogColumnInfo(String realmPath, Table table) {
            final Map<String, Long> indices = new HashMap<String, Long>(2);
            this.a = a(realmPath, table, "StationLog", "stationId");
            indices.put("stationId", Long.valueOf(this.a));
            this.b = a(realmPath, table, "StationLog", "timestamp");
            indices.put("timestamp", Long.valueOf(this.b));
            a(indices);
        }

        /**
         * The argument must be a StationLogColumnInfo, or the cast throws ClassCastException.
         */
        @Override
        public final void a(ColumnInfo other) {
            final StationLogColumnInfo otherInfo = (StationLogColumnInfo) other;
            this.a = otherInfo.a;
            this.b = otherInfo.b;
            a(otherInfo.c());
        }

        public final StationLogColumnInfo a() {
            return (StationLogColumnInfo) super.b();
        }

    }
    private StationLogColumnInfo c;
    private ProxyState<com.zenrorel.transport_dk.models.StationLog> d;

    /**
     * Every accessor repeats this null check, so the proxy state exists before its first use.
     */
    StationLogRealmProxy() {
        if (d == null) {
            e();
        }
        d.g();
    }

    /**
     * Reads the thread-local BaseRealm.h context, so a proxy must be built while that context is
     * populated. Its c() result must be a StationLogColumnInfo.
     */
    private void e() {
        final BaseRealm.RealmObjectContext context = BaseRealm.h.get();
        this.c = (StationLogColumnInfo) context.c();
        this.d = new ProxyState<>(com.zenrorel.transport_dk.models.StationLog.class, this);
        d.a(context.a());
        d.a(context.b());
        d.a(context.d());
        d.a(context.e());
    }

    @Override
    public String getStationId() {
        if (d == null) {
            e();
        }

        d.a().e();
        return d.b().k(c.a);
    }

    @Override
    public void setStationId(String value) {
        if (d == null) {
            e();
        }

        // When d.f() holds, the value is written through the row's table with its row index and a
        // trailing true. If d.c() is false, the call changes nothing.
        if (d.f()) {
            if (!d.c()) return;
            final Row row = d.b();
            // A null stationId is stored as null; the column is created nullable in
            // a(SharedRealm).
            if (value == null) {
                row.u_().a(c.a, row.c(), true);
            } else {
                row.u_().a(c.a, row.c(), value, true);
            }
        } else {
            d.a().e();
            if (value == null) {
                d.b().c(c.a);
            } else {
                d.b().a(c.a, value);
            }
        }
    }

    @Override
    public long getTimestamp() {
        if (d == null) {
            e();
        }

        d.a().e();
        return d.b().f(c.b);
    }

    @Override
    public void setTimestamp(long value) {
        if (d == null) {
            e();
        }

        if (d.f()) {
            if (!d.c()) return;
            final Row row = d.b();
            row.u_().a(c.b, row.c(), value, true);
        } else {
            d.a().e();
            d.b().a(c.b, value);
        }
    }

    public static RealmObjectSchema a(RealmSchema schema) {
        if (!schema.c("StationLog")) {
            RealmObjectSchema realmObjectSchema = schema.b("StationLog");
            realmObjectSchema.a(new Property("stationId", RealmFieldType.STRING, false, true, false));
            realmObjectSchema.a(new Property("timestamp", RealmFieldType.INTEGER, false, false, true));
            return realmObjectSchema;
        }
        return schema.a("StationLog");
    }

   /**
    * Creates the table only if absent. stationId is nullable and search-indexed; timestamp is not
    * nullable.
    */
   @SuppressWarnings("cast")
    public static Table a(SharedRealm sharedRealm) {
        if (!sharedRealm.a("class_StationLog")) {
            Table table = sharedRealm.b("class_StationLog");
            table.a(RealmFieldType.STRING, "stationId", true);
            table.a(RealmFieldType.INTEGER, "timestamp", false);
            table.i(table.a("stationId"));
            table.b("");
            return table;
        }
        return sharedRealm.b("class_StationLog");
    }

   /**
    * Checks an existing table against this model and throws RealmMigrationNeededException on any
    * mismatch. Fewer than 2 columns always fails. More than 2 is only logged, and only when
    * allowExtraColumns is true.
    */
   @SuppressWarnings("cast")
    public static StationLogColumnInfo a(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (sharedRealm.a("class_StationLog")) {
            Table table = sharedRealm.b("class_StationLog");
            final long columnCount = table.d();
            if (columnCount != 2) {
                if (columnCount < 2) {
                    throw new RealmMigrationNeededException(sharedRealm.j(), "Field count is less than expected - expected 2 but was " + columnCount);
                }
                if (allowExtraColumns) {
                    RealmLog.b("Field count is more than expected - expected 2 but was %1$d", columnCount);
                } else {
                    throw new RealmMigrationNeededException(sharedRealm.j(), "Field count is more than expected - expected 2 but was " + columnCount);
                }
            }
            Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
            for (long i = 0; i < columnCount; i++) {
                columnTypes.put(table.c(i), table.d(i));
            }

            final StationLogColumnInfo columnInfo = new StationLogColumnInfo(sharedRealm.j(), table);

            // This model declares no primary key, so any key found in the file is reported as
            // removed.
            if (table.g()) {
                throw new RealmMigrationNeededException(sharedRealm.j(), "Primary Key defined for field " + table.c(table.f()) + " was removed.");
            }

            if (!columnTypes.containsKey("stationId")) {
                throw new RealmMigrationNeededException(sharedRealm.j(), "Missing field 'stationId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("stationId") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(sharedRealm.j(), "Invalid type 'String' for field 'stationId' in existing Realm file.");
            }
            // stationId must be nullable in the file (table.b true), matching how a(SharedRealm)
            // creates it. The check for timestamp below is the reverse.
            if (!table.b(columnInfo.a)) {
                throw new RealmMigrationNeededException(sharedRealm.j(), "Field 'stationId' is required. Either set @Required to field 'stationId' or migrate using RealmObjectSchema.setNullable().");
            }
            if (!table.k(table.a("stationId"))) {
                throw new RealmMigrationNeededException(sharedRealm.j(), "Index not defined for field 'stationId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
            }

            if (!columnTypes.containsKey("timestamp")) {
                throw new RealmMigrationNeededException(sharedRealm.j(), "Missing field 'timestamp' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("timestamp") != RealmFieldType.INTEGER) {
                throw new RealmMigrationNeededException(sharedRealm.j(), "Invalid type 'long' for field 'timestamp' in existing Realm file.");
            }
            if (table.b(columnInfo.b)) {
                throw new RealmMigrationNeededException(sharedRealm.j(), "Field 'timestamp' does support null values in the existing Realm file. Use corresponding boxed type for field 'timestamp' or migrate using RealmObjectSchema.setNullable().");
            }
            return columnInfo;
        }
        throw new RealmMigrationNeededException(sharedRealm.j(), "The 'StationLog' class is missing from the schema for this Realm.");
    }

    public static String d() {
        return "class_StationLog";
    }

    /**
     * Persisted field names in declared order. The list is unmodifiable, so add or remove throws
     * UnsupportedOperationException.
     */
    private static final List<String> e;
    static {
        List<String> f = new ArrayList<String>();
        f.add("stationId");
        f.add("timestamp");
        e = Collections.unmodifiableList(f);
    }

    /**
     * Rejects a proxy owned by a Realm on another thread. A proxy already in a Realm with the same
     * path is returned as is, without copying.
     */
    @SuppressWarnings("cast")
    public static com.zenrorel.transport_dk.models.StationLog a(Realm realm, com.zenrorel.transport_dk.models.StationLog object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy o = (RealmObjectProxy) object;
            if (o.s_().a() != null && o.s_().a().c != realm.c) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            if (o.s_().a() != null && o.s_().a().f().equals(realm.f())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.h.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (com.zenrorel.transport_dk.models.StationLog) cachedRealmObject;
        } else {
            return b(realm, object, update, cache);
        }
    }

    @SuppressWarnings("cast")
    public static com.zenrorel.transport_dk.models.StationLog b(Realm realm, com.zenrorel.transport_dk.models.StationLog newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (com.zenrorel.transport_dk.models.StationLog) cachedRealmObject;
        }

        // Always creates a fresh row; no key is consulted, and update is not read here.
        com.zenrorel.transport_dk.models.StationLog realmObject = realm.a(com.zenrorel.transport_dk.models.StationLog.class, false, Collections.<String>emptyList());
        // Caching before the fields are copied means a repeated source object within one copy maps
        // to this same row.
        cache.put(newObject, (RealmObjectProxy) realmObject);

        StationLogRealmProxyInterface realmObjectCopy = (StationLogRealmProxyInterface) realmObject;
        StationLogRealmProxyInterface realmObjectSource = (StationLogRealmProxyInterface) newObject;
        realmObjectCopy.setStationId(realmObjectSource.getStationId());
        realmObjectCopy.setTimestamp(realmObjectSource.getTimestamp());
        return realmObject;
    }

    @Override
    public String toString() {
        // A proxy that fails RealmObject.a is printed as "Invalid object" without touching its
        // row.
        if (!RealmObject.a(this)) {
            return "Invalid object";
        }
        StringBuilder builder = new StringBuilder("StationLog = [");
        builder.append("{stationId:");
        builder.append(getStationId() != null ? getStationId() : "null");
        builder.append("}");
        builder.append(",");
        builder.append("{timestamp:");
        builder.append(getTimestamp());
        builder.append("}");
        builder.append("]");
        return builder.toString();
    }

    @Override
    public ProxyState s_() {
        return d;
    }

    /**
     * Identity is realm path, table name and row index, matching equals. The row index is folded
     * to 32 bits: rowIndex 5 gives 5 ^ 0 = 5, so result = 31*(31*(31*17 + pathHash) + tableHash) +
     * 5.
     */
    @Override
    public int hashCode() {
        String realmName = d.a().f();
        String tableName = d.b().u_().k();
        long rowIndex = d.b().c();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal only when they point at the same row of the same table in the same
     * Realm path; field values are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StationLogRealmProxy aStationLog = (StationLogRealmProxy)o;

        String path = d.a().f();
        String otherPath = aStationLog.d.a().f();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = d.b().u_().k();
        String otherTableName = aStationLog.d.b().u_().k();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (d.b().c() != aStationLog.d.b().c()) return false;

        return true;
    }

}
