// Stand-in for the Sprinkles ORM's CursorList: the rows of a query, read as models on demand.
package se.emilsjolander.sprinkles;

import android.database.Cursor;

public final class CursorList<T extends Model> {
    private final Class<T> mClass;
    private final Cursor mCursor;

    CursorList(Class<T> clazz, Cursor cursor) {
        mClass = clazz;
        mCursor = cursor;
    }

    public int size() {
        return mCursor.getCount();
    }

    public T get(int position) {
        mCursor.moveToPosition(position);
        return ModelInfo.of(mClass).fromCursor(mClass, mCursor);
    }
}
