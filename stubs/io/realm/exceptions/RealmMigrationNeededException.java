// Stand-in for Realm's io.realm.exceptions.RealmMigrationNeededException (the Realm library is not served
// here): a Realm file does not match the model classes.
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String path, String message) {
        super(path + ": " + message);
    }
}
