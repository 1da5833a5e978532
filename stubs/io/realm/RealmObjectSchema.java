// Stand-in for Realm's io.realm.RealmObjectSchema (the Realm library is not served here): the fields of
// one class, kept as the columns of its table.
package io.realm;

import io.realm.internal.Table;

public class RealmObjectSchema {

    private final Table table;

    RealmObjectSchema(Table table) {
        this.table = table;
    }

    /** Adds a String column, which takes null (the migration adds a String only). */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        long column = table.addColumn(RealmFieldType.STRING, fieldName, true);
        for (FieldAttribute attribute : attributes) {
            if (attribute == FieldAttribute.INDEXED) {
                table.addSearchIndex(column);
            }
        }
        return this;
    }

    /** Adds a column for the property. */
    public void add(Property property) {
        long column = table.addColumn(property.type, property.name, !property.required);
        if (property.indexed) {
            table.addSearchIndex(column);
        }
    }
}
