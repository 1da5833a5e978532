// Stand-in for Realm's io.realm.FieldAttribute (the Realm library is not served here): options of a field
// added through RealmObjectSchema.addField.
package io.realm;

public enum FieldAttribute {
    INDEXED
}
