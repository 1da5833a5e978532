// Stand-in for Realm's io.realm.RealmModel (the Realm library is not served here): the mark of a model class.
package io.realm;

public interface RealmModel {
}
