// Stand-in for ActiveAndroid, the SQLite object mapper: opens the database file the
// Configuration names and creates the models' tables when the file is new.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.File;
import java.lang.reflect.Field;

public class ActiveAndroid {
    private static SQLiteDatabase database;

    public static void initialize(Configuration configuration) {
        File file = configuration.context.getDatabasePath(configuration.databaseName);
        boolean isNew = !file.exists();
        //noinspection ResultOfMethodCallIgnored
        file.getParentFile().mkdirs();
        database = SQLiteDatabase.openOrCreateDatabase(file, null);
        if (isNew) {
            for (Class<? extends Model> modelClass : configuration.modelClasses) {
                createTable(modelClass);
            }
        }
    }

    private static void createTable(Class<? extends Model> modelClass) {
        String table = modelClass.getAnnotation(Table.class).name();
        StringBuilder columns = new StringBuilder();
        for (Field field : modelClass.getFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null) continue;
            if (columns.length() > 0) columns.append(", ");
            columns.append(column.name()).append(field.getType() == String.class ? " TEXT"
                    : field.getType() == double.class ? " REAL" : " INTEGER");
        }
        // Unlike ActiveAndroid, which also adds an Id integer primary-key column, this table holds
        // only the @Column fields.
        database.execSQL("CREATE TABLE " + table + " (" + columns + ")");
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }

    /** Closes the database. */
    public static void dispose() {
        database.close();
        database = null;
    }
}
