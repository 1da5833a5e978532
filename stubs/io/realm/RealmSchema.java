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
    public RealmObjectSchema a(String className) {
        return c(className) ? b(className) : null;
    }

    /** Creates the class (its table) when missing and returns its schema. */
    public RealmObjectSchema b(String className) {
        return new RealmObjectSchema(sharedRealm.b(TABLE_PREFIX + className));
    }

    /** Whether the file has the class. */
    public boolean c(String className) {
        return sharedRealm.a(TABLE_PREFIX + className);
    }
}
