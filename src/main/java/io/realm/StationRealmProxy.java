/*
 * Maps each of a Station's six properties onto one row of the class_Station table, so every getter
 * and setter reads or writes that row at a column index held in StationColumnInfo. Schema work
 * runs apart from the accessors: createObjectSchema and createTable build the Station schema and
 * table when they are absent, and validateTable checks an existing table field by field and
 * returns the index set the accessors use. Each proxy takes its Realm, row and column info from
 * the thread-local object context the first time a constructor or accessor finds proxyState null.
 * copyOrUpdate and copy bring an outside Station into a Realm, with a cache keyed by source object
 * so that a source copied earlier is returned rather than copied again.
 */
package io.realm;

import com.zenrorel.transport_dk.models.realm.Station;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.log.RealmLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Realm proxy for a Station, reading and writing its properties through a table row.
 */
public class StationRealmProxy extends Station
        implements RealmObjectProxy, StationRealmProxyInterface {

    /**
     * Holds the column index of each Station property in one table, resolved by name once, so the
     * accessors address cells by index instead of looking up a column name on every call.
     */
    static final class StationColumnInfo extends ColumnInfo
            implements Cloneable {

        /**
         * One column position per property. copyColumnInfoFrom overwrites all six together, so
         * they always describe the same table.
         */
        public long nameIndex;
        public long keywordIndex;
        public long idIndex;
        public long isFavoriteIndex;
        public long latIndex;
        public long lonIndex;

        /**
         * Resolves each of the six names through getValidColumnIndex against this table and stores
         * every index twice, in its field and in the name-to-index map handed to setIndicesMap, so
         * lookups by field and by name agree.
         */
        StationColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(6);
            this.nameIndex = getValidColumnIndex(path, table, "Station", "name");
            indicesMap.put("name", this.nameIndex);
            this.keywordIndex = getValidColumnIndex(path, table, "Station", "keyword");
            indicesMap.put("keyword", this.keywordIndex);
            this.idIndex = getValidColumnIndex(path, table, "Station", "id");
            indicesMap.put("id", this.idIndex);
            this.isFavoriteIndex = getValidColumnIndex(path, table, "Station", "isFavorite");
            indicesMap.put("isFavorite", this.isFavoriteIndex);
            this.latIndex = getValidColumnIndex(path, table, "Station", "lat");
            indicesMap.put("lat", this.latIndex);
            this.lonIndex = getValidColumnIndex(path, table, "Station", "lon");
            indicesMap.put("lon", this.lonIndex);

            // The map is handed over only after all six entries are in.
            setIndicesMap(indicesMap);
        }

        /**
         * Overwrites every index with the ones in src. src must be a StationColumnInfo or the cast
         * throws ClassCastException. The indices map is taken from src through setIndicesMap
         * rather than rebuilt from the fields.
         */
        @Override
        public final void copyColumnInfoFrom(ColumnInfo src) {
            final StationColumnInfo srcInfo = (StationColumnInfo) src;
            this.nameIndex = srcInfo.nameIndex;
            this.keywordIndex = srcInfo.keywordIndex;
            this.idIndex = srcInfo.idIndex;
            this.isFavoriteIndex = srcInfo.isFavoriteIndex;
            this.latIndex = srcInfo.latIndex;
            this.lonIndex = srcInfo.lonIndex;

            setIndicesMap(srcInfo.getIndicesMap());
        }

        /**
         * Both copyColumnInfo() and clone() route through here, so every copy comes back typed as
         * StationColumnInfo.
         */
        public final StationColumnInfo copy() {
            return (StationColumnInfo) super.copyColumnInfo();
        }

        @Override
        public ColumnInfo copyColumnInfo() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

    }
    /**
     * Set by initialize from the object context and read by every accessor for its column index.
     * It is null until the first initialize call.
     */
    private StationColumnInfo columnInfo;
    /**
     * Ties this proxy to its Realm and row. It has no field initializer, so it is null until
     * initialize runs, which is why every accessor checks it first.
     */
    private ProxyState<Station> proxyState;
    /**
     * The six property names in the order the class declares them, wrapped unmodifiable so that
     * holders of the list cannot change it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("name");
        fieldNames.add("keyword");
        fieldNames.add("id");
        fieldNames.add("isFavorite");
        fieldNames.add("lat");
        fieldNames.add("lon");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The null check matters because the Station superclass constructor runs before this body, and
     * any overridden setter it calls has already run initialize. proxyState has no field
     * initializer, so that value is kept. Without initialize here, proxyState could be null and
     * setConstructionFinished would throw NullPointerException.
     */
    StationRealmProxy() {
        if (proxyState == null) {
            initialize();
        }
        proxyState.setConstructionFinished();
    }

    /**
     * Builds the column info and proxy state from the context held in BaseRealm.objectContext.
     * Every accessor calls this first while proxyState is still null.
     */
    private void initialize() {
        // The context has to be filled for this object before the proxy is built. Its column info
        // is cast to StationColumnInfo, so a context prepared for another class throws
        // ClassCastException here.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (StationColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<Station>(Station.class, this);
        // Realm, row, default-value flag and excluded fields are all copied into proxyState now,
        // so later accessor calls do not depend on what the context holds by then.
        proxyState.setRealm(context.getRealm());
        proxyState.setRow(context.getRow());
        proxyState.setAcceptDefaultValue(context.getAcceptDefaultValue());
        proxyState.setExcludeFields(context.getExcludeFields());
    }

    @Override
    public String getName() {
        if (proxyState == null) {
            initialize();
        }
        // Every getter calls proxyState.getRealm().checkIfValid() before reading the row.
        proxyState.getRealm().checkIfValid();
        // Reads the cell at this row and nameIndex. createTable makes this column nullable, so the
        // result may be null.
        return proxyState.getRow().getString(columnInfo.nameIndex);
    }

    @Override
    public void setName(String value) {
        if (proxyState == null) {
            initialize();
        }
        // There are two write paths. When isUnderConstruction() holds, the setter returns early
        // unless getAcceptDefaultValue() also holds, and otherwise writes through the row's table
        // at the row's index. When isUnderConstruction() does not hold, it calls
        // getRealm().checkIfValid() and writes on the row directly.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            final io.realm.internal.Row row = proxyState.getRow();
            // A null value needs setNull because setString is used here only for non-null strings.
            // The getter then reads null back from the nullable column.
            if (value == null) {
                row.getTable().setNull(columnInfo.nameIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.nameIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().setNull(columnInfo.nameIndex);
            } else {
                proxyState.getRow().setString(columnInfo.nameIndex, value);
            }
        }
    }

    /**
     * Same read as getName, on keywordIndex.
     */
    @Override
    public String getKeyword() {
        if (proxyState == null) {
            initialize();
        }
        proxyState.getRealm().checkIfValid();
        return proxyState.getRow().getString(columnInfo.keywordIndex);
    }

    /**
     * Same two write paths and null handling as setName, on keywordIndex.
     */
    @Override
    public void setKeyword(String value) {
        if (proxyState == null) {
            initialize();
        }
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            final io.realm.internal.Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(columnInfo.keywordIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.keywordIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().setNull(columnInfo.keywordIndex);
            } else {
                proxyState.getRow().setString(columnInfo.keywordIndex, value);
            }
        }
    }

    /**
     * Same read as getName, on idIndex.
     */
    @Override
    public String getId() {
        if (proxyState == null) {
            initialize();
        }
        proxyState.getRealm().checkIfValid();
        return proxyState.getRow().getString(columnInfo.idIndex);
    }

    /**
     * Same two write paths and null handling as setName, on idIndex.
     */
    @Override
    public void setId(String value) {
        if (proxyState == null) {
            initialize();
        }
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            final io.realm.internal.Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(columnInfo.idIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.idIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().setNull(columnInfo.idIndex);
            } else {
                proxyState.getRow().setString(columnInfo.idIndex, value);
            }
        }
    }

    /**
     * Reads the boolean column. createTable makes it non-nullable and validateTable rejects it if
     * nullable, so there is no null case to handle.
     */
    @Override
    public boolean isFavorite() {
        if (proxyState == null) {
            initialize();
        }
        proxyState.getRealm().checkIfValid();
        return (boolean) proxyState.getRow().getBoolean(columnInfo.isFavoriteIndex);
    }

    /**
     * Follows setName's two paths. The primitive argument can never be null, so there is no
     * setNull branch.
     */
    @Override
    public void setFavorite(boolean value) {
        if (proxyState == null) {
            initialize();
        }
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            final io.realm.internal.Row row = proxyState.getRow();
            row.getTable().setBoolean(columnInfo.isFavoriteIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm().checkIfValid();
            proxyState.getRow().setBoolean(columnInfo.isFavoriteIndex, value);
        }
    }

    /**
     * Reads lat from a non-nullable double column, so there is no null case.
     */
    @Override
    public double getLat() {
        if (proxyState == null) {
            initialize();
        }
        proxyState.getRealm().checkIfValid();
        return proxyState.getRow().getDouble(columnInfo.latIndex);
    }

    /**
     * Same paths as setFavorite, writing a double to latIndex.
     */
    @Override
    public void setLat(double value) {
        if (proxyState == null) {
            initialize();
        }
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            final io.realm.internal.Row row = proxyState.getRow();
            row.getTable().setDouble(columnInfo.latIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm().checkIfValid();
            proxyState.getRow().setDouble(columnInfo.latIndex, value);
        }
    }

    /**
     * Reads lon from a non-nullable double column, just as getLat does.
     */
    @Override
    public double getLon() {
        if (proxyState == null) {
            initialize();
        }
        proxyState.getRealm().checkIfValid();
        return proxyState.getRow().getDouble(columnInfo.lonIndex);
    }

    /**
     * Same paths as setLat, writing to lonIndex.
     */
    @Override
    public void setLon(double value) {
        if (proxyState == null) {
            initialize();
        }
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            final io.realm.internal.Row row = proxyState.getRow();
            row.getTable().setDouble(columnInfo.lonIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm().checkIfValid();
            proxyState.getRow().setDouble(columnInfo.lonIndex, value);
        }
    }

    /**
     * Returns the existing "Station" schema when contains reports it. Otherwise it builds one with
     * the six properties in field order.
     */
    public static RealmObjectSchema createObjectSchema(RealmSchema realmSchema) {
        if (!realmSchema.contains("Station")) {
            RealmObjectSchema realmObjectSchema = realmSchema.create("Station");
            // The last two flags split the columns the same way createTable does. The fourth is
            // true for exactly the four columns that get a search index, and the fifth for exactly
            // the three non-nullable ones.
            realmObjectSchema.add(new Property("name", RealmFieldType.STRING, false, true, false));
            realmObjectSchema.add(new Property("keyword", RealmFieldType.STRING, false, true, false));
            realmObjectSchema.add(new Property("id", RealmFieldType.STRING, false, true, false));
            realmObjectSchema.add(new Property("isFavorite", RealmFieldType.BOOLEAN, false, true, true));
            realmObjectSchema.add(new Property("lat", RealmFieldType.DOUBLE, false, false, true));
            realmObjectSchema.add(new Property("lon", RealmFieldType.DOUBLE, false, false, true));
            return realmObjectSchema;
        }
        // An existing schema is returned unchanged, even if its properties differ from the six
        // above.
        return realmSchema.get("Station");
    }

    /**
     * Adds the columns, indexes and primary-key setting only when class_Station is absent. An
     * existing table is returned with no check, which is left to validateTable.
     */
    public static io.realm.internal.Table createTable(SharedRealm sharedRealm) {
        if (!sharedRealm.hasTable("class_Station")) {
            io.realm.internal.Table table = sharedRealm.getTable("class_Station");
            // The last argument is true for the three string columns and false for the boolean and
            // double columns. validateTable requires table.isColumnNullable to split the columns
            // the same way.
            table.addColumn(RealmFieldType.STRING, "name", true);
            table.addColumn(RealmFieldType.STRING, "keyword", true);
            table.addColumn(RealmFieldType.STRING, "id", true);
            table.addColumn(RealmFieldType.BOOLEAN, "isFavorite", false);
            table.addColumn(RealmFieldType.DOUBLE, "lat", false);
            table.addColumn(RealmFieldType.DOUBLE, "lon", false);
            // These four columns are the ones validateTable requires to pass table.hasSearchIndex.
            // lat and lon appear in neither place.
            table.addSearchIndex(table.getColumnIndex("name"));
            table.addSearchIndex(table.getColumnIndex("keyword"));
            table.addSearchIndex(table.getColumnIndex("id"));
            table.addSearchIndex(table.getColumnIndex("isFavorite"));
            table.setPrimaryKey("");
            return table;
        }
        return sharedRealm.getTable("class_Station");
    }

    /**
     * Checks an existing class_Station table against what the accessors expect and returns the
     * column info they will use. Each mismatch throws RealmMigrationNeededException carrying the
     * Realm path, and the first failed check stops the method.
     */
    public static StationColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.hasTable("class_Station")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'Station' class is missing from the schema for this Realm.");
        }
        io.realm.internal.Table table = sharedRealm.getTable("class_Station");
        final long columnCount = table.getColumnCount();
        // Count check: 5 columns always throws, 7 columns logs a warning when allowExtraColumns is
        // true and throws when it is false, and exactly 6 passes straight through.
        if (columnCount != 6) {
            if (columnCount < 6) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 6 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.warn("Field count is more than expected - expected 6 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 6 but was " + columnCount);
            }
        }
        // The name-to-type map covers every column, extras included, so the checks below find
        // types by name and do not depend on column order.
        final Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks so that isColumnNullable can be asked by resolved
        // index. Its constructor resolves all six names before the containsKey checks below run.
        final StationColumnInfo columnInfo = new StationColumnInfo(sharedRealm.getPath(), table);

        // Throws when table.hasPrimaryKey() holds, and the message names the column found at
        // table.getPrimaryKey().
        if (table.hasPrimaryKey()) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary Key defined for field " + table.getColumnName(table.getPrimaryKey()) + " was removed.");
        }
        // Each field gets the same chain: present, right type, nullable or not, then indexed when
        // createTable indexes it.
        if (!columnTypes.containsKey("name")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'name' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("name") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'name' in existing Realm file.");
        }
        // String fields must pass table.isColumnNullable here, while isFavorite, lat and lon must
        // fail it further down.
        if (!table.isColumnNullable(columnInfo.nameIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'name' is required. Either set @Required to field 'name' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("name"))) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Index not defined for field 'name' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("keyword")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'keyword' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("keyword") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'keyword' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.keywordIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'keyword' is required. Either set @Required to field 'keyword' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("keyword"))) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Index not defined for field 'keyword' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("id")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("id") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'id' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.idIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'id' is required. Either set @Required to field 'id' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("id"))) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Index not defined for field 'id' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("isFavorite")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'isFavorite' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("isFavorite") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'isFavorite' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.isFavoriteIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'isFavorite' does support null values in the existing Realm file. Use corresponding boxed type for field 'isFavorite' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("isFavorite"))) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Index not defined for field 'isFavorite' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        // lat and lon skip the search-index check, just as createTable gives them no index.
        if (!columnTypes.containsKey("lat")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'lat' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("lat") != RealmFieldType.DOUBLE) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'double' for field 'lat' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.latIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'lat' does support null values in the existing Realm file. Use corresponding boxed type for field 'lat' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("lon")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'lon' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("lon") != RealmFieldType.DOUBLE) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'double' for field 'lon' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.lonIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'lon' does support null values in the existing Realm file. Use corresponding boxed type for field 'lon' or migrate using RealmObjectSchema.setNullable().");
        }
        // Reached only when every check above has passed.
        return columnInfo;
    }

    /**
     * Returns object itself when it already belongs to a Realm with the same getPath() as realm. It
     * throws when the object's Realm has a different threadId. Otherwise it returns the cached copy
     * or makes a new one. The update flag is only handed on to copy.
     */
    public static Station copyOrUpdate(Realm realm, Station object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // True for any proxy. An unmanaged Station skips both checks below and goes straight to
        // the cache lookup.
        boolean realmIsChanged = object instanceof RealmObjectProxy;
        if (realmIsChanged) {
            RealmObjectProxy objectProxy = (RealmObjectProxy) object;
            final BaseRealm otherRealm = objectProxy.realmGet$proxyState().getRealm();
            // A proxy whose Realm is null passes this thread check.
            if (otherRealm != null && otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
        }
        if (realmIsChanged) {
            RealmObjectProxy objectProxy = (RealmObjectProxy) object;
            // Matching is by path, so an object from another instance on the same file and the
            // same thread is returned as is rather than copied.
            if (objectProxy.realmGet$proxyState().getRealm() != null && objectProxy.realmGet$proxyState().getRealm().getPath().equals(realm.getPath())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // A source found in the cache returns the copy made for it earlier, so repeated references
        // to one source resolve to one managed object.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Station) cachedRealmObject;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new Station through realm.createObjectInternal and copies all six fields from the
     * source through the shared accessor interface.
     */
    public static Station copy(Realm realm, Station newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // copy repeats the cache check, so a direct call still returns an earlier copy instead of
        // creating a second row.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (Station) cachedRealmObject;
        } else {
            Station realmObject = realm.createObjectInternal(Station.class, false, Collections.<String>emptyList());
            // Cached before the fields are copied, so the source already maps to its copy while
            // the copy is being filled.
            cache.put(newObject, (RealmObjectProxy) realmObject);

            // The source cast throws ClassCastException if newObject's class does not implement
            // StationRealmProxyInterface.
            StationRealmProxyInterface realmObjectSource = (StationRealmProxyInterface) newObject;
            StationRealmProxyInterface realmObjectCopy = (StationRealmProxyInterface) realmObject;

            // Each setter on realmObjectCopy takes whichever write path its proxyState is in, as
            // described at setName.
            realmObjectCopy.setName(realmObjectSource.getName());
            realmObjectCopy.setKeyword(realmObjectSource.getKeyword());
            realmObjectCopy.setId(realmObjectSource.getId());
            realmObjectCopy.setFavorite(realmObjectSource.isFavorite());
            realmObjectCopy.setLat(realmObjectSource.getLat());
            realmObjectCopy.setLon(realmObjectSource.getLon());
            return realmObject;
        }
    }

    /**
     * copyOrUpdate reads this to find which Realm a proxy belongs to.
     */
    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Combines the Realm path, table name and row index with the 17/31 scheme, so proxies on the
     * same row of the same file hash alike. For example, row 5 adds 5, and row 2^32 folds to
     * (int)(2^32 ^ 1) = 1.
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

    /**
     * The same table name that createTable and validateTable use.
     */
    public static String getTableName() {
        return "class_Station";
    }
}
