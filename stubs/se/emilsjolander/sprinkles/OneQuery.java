// Stand-in for the Sprinkles ORM's OneQuery: a query for one model (the first row).
package se.emilsjolander.sprinkles;

import android.database.Cursor;

public final class OneQuery<T extends Model> {
    private final Class<T> mClass;
    private final String mSql;
    private final Object[] mArgs;

    OneQuery(Class<T> clazz, String sql, Object[] args) {
        mClass = clazz;
        mSql = sql;
        mArgs = args;
    }

    /** The first row as a model, or null when there is none (or it is all NULL). */
    public T get() {
        Cursor cursor = Sprinkles.getDatabase().rawQuery(mSql, Query.bind(mArgs));
        try {
            return cursor.moveToFirst() ? ModelInfo.of(mClass).fromCursor(mClass, cursor) : null;
        } finally {
            cursor.close();
        }
    }
}
