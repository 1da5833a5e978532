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
     * Holds the column index of each Station field in the table. The constructor resolves all six
     * indices and registers each one under its field name.
     */
    static final class StationColumnInfo extends ColumnInfo
            implements Cloneable {

        public long nameIndex;
        public long keywordIndex;
        public long idIndex;
        public long isFavoriteIndex;
        public long latIndex;
        public long lonIndex;

        StationColumnInfo(String path, Table table) {
            // Sized for the six fields registered below.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(6);
            this.nameIndex = a(path, table, "Station", "name");
            indicesMap.put("name", this.nameIndex);
            this.keywordIndex = a(path, table, "Station", "keyword");
            indicesMap.put("keyword", this.keywordIndex);
            this.idIndex = a(path, table, "Station", "id");
            indicesMap.put("id", this.idIndex);
            this.isFavoriteIndex = a(path, table, "Station", "isFavorite");
            indicesMap.put("isFavorite", this.isFavoriteIndex);
            this.latIndex = a(path, table, "Station", "lat");
            indicesMap.put("lat", this.latIndex);
            this.lonIndex = a(path, table, "Station", "lon");
            indicesMap.put("lon", this.lonIndex);

            a(indicesMap);
        }

        /**
         * Takes every index from another StationColumnInfo. Passing any other ColumnInfo subtype
         * fails the cast with ClassCastException.
         */
        @Override
        public final void a(ColumnInfo src) {
            final StationColumnInfo srcInfo = (StationColumnInfo) src;
            this.nameIndex = srcInfo.nameIndex;
            this.keywordIndex = srcInfo.keywordIndex;
            this.idIndex = srcInfo.idIndex;
            this.isFavoriteIndex = srcInfo.isFavoriteIndex;
            this.latIndex = srcInfo.latIndex;
            this.lonIndex = srcInfo.lonIndex;

            a(srcInfo.c());
        }

        /**
         * Both b() and clone() route through here, so every copy comes back typed as
         * StationColumnInfo.
         */
        public final StationColumnInfo copy() {
            return (StationColumnInfo) super.b();
        }

        @Override
        public ColumnInfo b() {
            return copy();
        }

        @Override
        public Object clone() {
            return copy();
        }

    }
    private StationColumnInfo columnInfo;
    private ProxyState<Station> proxyState;
    /**
     * These names follow the column order used in createTable and the order in which copy runs the
     * setters. Keep all three in step when a field changes. Callers cannot modify the list.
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
     * Station's constructor runs before this body and may already have called an overridden
     * accessor, which sets proxyState through initialize. The null check keeps that state instead
     * of building a second one.
     */
    StationRealmProxy() {
        if (proxyState == null) {
            initialize();
        }
        proxyState.g();
    }

    /**
     * Builds the column info and proxy state from the context held in BaseRealm.h. Every accessor
     * calls this first while proxyState is still null.
     */
    private void initialize() {
        final BaseRealm.RealmObjectContext context = BaseRealm.h.get();
        this.columnInfo = (StationColumnInfo) context.c();
        this.proxyState = new ProxyState<Station>(Station.class, this);
        proxyState.a(context.a());
        proxyState.a(context.b());
        proxyState.a(context.d());
        proxyState.a(context.e());
    }

    @Override
    public String getName() {
        if (proxyState == null) {
            initialize();
        }
        // Every getter calls proxyState.a().e() before reading the row.
        proxyState.a().e();
        return proxyState.b().k(columnInfo.nameIndex);
    }

    @Override
    public void setName(String value) {
        if (proxyState == null) {
            initialize();
        }
        // There are two write paths. When f() holds, the setter returns early unless c() also
        // holds, and otherwise writes through the row's table at the row's index. When f() does
        // not hold, it calls a().e() and writes on the row directly.
        if (proxyState.f()) {
            if (!proxyState.c()) {
                return;
            }
            final io.realm.internal.Row row = proxyState.b();
            // Null goes through its own call in both paths rather than being passed as a value.
            if (value == null) {
                row.u_().a(columnInfo.nameIndex, row.c(), true);
            } else {
                row.u_().a(columnInfo.nameIndex, row.c(), value, true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().c(columnInfo.nameIndex);
            } else {
                proxyState.b().a(columnInfo.nameIndex, value);
            }
        }
    }

    @Override
    public String getKeyword() {
        if (proxyState == null) {
            initialize();
        }
        proxyState.a().e();
        return proxyState.b().k(columnInfo.keywordIndex);
    }

    @Override
    public void setKeyword(String value) {
        if (proxyState == null) {
            initialize();
        }
        if (proxyState.f()) {
            if (!proxyState.c()) {
                return;
            }
            final io.realm.internal.Row row = proxyState.b();
            if (value == null) {
                row.u_().a(columnInfo.keywordIndex, row.c(), true);
            } else {
                row.u_().a(columnInfo.keywordIndex, row.c(), value, true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().c(columnInfo.keywordIndex);
            } else {
                proxyState.b().a(columnInfo.keywordIndex, value);
            }
        }
    }

    @Override
    public String getId() {
        if (proxyState == null) {
            initialize();
        }
        proxyState.a().e();
        return proxyState.b().k(columnInfo.idIndex);
    }

    @Override
    public void setId(String value) {
        if (proxyState == null) {
            initialize();
        }
        if (proxyState.f()) {
            if (!proxyState.c()) {
                return;
            }
            final io.realm.internal.Row row = proxyState.b();
            if (value == null) {
                row.u_().a(columnInfo.idIndex, row.c(), true);
            } else {
                row.u_().a(columnInfo.idIndex, row.c(), value, true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().c(columnInfo.idIndex);
            } else {
                proxyState.b().a(columnInfo.idIndex, value);
            }
        }
    }

    @Override
    public boolean isFavorite() {
        if (proxyState == null) {
            initialize();
        }
        proxyState.a().e();
        return (boolean) proxyState.b().g(columnInfo.isFavoriteIndex);
    }

    @Override
    public void setFavorite(boolean value) {
        if (proxyState == null) {
            initialize();
        }
        if (proxyState.f()) {
            if (!proxyState.c()) {
                return;
            }
            final io.realm.internal.Row row = proxyState.b();
            // A primitive setter has no null case, so each path makes a single write.
            row.u_().a(columnInfo.isFavoriteIndex, row.c(), value, true);
        } else {
            proxyState.a().e();
            proxyState.b().a(columnInfo.isFavoriteIndex, value);
        }
    }

    @Override
    public double getLat() {
        if (proxyState == null) {
            initialize();
        }
        proxyState.a().e();
        return proxyState.b().i(columnInfo.latIndex);
    }

    @Override
    public void setLat(double value) {
        if (proxyState == null) {
            initialize();
        }
        if (proxyState.f()) {
            if (!proxyState.c()) {
                return;
            }
            final io.realm.internal.Row row = proxyState.b();
            row.u_().a(columnInfo.latIndex, row.c(), value, true);
        } else {
            proxyState.a().e();
            proxyState.b().a(columnInfo.latIndex, value);
        }
    }

    @Override
    public double getLon() {
        if (proxyState == null) {
            initialize();
        }
        proxyState.a().e();
        return proxyState.b().i(columnInfo.lonIndex);
    }

    @Override
    public void setLon(double value) {
        if (proxyState == null) {
            initialize();
        }
        if (proxyState.f()) {
            if (!proxyState.c()) {
                return;
            }
            final io.realm.internal.Row row = proxyState.b();
            row.u_().a(columnInfo.lonIndex, row.c(), value, true);
        } else {
            proxyState.a().e();
            proxyState.b().a(columnInfo.lonIndex, value);
        }
    }

    /**
     * Returns the existing "Station" schema when c reports it. Otherwise it builds one with the
     * six properties in field order.
     */
    public static RealmObjectSchema createObjectSchema(RealmSchema realmSchema) {
        if (!realmSchema.c("Station")) {
            RealmObjectSchema realmObjectSchema = realmSchema.b("Station");
            realmObjectSchema.a(new Property("name", RealmFieldType.STRING, false, true, false));
            realmObjectSchema.a(new Property("keyword", RealmFieldType.STRING, false, true, false));
            realmObjectSchema.a(new Property("id", RealmFieldType.STRING, false, true, false));
            realmObjectSchema.a(new Property("isFavorite", RealmFieldType.BOOLEAN, false, true, true));
            realmObjectSchema.a(new Property("lat", RealmFieldType.DOUBLE, false, false, true));
            realmObjectSchema.a(new Property("lon", RealmFieldType.DOUBLE, false, false, true));
            return realmObjectSchema;
        }
        return realmSchema.a("Station");
    }

    public static io.realm.internal.Table createTable(SharedRealm sharedRealm) {
        // An existing class_Station is returned as it is, without any check of its columns.
        // validateTable is the step that checks them.
        if (!sharedRealm.a("class_Station")) {
            io.realm.internal.Table table = sharedRealm.b("class_Station");
            // The last argument is true for the three string columns and false for the boolean and
            // double columns. validateTable requires table.b to split the columns the same way.
            table.a(RealmFieldType.STRING, "name", true);
            table.a(RealmFieldType.STRING, "keyword", true);
            table.a(RealmFieldType.STRING, "id", true);
            table.a(RealmFieldType.BOOLEAN, "isFavorite", false);
            table.a(RealmFieldType.DOUBLE, "lat", false);
            table.a(RealmFieldType.DOUBLE, "lon", false);
            // These four columns are the ones validateTable requires to pass table.k. lat and lon
            // appear in neither place.
            table.i(table.a("name"));
            table.i(table.a("keyword"));
            table.i(table.a("id"));
            table.i(table.a("isFavorite"));
            table.b("");
            return table;
        }
        return sharedRealm.b("class_Station");
    }

    /**
     * Checks an existing class_Station against the six fields and returns their column indices.
     * Any mismatch throws RealmMigrationNeededException, and the first failing check decides the
     * message.
     */
    public static StationColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.a("class_Station")) {
            throw new RealmMigrationNeededException(sharedRealm.j(), "The 'Station' class is missing from the schema for this Realm.");
        }
        io.realm.internal.Table table = sharedRealm.b("class_Station");
        final long columnCount = table.d();
        // Fewer than six columns always throws. More than six throws unless allowExtraColumns is
        // true, in which case it only logs; for example, 7 columns logs "expected 6 but was 7".
        if (columnCount != 6) {
            if (columnCount < 6) {
                throw new RealmMigrationNeededException(sharedRealm.j(), "Field count is less than expected - expected 6 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.b("Field count is more than expected - expected 6 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.j(), "Field count is more than expected - expected 6 but was " + columnCount);
            }
        }
        // Maps each column name to its type, so the per-field checks below find a field by name
        // wherever it sits in the table.
        final Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.c(i), table.d(i));
        }

        final StationColumnInfo columnInfo = new StationColumnInfo(sharedRealm.j(), table);

        // Throws when table.g() holds, and the message names the column found at table.f().
        if (table.g()) {
            throw new RealmMigrationNeededException(sharedRealm.j(), "Primary Key defined for field " + table.c(table.f()) + " was removed.");
        }
        if (!columnTypes.containsKey("name")) {
            throw new RealmMigrationNeededException(sharedRealm.j(), "Missing field 'name' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("name") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.j(), "Invalid type 'String' for field 'name' in existing Realm file.");
        }
        // String fields must pass table.b here, while isFavorite, lat and lon must fail it further
        // down.
        if (!table.b(columnInfo.nameIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.j(), "Field 'name' is required. Either set @Required to field 'name' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!table.k(table.a("name"))) {
            throw new RealmMigrationNeededException(sharedRealm.j(), "Index not defined for field 'name' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("keyword")) {
            throw new RealmMigrationNeededException(sharedRealm.j(), "Missing field 'keyword' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("keyword") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.j(), "Invalid type 'String' for field 'keyword' in existing Realm file.");
        }
        if (!table.b(columnInfo.keywordIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.j(), "Field 'keyword' is required. Either set @Required to field 'keyword' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!table.k(table.a("keyword"))) {
            throw new RealmMigrationNeededException(sharedRealm.j(), "Index not defined for field 'keyword' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("id")) {
            throw new RealmMigrationNeededException(sharedRealm.j(), "Missing field 'id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("id") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.j(), "Invalid type 'String' for field 'id' in existing Realm file.");
        }
        if (!table.b(columnInfo.idIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.j(), "Field 'id' is required. Either set @Required to field 'id' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!table.k(table.a("id"))) {
            throw new RealmMigrationNeededException(sharedRealm.j(), "Index not defined for field 'id' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("isFavorite")) {
            throw new RealmMigrationNeededException(sharedRealm.j(), "Missing field 'isFavorite' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("isFavorite") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.j(), "Invalid type 'boolean' for field 'isFavorite' in existing Realm file.");
        }
        if (table.b(columnInfo.isFavoriteIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.j(), "Field 'isFavorite' does support null values in the existing Realm file. Use corresponding boxed type for field 'isFavorite' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!table.k(table.a("isFavorite"))) {
            throw new RealmMigrationNeededException(sharedRealm.j(), "Index not defined for field 'isFavorite' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("lat")) {
            throw new RealmMigrationNeededException(sharedRealm.j(), "Missing field 'lat' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("lat") != RealmFieldType.DOUBLE) {
            throw new RealmMigrationNeededException(sharedRealm.j(), "Invalid type 'double' for field 'lat' in existing Realm file.");
        }
        if (table.b(columnInfo.latIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.j(), "Field 'lat' does support null values in the existing Realm file. Use corresponding boxed type for field 'lat' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("lon")) {
            throw new RealmMigrationNeededException(sharedRealm.j(), "Missing field 'lon' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("lon") != RealmFieldType.DOUBLE) {
            throw new RealmMigrationNeededException(sharedRealm.j(), "Invalid type 'double' for field 'lon' in existing Realm file.");
        }
        if (table.b(columnInfo.lonIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.j(), "Field 'lon' does support null values in the existing Realm file. Use corresponding boxed type for field 'lon' or migrate using RealmObjectSchema.setNullable().");
        }
        return columnInfo;
    }

    /**
     * Returns object itself when it already belongs to a Realm with the same f() as realm. It
     * throws when the object's Realm has a different c. Otherwise it returns the cached copy or
     * makes a new one. The update flag is only handed on to copy.
     */
    public static Station copyOrUpdate(Realm realm, Station object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        boolean realmIsChanged = object instanceof RealmObjectProxy;
        if (realmIsChanged) {
            RealmObjectProxy objectProxy = (RealmObjectProxy) object;
            final BaseRealm otherRealm = objectProxy.s_().a();
            if (otherRealm != null && otherRealm.c != realm.c) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
        }
        if (realmIsChanged) {
            RealmObjectProxy objectProxy = (RealmObjectProxy) object;
            if (objectProxy.s_().a() != null && objectProxy.s_().a().f().equals(realm.f())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.h.get();
        // The cache maps each source object to its copy, so a source seen twice yields a single
        // copy.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Station) cachedRealmObject;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new Station through realm.a and copies all six fields from the source through the
     * shared accessor interface.
     */
    public static Station copy(Realm realm, Station newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (Station) cachedRealmObject;
        } else {
            Station realmObject = realm.a(Station.class, false, Collections.<String>emptyList());
            // Registered before the fields are copied, so a lookup of the same source while
            // copying finds this object.
            cache.put(newObject, (RealmObjectProxy) realmObject);

            StationRealmProxyInterface realmObjectSource = (StationRealmProxyInterface) newObject;
            StationRealmProxyInterface realmObjectCopy = (StationRealmProxyInterface) realmObject;

            realmObjectCopy.setName(realmObjectSource.getName());
            realmObjectCopy.setKeyword(realmObjectSource.getKeyword());
            realmObjectCopy.setId(realmObjectSource.getId());
            realmObjectCopy.setFavorite(realmObjectSource.isFavorite());
            realmObjectCopy.setLat(realmObjectSource.getLat());
            realmObjectCopy.setLon(realmObjectSource.getLon());
            return realmObject;
        }
    }

    @Override
    public ProxyState s_() {
        return proxyState;
    }

    /**
     * Hashes from the Realm name, table name and row index, so two proxies for the same row hash
     * alike whatever their field values. A null name adds 0.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.a().f();
        String tableName = proxyState.b().u_().k();
        long rowIndex = proxyState.b().c();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into 32 bits. Row 5 gives 5, while row 4294967297 (2^32 + 1)
        // gives (2^32 + 1) ^ 1 = 2^32, which casts to 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Must match the table name used in createTable and validateTable.
     */
    public static String getTableName() {
        return "class_Station";
    }
}
