package info.androidx.medicinecalenf.db;

import android.content.Context;

import java.util.List;

public class TodoDao {
    private DatabaseHelper mHelper;

    public TodoDao(Context context) {
        mHelper = new DatabaseHelper(context);
    }

    /**
     * selectionArgs fill the ? marks in selection, as in MainActivity's month filter.
     */
    public List<Todo> list(String selection, String[] selectionArgs, String orderBy) {
        return mHelper.query("todo", selection, selectionArgs, orderBy, Todo::new);
    }
}
