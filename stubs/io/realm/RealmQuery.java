// Stand-in for Realm's io.realm.RealmQuery (the Realm library is not served here): each condition keeps
// the rows of the class's table that meet it.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class RealmQuery<E extends RealmModel> {

    private interface Condition {
        boolean matches(Object value);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final Table table;
    private final ColumnInfo columnInfo;
    private final List<Long> rows = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.table = realm.table(clazz);
        this.columnInfo = realm.columnInfo(clazz);
        for (long row = 0; row < table.size(); row++) {
            rows.add(row);
        }
    }

    /** Keeps the objects whose field equals the value. */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        return keep(fieldName, fieldValue -> value == null ? fieldValue == null : value.equals(fieldValue));
    }

    /** Keeps the objects whose field equals the value. */
    public RealmQuery<E> equalTo(String fieldName, boolean value) {
        return keep(fieldName, fieldValue -> fieldValue.equals(value));
    }

    /** Keeps the objects whose field lies between from and to, both included. */
    public RealmQuery<E> between(String fieldName, double from, double to) {
        return keep(fieldName, fieldValue -> (Double) fieldValue >= from && (Double) fieldValue <= to);
    }

    /** Keeps the objects whose field contains the value, ignoring case. */
    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        String lowerValue = value.toLowerCase(Locale.ROOT);
        return keep(fieldName, fieldValue -> fieldValue != null && ((String) fieldValue).toLowerCase(Locale.ROOT).contains(lowerValue));
    }

    /** All objects that meet the conditions. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, rows);
    }

    /** The first object that meets the conditions, or null. */
    public E findFirst() {
        return rows.isEmpty() ? null : realm.get(clazz, rows.get(0), false, Collections.<String>emptyList());
    }

    private RealmQuery<E> keep(String fieldName, Condition condition) {
        long column = columnInfo.getIndicesMap().get(fieldName);
        Iterator<Long> iterator = rows.iterator();
        while (iterator.hasNext()) {
            if (!condition.matches(table.get(column, iterator.next()))) {
                iterator.remove();
            }
        }
        return this;
    }
}
