// Stand-in for Realm's io.realm.DynamicRealm (the Realm library is not served here): the Realm a
// migration works on, reached through its schema.
package io.realm;

import io.realm.internal.SharedRealm;

public class DynamicRealm {

    private final SharedRealm sharedRealm;

    DynamicRealm(SharedRealm sharedRealm) {
        this.sharedRealm = sharedRealm;
    }

    /** The schema of the open file. */
    public RealmSchema getSchema() {
        return new RealmSchema(sharedRealm);
    }
}
