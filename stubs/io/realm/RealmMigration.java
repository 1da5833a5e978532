// Stand-in for Realm's io.realm.RealmMigration (the Realm library is not served here): run when a Realm
// file is older than the configured schema version.
package io.realm;

public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
