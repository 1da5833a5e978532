// Stand-in for Realm's io.realm.internal.Row (the Realm library is not served here): one row of a
// Table, read and written by the generated proxies.
package io.realm.internal;

public class Row {

    private final Table table;
    private final long index;

    public Row(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    public String k(long columnIndex) {
        return (String) table.get(columnIndex, index);
    }

    public boolean g(long columnIndex) {
        return (Boolean) table.get(columnIndex, index);
    }

    public double i(long columnIndex) {
        return (Double) table.get(columnIndex, index);
    }

    public long f(long columnIndex) {
        return (Long) table.get(columnIndex, index);
    }

    /** Sets the column to null. */
    public void c(long columnIndex) {
        table.set(columnIndex, index, null);
    }

    public void a(long columnIndex, String value) {
        table.set(columnIndex, index, value);
    }

    public void a(long columnIndex, boolean value) {
        table.set(columnIndex, index, value);
    }

    public void a(long columnIndex, double value) {
        table.set(columnIndex, index, value);
    }

    public void a(long columnIndex, long value) {
        table.set(columnIndex, index, value);
    }

    public Table u_() {
        return table;
    }

    /** The row's index in its table. */
    public long c() {
        return index;
    }
}
