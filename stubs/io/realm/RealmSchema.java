// Stand-in for Realm's io.realm.RealmSchema (the Realm library is not served here): the classes of a
// Realm file, each kept in the table "class_" + class name.
package io.realm;

import io.realm.internal.SharedRealm;

public class RealmSchema {

    private static final String TABLE_PREFIX = "class_";

    private final SharedRealm sharedRealm;

    RealmSchema(SharedRealm sharedRealm) {
        this.sharedRealm = sharedRealm;
    }

    /** The class's schema, or null when the file has no such class. */
    public RealmObjectSchema get(String className) {
        return contains(className) ? create(className) : null;
    }

    /** Creates the class (its table) when missing and returns its schema. */
    public RealmObjectSchema create(String className) {
        return new RealmObjectSchema(sharedRealm.getTable(TABLE_PREFIX + className));
    }

    /** Whether the file has the class. */
    public boolean contains(String className) {
        return sharedRealm.hasTable(TABLE_PREFIX + className);
    }
}
