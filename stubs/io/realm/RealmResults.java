// Stand-in for Realm's io.realm.RealmResults (the Realm library is not served here): the managed objects
// of a query's rows, as a List.
package io.realm;

import io.realm.internal.Table;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Long> rows;

    RealmResults(Realm realm, Class<E> clazz, List<Long> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return realm.get(clazz, rows.get(location), false, Collections.<String>emptyList());
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** The results sorted by the field; null sorts first in ascending order. */
    public RealmResults<E> a(String fieldName, Sort sortOrder) {
        Table table = realm.table(clazz);
        long column = realm.columnInfo(clazz).c().get(fieldName);
        int direction = sortOrder == Sort.ASCENDING ? 1 : -1;
        List<Long> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, (x, y) -> direction * compare(table.get(column, x), table.get(column, y)));
        return new RealmResults<>(realm, clazz, sorted);
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object x, Object y) {
        if (x == null || y == null) {
            return x == null ? (y == null ? 0 : -1) : 1;
        }
        return ((Comparable<Object>) x).compareTo(y);
    }
}
