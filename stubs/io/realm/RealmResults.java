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

    /** The results sorted by the field, descending; the field takes no null. */
    @SuppressWarnings("unchecked")
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        Table table = realm.table(clazz);
        long column = realm.columnInfo(clazz).getIndicesMap().get(fieldName);
        List<Long> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, (x, y) -> ((Comparable<Object>) table.get(column, y)).compareTo(table.get(column, x)));
        return new RealmResults<>(realm, clazz, sorted);
    }
}
