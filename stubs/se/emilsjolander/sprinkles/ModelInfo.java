// Part of the stand-in for the Sprinkles ORM: reads a Model class's @Table, @Column, @Key and
// @AutoIncrement annotations and moves field values to and from SQLite rows.
package se.emilsjolander.sprinkles;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import se.emilsjolander.sprinkles.annotations.AutoIncrement;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

final class ModelInfo {
    private static final Map<Class<?>, ModelInfo> CACHE = new java.util.HashMap<Class<?>, ModelInfo>();

    final String table;
    /** Column name to field, in declaration order (superclass fields first). */
    final Map<String, Field> columns = new LinkedHashMap<String, Field>();
    Field key;
    boolean autoIncrement;

    static synchronized ModelInfo of(Class<?> clazz) {
        ModelInfo info = CACHE.get(clazz);
        if (info == null) {
            info = new ModelInfo(clazz);
            CACHE.put(clazz, info);
        }
        return info;
    }

    private ModelInfo(Class<?> clazz) {
        Table t = clazz.getAnnotation(Table.class);
        table = t != null ? t.value() : clazz.getSimpleName();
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
            if (f.isAnnotationPresent(Key.class)) {
                key = f;
                autoIncrement = f.isAnnotationPresent(AutoIncrement.class);
            }
        }
    }

    String keyColumn() {
        return key.getAnnotation(Column.class).value();
    }

    Object get(Field f, Object model) {
        try {
            return f.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when an auto-increment key has no value yet (null or 0). */
    boolean isNew(Object model) {
        Object value = get(key, model);
        return value == null || (autoIncrement && value instanceof Number && ((Number) value).longValue() == 0);
    }

    void setKey(Object model, long id) {
        Class<?> type = key.getType();
        try {
            if (type == Integer.class || type == int.class) {
                key.set(model, (int) id);
            } else if (type == Long.class || type == long.class) {
                key.set(model, id);
            } else if (type == String.class) {
                key.set(model, String.valueOf(id));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    ContentValues values(Object model, boolean withKey) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            if (e.getValue() == key && !withKey) {
                continue;
            }
            Object v = get(e.getValue(), model);
            String name = e.getKey();
            if (v == null) {
                values.putNull(name);
            } else if (v instanceof String) {
                values.put(name, (String) v);
            } else if (v instanceof Integer) {
                values.put(name, (Integer) v);
            } else if (v instanceof Long) {
                values.put(name, (Long) v);
            } else if (v instanceof Double) {
                values.put(name, (Double) v);
            } else if (v instanceof Float) {
                values.put(name, (Float) v);
            } else if (v instanceof Short) {
                values.put(name, (Short) v);
            } else if (v instanceof Boolean) {
                values.put(name, ((Boolean) v) ? 1 : 0);
            } else if (v instanceof byte[]) {
                values.put(name, (byte[]) v);
            } else {
                values.put(name, String.valueOf(v));
            }
        }
        return values;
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
            f.set(model, c.getBlob(i));
        }
    }
}
