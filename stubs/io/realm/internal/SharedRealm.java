// Stand-in for Realm's io.realm.internal.SharedRealm (the Realm library is not served here): the store of
// one Realm file, shared by all Realm instances of its configuration. It reads the file when made and
// writes it on every committed transaction.
//
// File format (DataOutputStream): schema version (long), table count (int), then per table its name
// (UTF) and what Table.write writes.
package io.realm.internal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SharedRealm {

    private final String path;
    private final Map<String, Table> tables = new LinkedHashMap<>();
    /** -1 while the file does not exist yet. */
    private long schemaVersion = -1;
    /** The store as it was when the open transaction began. */
    private byte[] snapshot;
    /** The validated column indices of each model class. */
    public final Map<Class<?>, ColumnInfo> columnInfos = new HashMap<>();

    public SharedRealm(String path) {
        this.path = path;
        if (new File(path).exists()) {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
                read(in);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + path, e);
            }
        }
    }

    /** Whether the table exists. */
    public boolean hasTable(String tableName) {
        return tables.containsKey(tableName);
    }

    /** The table, created empty when missing. */
    public Table getTable(String tableName) {
        Table table = tables.get(tableName);
        if (table == null) {
            table = new Table(tableName);
            tables.put(tableName, table);
        }
        return table;
    }

    /** The file's path. */
    public String getPath() {
        return path;
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public void setSchemaVersion(long schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public void beginTransaction() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            write(out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        snapshot = bytes.toByteArray();
    }

    public void commitTransaction() {
        snapshot = null;
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)))) {
            write(out);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + path, e);
        }
    }

    /** Puts the store back as it was when the transaction began; Table objects stay the same. */
    public void cancelTransaction() {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(snapshot))) {
            read(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        snapshot = null;
    }

    private void write(DataOutputStream out) throws IOException {
        out.writeLong(schemaVersion);
        out.writeInt(tables.size());
        for (Table table : tables.values()) {
            out.writeUTF(table.getName());
            table.write(out);
        }
    }

    private void read(DataInputStream in) throws IOException {
        schemaVersion = in.readLong();
        Map<String, Table> previous = new HashMap<>(tables);
        tables.clear();
        int tableCount = in.readInt();
        for (int i = 0; i < tableCount; i++) {
            String name = in.readUTF();
            Table table = previous.containsKey(name) ? previous.get(name) : new Table(name);
            table.read(in);
            tables.put(name, table);
        }
    }
}
