// Stand-in for ActiveAndroid's From query: reads the rows of the model's @Table that match the
// where-clause (its arguments passed as SQL parameters) and maps them onto the model's @Column
// fields.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class From {
    private final Class<? extends Model> modelClass;
    private String where;
    private String[] whereArgs;

    From(Class<? extends Model> modelClass) {
        this.modelClass = modelClass;
    }

    /** Keeps the rows matching the where-clause, with its arguments as parameters. */
    public From where(String clause, Object... args) {
        where = clause;
        whereArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            whereArgs[i] = String.valueOf(args[i]);
        }
        return this;
    }

    /** Runs the query and returns the matching rows as models. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        String table = modelClass.getAnnotation(Table.class).name();
        List<T> models = new ArrayList<>();
        try (Cursor cursor = ActiveAndroid.getDatabase().query(table, null, where, whereArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                T model = (T) modelClass.newInstance();
                for (Field field : modelClass.getFields()) {
                    Column column = field.getAnnotation(Column.class);
                    int index = column == null ? -1 : cursor.getColumnIndex(column.name());
                    if (index == -1) continue;
                    if (field.getType() == String.class) {
                        field.set(model, cursor.getString(index));
                    } else if (field.getType() == double.class) {
                        field.setDouble(model, cursor.getDouble(index));
                    } else if (field.getType() == boolean.class) {
                        field.setBoolean(model, cursor.getInt(index) != 0);
                    }
                }
                models.add(model);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Unable to create " + modelClass.getName(), e);
        }
        return models;
    }
}
