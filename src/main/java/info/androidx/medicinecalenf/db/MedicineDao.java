/*
 * Reads medicine rows through its own DatabaseHelper, which closes the database after each query;
 * load narrows the list to one _id.
 */
package info.androidx.medicinecalenf.db;

import android.content.Context;

import java.util.List;

public class MedicineDao {
    private DatabaseHelper mHelper;

    public MedicineDao(Context context) {
        mHelper = new DatabaseHelper(context);
    }

    public List<Medicine> list(String selection, String[] selectionArgs, String orderBy) {
        return mHelper.query("medicine", selection, selectionArgs, orderBy, Medicine::new);
    }

    /** The medicine with that _id, or null when there is none. */
    public Medicine load(Long id) {
        // The id is bound as a string argument, and the first match is taken; with no match load
        // returns null.
        List<Medicine> list = list("_id = ?", new String[]{String.valueOf(id)}, null);
        return list.isEmpty() ? null : list.get(0);
    }
}
