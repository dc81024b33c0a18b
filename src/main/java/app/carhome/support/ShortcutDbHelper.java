/*
 * Creates and migrates the SQLite database behind ShortcutStore, which opens it at version 2. Its
 * single shortcuts table keys each row by _id and keeps the title, the intent URI string and the
 * icon as a blob.
 */
package app.carhome.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class ShortcutDbHelper extends SQLiteOpenHelper {

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("create table shortcuts (_id integer primary key, " +
                        "title text not null, " +
                        "url text, " +
                        "icon blob);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("CarHome", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // Moving to version 2 strips the CAR_MODE category segment from every stored intent URI;
        // rows and other columns are kept.
        if (oldVersion < 2) {
            // Removing categories from url string
            db.execSQL("update shortcuts set url=REPLACE(url, 'category=android.intent.category.CAR_MODE;', '')");
        }
    }

    public ShortcutDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
