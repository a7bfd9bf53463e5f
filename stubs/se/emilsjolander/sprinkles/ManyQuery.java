// Stand-in for the Sprinkles ORM's ManyQuery: a query for a list of models.
package se.emilsjolander.sprinkles;

public final class ManyQuery<T extends Model> {
    private final Class<T> mClass;
    private final String mSql;
    private final Object[] mArgs;

    /** Receives the rows of a query. */
    public interface ResultHandler<T extends Model> {
        boolean handleResult(CursorList<T> result);
    }

    ManyQuery(Class<T> clazz, String sql, Object[] args) {
        mClass = clazz;
        mSql = sql;
        mArgs = args;
    }

    public CursorList<T> get() {
        return new CursorList<T>(mClass, Sprinkles.getDatabase().rawQuery(mSql, Query.bind(mArgs)));
    }
}
