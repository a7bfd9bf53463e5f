// Stand-in for the Sprinkles ORM's entry point, on Android's SQLite: init keeps the instance and
// the app's database file "sprinkles.db"; the database is opened on first use, and then every
// migration not yet applied runs (the number applied is the database's user version).
package se.emilsjolander.sprinkles;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class Sprinkles {
    static final String DATABASE_NAME = "sprinkles.db";
    private static Sprinkles sInstance;

    private final Context mContext;
    private final List<Migration> mMigrations = new ArrayList<Migration>();
    private SQLiteDatabase mDb;

    private Sprinkles(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Sprinkles init(Context context) {
        if (sInstance != null && sInstance.mDb != null) {
            sInstance.mDb.close();
        }
        sInstance = new Sprinkles(context);
        return sInstance;
    }

    public void addMigration(Migration migration) {
        mMigrations.add(migration);
    }

    static SQLiteDatabase getDatabase() {
        Sprinkles instance;
        synchronized (Sprinkles.class) {
            instance = sInstance;
        }
        if (instance == null) {
            throw new IllegalStateException("Sprinkles.init has not been called");
        }
        return instance.open();
    }

    private synchronized SQLiteDatabase open() {
        if (mDb == null || !mDb.isOpen()) {
            mDb = mContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        }
        for (int applied = mDb.getVersion(); applied < mMigrations.size(); applied++) {
            Migration migration = mMigrations.get(applied);
            migration.onPreMigrate();
            mDb.beginTransaction();
            try {
                migration.doMigration(mDb);
                mDb.setVersion(applied + 1);
                mDb.setTransactionSuccessful();
            } finally {
                mDb.endTransaction();
            }
            migration.onPostMigrate();
        }
        return mDb;
    }
}
