// Stand-in for the Sprinkles ORM's Migration: one step of the database schema. Sprinkles runs each
// step once, in the order they were added: onPreMigrate, doMigration (in a transaction), then
// onPostMigrate.
package se.emilsjolander.sprinkles;

import android.database.sqlite.SQLiteDatabase;

public abstract class Migration {

    protected abstract void onPreMigrate();

    protected abstract void doMigration(SQLiteDatabase db);

    protected abstract void onPostMigrate();
}
