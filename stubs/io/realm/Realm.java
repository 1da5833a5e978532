// Stand-in for Realm's io.realm.Realm (the Realm library is not served here): a small object store kept
// in one file per configuration. Opening a file older than the configured schema version runs the
// configured migration; then the model classes' tables are created when missing and validated through
// DefaultRealmModuleMediator. All instances of one configuration share one store; one thread is enough.
package io.realm;

import android.content.Context;

import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm extends BaseRealm {

    public interface Transaction {
        void execute(Realm realm);
    }

    static File filesDir;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, SharedRealm> openStores = new HashMap<>();

    private Realm(RealmConfiguration configuration, SharedRealm sharedRealm) {
        super(configuration, sharedRealm);
    }

    public static void init(Context context) {
        filesDir = context.getFilesDir();
    }

    /** Sets the default configuration. */
    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        SharedRealm sharedRealm = openStores.get(defaultConfiguration.path);
        if (sharedRealm == null) {
            sharedRealm = open(defaultConfiguration);
            openStores.put(defaultConfiguration.path, sharedRealm);
        }
        return new Realm(defaultConfiguration, sharedRealm);
    }

    private static SharedRealm open(RealmConfiguration configuration) {
        SharedRealm sharedRealm = new SharedRealm(configuration.path);
        sharedRealm.beginTransaction();
        long fileVersion = sharedRealm.getSchemaVersion();
        if (fileVersion >= 0 && fileVersion < configuration.schemaVersion) {
            configuration.migration.migrate(new DynamicRealm(sharedRealm), fileVersion, configuration.schemaVersion);
        }
        for (Class<? extends RealmModel> clazz : DefaultRealmModuleMediator.MODEL_CLASSES) {
            DefaultRealmModuleMediator.createTable(clazz, sharedRealm);
            sharedRealm.columnInfos.put(clazz, DefaultRealmModuleMediator.validateTable(clazz, sharedRealm, false));
        }
        sharedRealm.setSchemaVersion(configuration.schemaVersion);
        sharedRealm.commitTransaction();
        return sharedRealm;
    }

    /** Runs the transaction and commits it; when it throws, its changes are rolled back and the throw goes on. */
    public void executeTransaction(Transaction transaction) {
        sharedRealm.beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            sharedRealm.cancelTransaction();
            throw e;
        }
        sharedRealm.commitTransaction();
    }

    /** A query over the class's objects. */
    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** Adds a new object of the class. */
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        return createObjectInternal(clazz, true, Collections.<String>emptyList());
    }

    /** Stores an unmanaged object as a new managed one; a managed object of this Realm comes back as it is. */
    public <E extends RealmModel> E copyToRealm(E object) {
        return DefaultRealmModuleMediator.copyOrUpdate(this, object, false, new HashMap<RealmModel, RealmObjectProxy>());
    }

    <E extends RealmModel> E createObjectInternal(Class<E> clazz, boolean acceptDefaultValue, List<String> excludeFields) {
        return get(clazz, table(clazz).addRow(), acceptDefaultValue, excludeFields);
    }

    /** The managed object of the class at the row. */
    <E extends RealmModel> E get(Class<E> clazz, long rowIndex, boolean acceptDefaultValue, List<String> excludeFields) {
        Row row = new Row(table(clazz), rowIndex);
        return DefaultRealmModuleMediator.newInstance(clazz, this, row, columnInfo(clazz), acceptDefaultValue, excludeFields);
    }

    Table table(Class<? extends RealmModel> clazz) {
        return sharedRealm.getTable(DefaultRealmModuleMediator.getTableName(clazz));
    }

    ColumnInfo columnInfo(Class<? extends RealmModel> clazz) {
        return sharedRealm.columnInfos.get(clazz);
    }
}
