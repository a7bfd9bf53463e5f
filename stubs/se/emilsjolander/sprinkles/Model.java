// Stand-in for the Sprinkles ORM's Model: a row of the class's @Table, one column per @Column
// field. save() inserts a model whose @AutoIncrement key is unset (null or 0) and stores the new id
// in it, else updates the row with that key (inserting it when there is none); delete() removes the
// row with the model's key.
package se.emilsjolander.sprinkles;

import android.database.sqlite.SQLiteDatabase;

public abstract class Model {

    public boolean save() {
        ModelInfo info = ModelInfo.of(getClass());
        SQLiteDatabase db = Sprinkles.getDatabase();
        if (info.key != null && !info.isNew(this)) {
            int updated = db.update(info.table, info.values(this, true), info.keyColumn() + " = ?",
                    new String[]{String.valueOf(info.get(info.key, this))});
            if (updated > 0) {
                return true;
            }
        }
        boolean withKey = info.key != null && !info.isNew(this);
        long id = db.insert(info.table, null, info.values(this, withKey));
        if (id == -1) {
            return false;
        }
        if (info.key != null && info.autoIncrement && !withKey) {
            info.setKey(this, id);
        }
        return true;
    }

    public void delete() {
        ModelInfo info = ModelInfo.of(getClass());
        if (info.key == null || info.get(info.key, this) == null) {
            return;
        }
        Sprinkles.getDatabase().delete(info.table, info.keyColumn() + " = ?",
                new String[]{String.valueOf(info.get(info.key, this))});
    }
}
