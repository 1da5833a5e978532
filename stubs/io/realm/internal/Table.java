// Stand-in for Realm's io.realm.internal.Table (the Realm library is not served here): a named table of
// typed, nullable, indexed columns whose rows are kept in memory, column by column.
package io.realm.internal;

import io.realm.RealmFieldType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Table {

    private static class Column {
        String name;
        RealmFieldType type;
        boolean nullable;
        boolean indexed;
        final List<Object> values = new ArrayList<>();
    }

    private final String name;
    private List<Column> columns = new ArrayList<>();
    private long rowCount;

    Table(String name) {
        this.name = name;
    }

    /** Adds a column; rows already in the table get null, or the type's default when not nullable. */
    public long addColumn(RealmFieldType type, String columnName, boolean nullable) {
        Column column = new Column();
        column.name = columnName;
        column.type = type;
        column.nullable = nullable;
        for (long row = 0; row < rowCount; row++) {
            column.values.add(nullable ? null : defaultValue(type));
        }
        columns.add(column);
        return columns.size() - 1;
    }

    /** The index of the named column, or -1. */
    public long getColumnIndex(String columnName) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).name.equals(columnName)) {
                return i;
            }
        }
        return -1;
    }

    /** Adds a search index to the column. */
    public void addSearchIndex(long columnIndex) {
        column(columnIndex).indexed = true;
    }

    /** Sets the primary key field; the app's classes pass "" (none), so nothing is kept. */
    public void setPrimaryKey(String field) {
    }

    public long getColumnCount() {
        return columns.size();
    }

    public String getColumnName(long columnIndex) {
        return column(columnIndex).name;
    }

    public RealmFieldType getColumnType(long columnIndex) {
        return column(columnIndex).type;
    }

    /** Whether the table has a primary key: never. */
    public boolean hasPrimaryKey() {
        return false;
    }

    /** The primary key's column index: none. */
    public long getPrimaryKey() {
        return -1;
    }

    /** Whether the column takes null. */
    public boolean isColumnNullable(long columnIndex) {
        return column(columnIndex).nullable;
    }

    /** Whether the column has a search index. */
    public boolean hasSearchIndex(long columnIndex) {
        return column(columnIndex).indexed;
    }

    public String getName() {
        return name;
    }

    /** Sets a cell to null; isDefault tells a default value written while an object is built. */
    public void setNull(long columnIndex, long rowIndex, boolean isDefault) {
        set(columnIndex, rowIndex, null);
    }

    public void setString(long columnIndex, long rowIndex, String value, boolean isDefault) {
        set(columnIndex, rowIndex, value);
    }

    public void setBoolean(long columnIndex, long rowIndex, boolean value, boolean isDefault) {
        set(columnIndex, rowIndex, value);
    }

    public void setDouble(long columnIndex, long rowIndex, double value, boolean isDefault) {
        set(columnIndex, rowIndex, value);
    }

    public void setLong(long columnIndex, long rowIndex, long value, boolean isDefault) {
        set(columnIndex, rowIndex, value);
    }

    public long size() {
        return rowCount;
    }

    /** Appends a row of nulls, or of the type's default in columns that take no null, and returns its index. */
    public long addRow() {
        for (Column column : columns) {
            column.values.add(column.nullable ? null : defaultValue(column.type));
        }
        return rowCount++;
    }

    public Object get(long columnIndex, long rowIndex) {
        return column(columnIndex).values.get((int) rowIndex);
    }

    public void set(long columnIndex, long rowIndex, Object value) {
        column(columnIndex).values.set((int) rowIndex, value);
    }

    private Column column(long columnIndex) {
        return columns.get((int) columnIndex);
    }

    private static Object defaultValue(RealmFieldType type) {
        switch (type) {
            case STRING:
                return "";
            case BOOLEAN:
                return false;
            case DOUBLE:
                return 0d;
            default:
                return 0L;
        }
    }

    /** Writes primary key (always ""), columns (name, type, nullable, indexed) and rows; the caller writes the name. */
    void write(DataOutputStream out) throws IOException {
        out.writeUTF("");
        out.writeInt(columns.size());
        for (Column column : columns) {
            out.writeUTF(column.name);
            out.writeUTF(column.type.name());
            out.writeBoolean(column.nullable);
            out.writeBoolean(column.indexed);
        }
        out.writeLong(rowCount);
        for (int row = 0; row < rowCount; row++) {
            for (Column column : columns) {
                Object value = column.values.get(row);
                out.writeBoolean(value != null);
                if (value == null) {
                    continue;
                }
                switch (column.type) {
                    case STRING:
                        out.writeUTF((String) value);
                        break;
                    case BOOLEAN:
                        out.writeBoolean((Boolean) value);
                        break;
                    case DOUBLE:
                        out.writeDouble((Double) value);
                        break;
                    default:
                        out.writeLong((Long) value);
                }
            }
        }
    }

    /** Replaces this table's columns and rows with what write wrote. */
    void read(DataInputStream in) throws IOException {
        in.readUTF(); // primary key
        columns = new ArrayList<>();
        int columnCount = in.readInt();
        for (int i = 0; i < columnCount; i++) {
            Column column = new Column();
            column.name = in.readUTF();
            column.type = RealmFieldType.valueOf(in.readUTF());
            column.nullable = in.readBoolean();
            column.indexed = in.readBoolean();
            columns.add(column);
        }
        rowCount = in.readLong();
        for (long row = 0; row < rowCount; row++) {
            for (Column column : columns) {
                Object value = null;
                if (in.readBoolean()) {
                    switch (column.type) {
                        case STRING:
                            value = in.readUTF();
                            break;
                        case BOOLEAN:
                            value = in.readBoolean();
                            break;
                        case DOUBLE:
                            value = in.readDouble();
                            break;
                        default:
                            value = in.readLong();
                    }
                }
                column.values.add(value);
            }
        }
    }
}
