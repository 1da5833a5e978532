// Stand-in for Realm's io.realm.Property (the Realm library is not served here): a field of a class in
// the schema.
package io.realm;

public class Property {

    final String name;
    final RealmFieldType type;
    final boolean indexed;
    final boolean required;

    /** The proxies pass primary false; the stand-in keeps no primary key. */
    public Property(String name, RealmFieldType type, boolean primary, boolean indexed, boolean required) {
        this.name = name;
        this.type = type;
        this.indexed = indexed;
        this.required = required;
    }
}
