// Stand-in for Realm's io.realm.Sort (the Realm library is not served here): the order of sorted results.
package io.realm;

public enum Sort {
    DESCENDING
}
