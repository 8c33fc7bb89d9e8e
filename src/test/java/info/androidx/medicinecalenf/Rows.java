package info.androidx.medicinecalenf;

import android.content.ContentValues;

import org.robolectric.RuntimeEnvironment;

import info.androidx.medicinecalenf.db.DatabaseHelper;

/** Writes rows into the app's database for the tests. */
class Rows {

    /** Inserts a row of the given column, value pairs and returns its _id. */
    static long insert(String table, String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        try {
            return helper.getWritableDatabase().insertOrThrow(table, null, values);
        } finally {
            helper.close();
        }
    }
}
