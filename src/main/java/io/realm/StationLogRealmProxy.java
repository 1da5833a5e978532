/*
 * Backs StationLog objects with rows of the Realm table "class_StationLog": each proxy reads and
 * writes stationId and timestamp directly on its row, using the column indices held in a
 * StationLogColumnInfo. The static methods register the schema entry, create the table, and check
 * an existing table against the expected two columns. That check returns the column info the
 * proxies use. Other static methods copy a StationLog into a Realm. A proxy takes its Realm, row
 * and column info from the thread-local BaseRealm.objectContext, so that context must be set on
 * the thread that builds or first touches it. Equality and hashing go by Realm path, table name
 * and row index.
 */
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
     * Holds the table column indices of the two persisted fields: stationIdIndex for "stationId"
     * and timestampIndex for "timestamp", as filled in by the constructor.
     */
    static final class StationLogColumnInfo extends ColumnInfo implements Cloneable {

        /**
         * Index of the "stationId" column, used by getStationId and setStationId; set by the
         * constructor or by copyColumnInfoFrom.
         */
        public long stationIdIndex;
        public long timestampIndex;

        /**
         * copyColumnInfo and clone both delegate to copy(), so all three return a
         * StationLogColumnInfo.
         */
        @Override
        public final ColumnInfo copyColumnInfo() {
            return copy();
        }

        @Override
        public final Object clone() {
            return copy();
        }

        /**
         * Looks up both columns by name in the "StationLog" table and records them in a
         * name-to-index map, which copyColumnInfoFrom(ColumnInfo) copies along with the fields.
         */
        StationLogColumnInfo(String realmPath, Table table) {
            final Map<String, Long> indices = new HashMap<String, Long>(2);
            this.stationIdIndex = getValidColumnIndex(realmPath, table, "StationLog", "stationId");
            indices.put("stationId", Long.valueOf(this.stationIdIndex));
            this.timestampIndex = getValidColumnIndex(realmPath, table, "StationLog", "timestamp");
            indices.put("timestamp", Long.valueOf(this.timestampIndex));
            setIndicesMap(indices);
        }

        /**
         * Overwrites both indices and the name map with those of other; other must be a
         * StationLogColumnInfo or the cast throws ClassCastException.
         */
        @Override
        public final void copyColumnInfoFrom(ColumnInfo other) {
            final StationLogColumnInfo otherInfo = (StationLogColumnInfo) other;
            this.stationIdIndex = otherInfo.stationIdIndex;
            this.timestampIndex = otherInfo.timestampIndex;
            setIndicesMap(otherInfo.getIndicesMap());
        }

        /**
         * Calls the superclass copyColumnInfo rather than the override above, so copy and
         * copyColumnInfo do not call each other endlessly; the cast needs the base result to be a
         * StationLogColumnInfo.
         */
        public final StationLogColumnInfo copy() {
            return (StationLogColumnInfo) super.copyColumnInfo();
        }

    }
    /**
     * Both fields are set only by initialize(), and each accessor checks proxyState for null
     * before calling it.
     */
    private StationLogColumnInfo columnInfo;
    private ProxyState<com.zenrorel.transport_dk.models.StationLog> proxyState;

    /**
     * Initializes from the thread context if needed, then marks construction finished, after which
     * the setters take their non-construction branch.
     */
    StationLogRealmProxy() {
        if (proxyState == null) {
            initialize();
        }
        proxyState.setConstructionFinished();
    }

    /**
     * Reads the thread-local context BaseRealm.objectContext, so a proxy must be built while that
     * context is populated. Its getColumnInfo() result must be a StationLogColumnInfo.
     */
    private void initialize() {
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (StationLogColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<>(com.zenrorel.transport_dk.models.StationLog.class, this);
        proxyState.setRealm(context.getRealm());
        proxyState.setRow(context.getRow());
        proxyState.setAcceptDefaultValue(context.getAcceptDefaultValue());
        proxyState.setExcludeFields(context.getExcludeFields());
    }

    /**
     * Checks that the owning Realm is still valid, then reads the row's string at stationIdIndex.
     */
    @Override
    public String getStationId() {
        if (proxyState == null) {
            initialize();
        }

        proxyState.getRealm().checkIfValid();
        return proxyState.getRow().getString(columnInfo.stationIdIndex);
    }

    @Override
    public void setStationId(String value) {
        if (proxyState == null) {
            initialize();
        }

        // When proxyState.isUnderConstruction() holds, the value is written through the row's table
        // with its row index and a trailing true. If proxyState.getAcceptDefaultValue() is false,
        // the call changes nothing.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) return;
            final Row row = proxyState.getRow();
            // A null stationId is stored as null; the column is created nullable in
            // createTable(SharedRealm).
            if (value == null) {
                row.getTable().setNull(columnInfo.stationIdIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.stationIdIndex, row.getIndex(), value, true);
            }
        } else {
            // Outside construction, the Realm is checked first and the write goes through the row
            // itself rather than through its table.
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().setNull(columnInfo.stationIdIndex);
            } else {
                proxyState.getRow().setString(columnInfo.stationIdIndex, value);
            }
        }
    }

    /**
     * timestamp is a non-nullable INTEGER column, so its value comes back as a primitive long.
     */
    @Override
    public long getTimestamp() {
        if (proxyState == null) {
            initialize();
        }

        proxyState.getRealm().checkIfValid();
        return proxyState.getRow().getLong(columnInfo.timestampIndex);
    }

    @Override
    public void setTimestamp(long value) {
        if (proxyState == null) {
            initialize();
        }

        // Same two paths as setStationId, with no null case because the value is a primitive long.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) return;
            final Row row = proxyState.getRow();
            row.getTable().setLong(columnInfo.timestampIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm().checkIfValid();
            proxyState.getRow().setLong(columnInfo.timestampIndex, value);
        }
    }

    /**
     * Adds "StationLog" with its two properties only when the schema lacks it; otherwise returns
     * the existing entry without checking its properties.
     */
    public static RealmObjectSchema createObjectSchema(RealmSchema schema) {
        if (!schema.contains("StationLog")) {
            RealmObjectSchema realmObjectSchema = schema.create("StationLog");
            realmObjectSchema.add(new Property("stationId", RealmFieldType.STRING, false, true, false));
            realmObjectSchema.add(new Property("timestamp", RealmFieldType.INTEGER, false, false, true));
            return realmObjectSchema;
        }
        return schema.get("StationLog");
    }

   @SuppressWarnings("cast")
    public static Table createTable(SharedRealm sharedRealm) {
        if (!sharedRealm.hasTable("class_StationLog")) {
            Table table = sharedRealm.getTable("class_StationLog");
            table.addColumn(RealmFieldType.STRING, "stationId", true);
            table.addColumn(RealmFieldType.INTEGER, "timestamp", false);
            table.addSearchIndex(table.getColumnIndex("stationId"));
            table.setPrimaryKey("");
            return table;
        }
        return sharedRealm.getTable("class_StationLog");
    }

   @SuppressWarnings("cast")
    public static StationLogColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (sharedRealm.hasTable("class_StationLog")) {
            Table table = sharedRealm.getTable("class_StationLog");
            final long columnCount = table.getColumnCount();
            // Fewer than 2 columns always fails; more than 2 only logs a warning when
            // allowExtraColumns is true. Example: 3 columns with allowExtraColumns false throws
            // "expected 2 but was 3".
            if (columnCount != 2) {
                if (columnCount < 2) {
                    throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 2 but was " + columnCount);
                }
                if (allowExtraColumns) {
                    RealmLog.warn("Field count is more than expected - expected 2 but was %1$d", columnCount);
                } else {
                    throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 2 but was " + columnCount);
                }
            }
            // Maps each column name to its type so the checks below can report a missing field or
            // a wrong type by name.
            Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
            for (long i = 0; i < columnCount; i++) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }

            // Built before the per-field checks, as they read stationIdIndex and timestampIndex
            // from it.
            final StationLogColumnInfo columnInfo = new StationLogColumnInfo(sharedRealm.getPath(), table);

            // StationLog declares no primary key, so any key found in the file is reported as
            // removed.
            if (table.hasPrimaryKey()) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary Key defined for field " + table.getColumnName(table.getPrimaryKey()) + " was removed.");
            }

            if (!columnTypes.containsKey("stationId")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'stationId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("stationId") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'stationId' in existing Realm file.");
            }
            // stationId must be nullable in the file (table.isColumnNullable true), matching how
            // createTable(SharedRealm) creates it. The check for timestamp below is the reverse.
            if (!table.isColumnNullable(columnInfo.stationIdIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'stationId' is required. Either set @Required to field 'stationId' or migrate using RealmObjectSchema.setNullable().");
            }
            if (!table.hasSearchIndex(table.getColumnIndex("stationId"))) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Index not defined for field 'stationId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
            }

            if (!columnTypes.containsKey("timestamp")) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'timestamp' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("timestamp") != RealmFieldType.INTEGER) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'long' for field 'timestamp' in existing Realm file.");
            }
            // timestamp must not be nullable, since a primitive long cannot hold null.
            if (table.isColumnNullable(columnInfo.timestampIndex)) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'timestamp' does support null values in the existing Realm file. Use corresponding boxed type for field 'timestamp' or migrate using RealmObjectSchema.setNullable().");
            }
            return columnInfo;
        }
        throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'StationLog' class is missing from the schema for this Realm.");
    }

    public static String getTableName() {
        return "class_StationLog";
    }

    /**
     * Unmodifiable list of the persisted field names, in the order createTable adds the columns.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("stationId");
        fieldNames.add("timestamp");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    @SuppressWarnings("cast")
    public static com.zenrorel.transport_dk.models.StationLog copyOrUpdate(Realm realm, com.zenrorel.transport_dk.models.StationLog object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // An object from a Realm on another thread is rejected; one already in a Realm with this
        // path is returned as is, without copying.
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy o = (RealmObjectProxy) object;
            if (o.realmGet$proxyState().getRealm() != null && o.realmGet$proxyState().getRealm().threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            if (o.realmGet$proxyState().getRealm() != null && o.realmGet$proxyState().getRealm().getPath().equals(realm.getPath())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // cache maps each source object to the copy already made for it, so a source met twice is
        // copied only once.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (com.zenrorel.transport_dk.models.StationLog) cachedRealmObject;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    @SuppressWarnings("cast")
    public static com.zenrorel.transport_dk.models.StationLog copy(Realm realm, com.zenrorel.transport_dk.models.StationLog newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (com.zenrorel.transport_dk.models.StationLog) cachedRealmObject;
        }

        // The new row is created with no excluded fields. It is put in cache before its fields are
        // set, so a repeated lookup of the same source returns this copy.
        com.zenrorel.transport_dk.models.StationLog realmObject = realm.createObjectInternal(com.zenrorel.transport_dk.models.StationLog.class, false, Collections.<String>emptyList());
        cache.put(newObject, (RealmObjectProxy) realmObject);

        StationLogRealmProxyInterface realmObjectCopy = (StationLogRealmProxyInterface) realmObject;
        // Values are read and written through StationLogRealmProxyInterface, so this cast needs
        // the source object to implement it.
        StationLogRealmProxyInterface realmObjectSource = (StationLogRealmProxyInterface) newObject;
        realmObjectCopy.setStationId(realmObjectSource.getStationId());
        realmObjectCopy.setTimestamp(realmObjectSource.getTimestamp());
        return realmObject;
    }

    @Override
    public String toString() {
        // A proxy that fails RealmObject.isValid is printed as "Invalid object" without touching
        // its row.
        if (!RealmObject.isValid(this)) {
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

    /**
     * Exposes the state that copyOrUpdate reads to compare thread ids and Realm paths.
     */
    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes the same three things equals compares, so equal proxies get equal hashes. The long
     * row index is folded to an int by xoring its high and low halves; for example, index 5 adds
     * 5.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm().getPath();
        String tableName = proxyState.getRow().getTable().getName();
        long rowIndex = proxyState.getRow().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another StationLogRealmProxy can be equal; it matches when it points at the same
        // row index of the same table in a Realm with the same path, whatever the field values.
        if (o == null || getClass() != o.getClass()) return false;

        StationLogRealmProxy aStationLog = (StationLogRealmProxy)o;

        String path = proxyState.getRealm().getPath();
        String otherPath = aStationLog.proxyState.getRealm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow().getTable().getName();
        String otherTableName = aStationLog.proxyState.getRow().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.getRow().getIndex() != aStationLog.proxyState.getRow().getIndex()) return false;

        return true;
    }

}
