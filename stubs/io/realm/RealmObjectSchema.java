// Stand-in for Realm's io.realm.RealmObjectSchema (the Realm library is not served here): the fields of
// one class, kept as the columns of its table.
package io.realm;

import io.realm.internal.Table;

import java.util.HashMap;
import java.util.Map;

public class RealmObjectSchema {

    private static final Map<Class<?>, RealmFieldType> FIELD_TYPES = new HashMap<>();
    static {
        FIELD_TYPES.put(String.class, RealmFieldType.STRING);
        FIELD_TYPES.put(boolean.class, RealmFieldType.BOOLEAN);
        FIELD_TYPES.put(double.class, RealmFieldType.DOUBLE);
        FIELD_TYPES.put(long.class, RealmFieldType.INTEGER);
    }

    private final Table table;

    RealmObjectSchema(Table table) {
        this.table = table;
    }

    /** Adds a column of the field's type; it takes null unless the type is primitive. */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        long column = table.a(FIELD_TYPES.get(fieldType), fieldName, !fieldType.isPrimitive());
        for (FieldAttribute attribute : attributes) {
            if (attribute == FieldAttribute.INDEXED) {
                table.i(column);
            }
        }
        return this;
    }

    /** Adds a column for the property. */
    public void a(Property property) {
        long column = table.a(property.type, property.name, !property.required);
        if (property.indexed) {
            table.i(column);
        }
        if (property.primary) {
            table.b(property.name);
        }
    }
}
