// Stand-in for Realm's io.realm.internal.ColumnInfo (the Realm library is not served here): the base of
// the proxies' column-index holders.
package io.realm.internal;

import java.util.Map;

public abstract class ColumnInfo {

    private Map<String, Long> indicesMap;

    /** The column index of the field in the class's table, or -1 when the table lacks it. */
    protected final long getValidColumnIndex(String realmPath, Table table, String className, String fieldName) {
        return table.getColumnIndex(fieldName);
    }

    /** Keeps the field name to column index map. */
    protected final void setIndicesMap(Map<String, Long> indicesMap) {
        this.indicesMap = indicesMap;
    }

    public Map<String, Long> getIndicesMap() {
        return indicesMap;
    }

    /** A copy of this info; subclasses implement Cloneable. */
    public ColumnInfo copyColumnInfo() {
        try {
            return (ColumnInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes every index from another info of the same class. */
    public abstract void copyColumnInfoFrom(ColumnInfo src);
}
