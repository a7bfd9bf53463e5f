// Part of the stand-in for the Sprinkles ORM: reads a Model class's @Column annotations and moves a
// SQLite row's values into those fields.
package se.emilsjolander.sprinkles;

import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import se.emilsjolander.sprinkles.annotations.Column;

final class ModelInfo {
    private static final Map<Class<?>, ModelInfo> CACHE = new java.util.HashMap<Class<?>, ModelInfo>();

    /** Column name to field, in declaration order (superclass fields first). */
    final Map<String, Field> columns = new LinkedHashMap<String, Field>();

    static synchronized ModelInfo of(Class<?> clazz) {
        ModelInfo info = CACHE.get(clazz);
        if (info == null) {
            info = new ModelInfo(clazz);
            CACHE.put(clazz, info);
        }
        return info;
    }

    private ModelInfo(Class<?> clazz) {
        collect(clazz);
    }

    private void collect(Class<?> clazz) {
        if (clazz == null || clazz == Model.class || clazz == Object.class) {
            return;
        }
        collect(clazz.getSuperclass());
        for (Field f : clazz.getDeclaredFields()) {
            Column c = f.getAnnotation(Column.class);
            if (c == null) {
                continue;
            }
            f.setAccessible(true);
            columns.put(c.value(), f);
        }
    }

    /** Null when every column of the current row is NULL (e.g. an aggregate over no rows). */
    <T> T fromCursor(Class<T> clazz, Cursor cursor) {
        boolean allNull = true;
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            allNull &= cursor.isNull(i);
        }
        if (allNull) {
            return null;
        }
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                Field f = columns.get(cursor.getColumnName(i));
                if (f != null) {
                    set(f, model, cursor, i);
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + clazz.getName(), e);
        }
    }

    private static void set(Field f, Object model, Cursor c, int i) throws IllegalAccessException {
        Class<?> type = f.getType();
        if (c.isNull(i)) {
            if (!type.isPrimitive()) {
                f.set(model, null);
            }
        } else if (type == String.class) {
            f.set(model, c.getString(i));
        } else if (type == Long.class || type == long.class) {
            f.set(model, c.getLong(i));
        } else if (type == Integer.class || type == int.class) {
            f.set(model, c.getInt(i));
        } else if (type == Double.class || type == double.class) {
            f.set(model, c.getDouble(i));
        } else if (type == Float.class || type == float.class) {
            f.set(model, c.getFloat(i));
        } else if (type == Short.class || type == short.class) {
            f.set(model, c.getShort(i));
        } else if (type == Boolean.class || type == boolean.class) {
            f.set(model, c.getInt(i) != 0);
        } else if (type == byte[].class) {
            // Other field types, such as java.util.Date, are left at their defaults, unlike
            // Sprinkles, which converts such values through its type serializers.
            f.set(model, c.getBlob(i));
        }
    }
}
