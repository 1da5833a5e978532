// Stand-in for Realm's io.realm.RealmFieldType (the Realm library is not served here): the column types.
package io.realm;

public enum RealmFieldType {
    INTEGER,
    BOOLEAN,
    STRING,
    DOUBLE
}
