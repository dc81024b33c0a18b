/*
 * Reads and writes launcher shortcuts in the shortcuts table of the carhomeultra SQLite database.
 * open() must be called first, since it creates the helper and the writable database that every
 * other instance method uses, and close() releases them. Each row holds the intent as an
 * intent-scheme URI string and the icon as PNG bytes; reading turns them back into an Intent and a
 * Bitmap inside a ShortcutEntry whose position is the row's _id. decodeString() is a separate
 * static byte substitution built on the two tables.
 */
package app.carhome.support;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;

import zennevik.carhome.CarHome;

public final class ShortcutStore {

    public ShortcutDbHelper dbHelper;
    public SQLiteDatabase database;
    public final Context context;

    /**
     * Paired by index with mapTargetBytes: both hold 66 entries, and decodeString() replaces a
     * byte found at index j here with the byte at index j there.
     */
    public final static byte[] mapSourceBytes = { '5', '1', 'G', 'P', 'K', 'Z', 'o', '0',
            'b', 'q', 'e', 'z', 'L', 'n', 't', 'T', 'l', 'u', 'F',
            'j', 'Y', '7', 'x', 'N', 'c', 'g', 'a', 'W', 'i', 'w', 'I',
            'U', '2', 'C', '9', '+', 'A', 'R', 'h', 'J', 'k', 'm',
            '/', 'E', 'O', '8', 'V', 'r', 'y', 'D', 'd', 'Q', 'X', 'H', 's',
            'M', '6', 'B', '.', 'f', '3', 'v', 'S', '4', 'p', '|'};

    public final static byte[] mapTargetBytes = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
            'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V',
            'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i',
            'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
            'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', '+', '/', '.', '_'};

    public ShortcutStore(Context context) {
        this.context = context;
    }

    /**
     * Opens database connection
     */
    public final void open() {
        // Version 2 drives ShortcutDbHelper: a new file gets onCreate() and an older one gets
        // onUpgrade().
        dbHelper = new ShortcutDbHelper(context, "carhomeultra", null, 2);
        database = dbHelper.getWritableDatabase();
    }

    public final void close() {
        try {
            // Closing the helper also closes the database that open() obtained; failures are
            // logged, not thrown.
            dbHelper.close();
        } catch (Exception e) {
            Log.e("CarHome", "Exception while in close() " + e.getMessage());
        }
    }

    public final void deleteShortcut(long id) {
        Log.w("CarHome", "deleteShortcut(): " + id);
        int deleted;
        try {
            // The id is written straight into the where clause; the count of deleted rows, 0 when
            // none match, is logged, and errors are only logged.
            deleted = database.delete("shortcuts", "_id=" + id, null);
            Log.w("CarHome", "deleted: " + deleted);
        } catch (Exception e) {
            Log.e("CarHome", "Exception while in deleteTiming() " + e.getMessage());
            Log.e("CarHome", Log.getStackTraceString(e));
        }
    }

    /**
     * Retrieves single shortcut from database
     *
     * @param   index   The id of the row to return
     * @return          The shortcut from the database
     */
    public final ShortcutEntry getShortcut(int index) {
        // Returns null when no row has this _id.
        Cursor cursor = database.rawQuery("select _id, title, url, icon from shortcuts where _id=" + index, null);
        ShortcutEntry shortcutEntry = null;
        if (cursor.moveToFirst() && !cursor.isAfterLast()) {
            shortcutEntry = new ShortcutEntry();
            shortcutEntry.position = index;
            shortcutEntry.label = cursor.getString(1);
            byte[] blob = cursor.getBlob(3);
            String intentString = cursor.getString(2);
            // An unparsable URI leaves the entry's intent unset, while its label and icon are
            // still filled.
            try {
                shortcutEntry.intent = Intent.parseUri(intentString, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            shortcutEntry.icon = BitmapFactory.decodeByteArray(blob, 0, blob.length);
        }
        cursor.close();
        return shortcutEntry;
    }

    public static String decodeString(String input) {
        byte[] in = input.getBytes();
        byte[] out;
        out = new byte[in.length];
        // Each input byte is looked up linearly in mapSourceBytes and the first match decides the
        // output byte; a byte not in the table stays 0. Input bytes come from the platform default
        // charset, and the output always has the same byte count.
        for (int i = 0; i < in.length; i++)                 // loop over each letter
            for (int j = 0; j < 66; j++)                    // find matching letter
                if (in[i] == mapSourceBytes[j]) {
                    out[i] = mapTargetBytes[j];
                    break;
                }

        return new String(out);
    }

    /**
     * Get all shortcuts
     *
     * @return              The shortcuts from the database
     */
    public final HashMap getAllShortcuts() {
        CarHomeUtils.logToFile("Starting getAllShortcuts");
        ShortcutEntry shortcutEntry;
        HashMap<Integer, ShortcutEntry> shortcuts = new HashMap<Integer, ShortcutEntry>();

        // Rows arrive in _id order and are keyed by _id, so each map key equals its entry's
        // position.
        Cursor cursor = database.rawQuery("select _id, title, url, icon from shortcuts order by _id", null);
        if(cursor.moveToFirst()) {
            while (!cursor.isAfterLast()){
                int key = cursor.getInt(0);
                shortcutEntry = new ShortcutEntry();
                shortcutEntry.position = key;
                shortcutEntry.label = cursor.getString(1);
                byte[] blob = cursor.getBlob(3);
                String intentString = cursor.getString(2);
                try {
                    Intent intent = Intent.parseUri(intentString, Intent.URI_INTENT_SCHEME);
                    // Intents with ACTION_VIEW are parsed a second time with no flags, and that
                    // result replaces the first one.
                    if (intent.getAction().equals(Intent.ACTION_VIEW)) {
                        intent = Intent.parseUri(intentString, 0);
                    }
                    shortcutEntry.intent = intent;
                } catch (URISyntaxException e) {
                    CarHomeUtils.logToFile("URISyntaxException in loadShortcuts");
                    CarHomeUtils.logException(e);
                    e.printStackTrace();
                }
                try {
                    shortcutEntry.icon = BitmapFactory.decodeByteArray(blob, 0, blob.length);
                } catch (OutOfMemoryError e) {
                    Toast.makeText(CarHome.instanceRef.get().getApplicationContext(), "Out of memory loading icon for: " + shortcutEntry.label, Toast.LENGTH_LONG).show();
                    CarHomeUtils.logToFile("Out of memory loading icon");
                    CarHomeUtils.logToFile("BitMap Size: " + blob.length);
                    CarHomeUtils.logException(e);
                    shortcutEntry = null;
                }
                if (shortcutEntry != null) {
                    shortcuts.put(key, shortcutEntry);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        CarHomeUtils.logToFile("Exit getAllShortcuts");
        return shortcuts;
    }

    /* Adds a shortcut to the database
     *
     * @param   id              The position of the item to save
     * @param   shortcutEntry   The ShortcutEntry object to add
     */
    public final void storeShortcut(int id, ShortcutEntry shortcutEntry) {
        Log.w("CarHome", "storeShortcut(): " + id);
        if (shortcutEntry == null) {
            return;
        }
        // setTransactionSuccessful() is reached only if nothing threw, so endTransaction() in
        // finally either commits the row or rolls it back.
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // The caller's id becomes the primary key; insert() does not replace an existing row
            // with that id, so callers delete it first, as the save button does.
            values.put("_id",   id);
            values.put("title", shortcutEntry.label.toString());
            values.put("url",   shortcutEntry.intent.toUri(Intent.URI_INTENT_SCHEME));
            Bitmap source = shortcutEntry.icon;
            int x = source.getWidth();
            int y = source.getHeight();
            // The starting capacity allows four bytes per pixel, e.g. 9216 for a 48 by 48 icon;
            // the stream still grows if the PNG needs more.
            int sized = x * y * 4;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(sized);
            byte[] bytemap = null;
            try {
                // PNG is lossless, so the quality of 100 has no effect.
                source.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                byteArrayOutputStream.flush();
                byteArrayOutputStream.close();
                bytemap = byteArrayOutputStream.toByteArray();
            } catch (IOException e) {
                Log.w("Favorite", "Could not write icon");
            }
            values.put("icon", bytemap);
            database.insert("shortcuts", null, values);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("CarHome", "Exception while in storeShortcut() " + e.getMessage());
        } finally {
            database.endTransaction();
        }
    }
}
