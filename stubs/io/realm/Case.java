// Stand-in for Realm's io.realm.Case (the Realm library is not served here): how string conditions treat case.
package io.realm;

public enum Case {
    INSENSITIVE
}
