// Stand-in for the mediator Realm's build step would generate for the app's model classes.
package io.realm;

import com.zenrorel.transport_dk.models.StationLog;
import com.zenrorel.transport_dk.models.realm.Station;

import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The glue Realm calls per model class: creates and validates the class's table, names it, makes a
 * proxy over a row and copies an object into a Realm, each through the class's proxy.
 */
class DefaultRealmModuleMediator {

    static final List<Class<? extends RealmModel>> MODEL_CLASSES = Arrays.asList(Station.class, StationLog.class);

    static Table createTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm) {
        if (clazz == Station.class) {
            return StationRealmProxy.createTable(sharedRealm);
        }
        if (clazz == StationLog.class) {
            return StationLogRealmProxy.createTable(sharedRealm);
        }
        throw missingProxy(clazz);
    }

    static ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (clazz == Station.class) {
            return StationRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        }
        if (clazz == StationLog.class) {
            return StationLogRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        }
        throw missingProxy(clazz);
    }

    static String getTableName(Class<? extends RealmModel> clazz) {
        if (clazz == Station.class) {
            return StationRealmProxy.getTableName();
        }
        if (clazz == StationLog.class) {
            return StationLogRealmProxy.getTableName();
        }
        throw missingProxy(clazz);
    }

    /** Makes the class's proxy over the row; the proxy's constructor reads its context from BaseRealm.objectContext. */
    static <E extends RealmModel> E newInstance(Class<E> clazz, BaseRealm realm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        context.set(realm, row, columnInfo, acceptDefaultValue, excludeFields);
        try {
            if (clazz == Station.class) {
                return clazz.cast(new StationRealmProxy());
            }
            if (clazz == StationLog.class) {
                return clazz.cast(new StationLogRealmProxy());
            }
            throw missingProxy(clazz);
        } finally {
            context.clear();
        }
    }

    /** Copies the object into the Realm; a proxy's class is its model class's subclass. */
    @SuppressWarnings("unchecked")
    static <E extends RealmModel> E copyOrUpdate(Realm realm, E object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        Class<?> clazz = object instanceof RealmObjectProxy ? object.getClass().getSuperclass() : object.getClass();
        if (clazz == Station.class) {
            return (E) StationRealmProxy.copyOrUpdate(realm, (Station) object, update, cache);
        }
        if (clazz == StationLog.class) {
            return (E) StationLogRealmProxy.copyOrUpdate(realm, (StationLog) object, update, cache);
        }
        throw missingProxy(clazz);
    }

    private static IllegalArgumentException missingProxy(Class<?> clazz) {
        return new IllegalArgumentException(clazz + " is not part of the schema for this Realm.");
    }
}
