package info.androidx.medicinecalenf.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

/** One row of the todo table: a medicine's doses on one day. */
public class Todo {
    private ContentValues mValues = new ContentValues();

    public Todo(Cursor cursor) {
        DatabaseUtils.cursorRowToContentValues(cursor, mValues);
    }

    /**
     * Reads the INTEGER column; a row inserted without idmedicine reads as 0 through the table
     * default.
     */
    public Long getIdmedicine() { return mValues.getAsLong("idmedicine"); }
    public String getHiduke() { return mValues.getAsString("hiduke"); }
    public String getTitle() { return mValues.getAsString("title"); }
    public String getCommenta() { return mValues.getAsString("commenta"); }
    public String getCommentb() { return mValues.getAsString("commentb"); }
    public String getCommentc() { return mValues.getAsString("commentc"); }
    public String getJikana() { return mValues.getAsString("jikana"); }
    public String getChecka() { return mValues.getAsString("checka"); }
    public String getCheckb() { return mValues.getAsString("checkb"); }
    public String getCheckc() { return mValues.getAsString("checkc"); }
    public String getCheckd() { return mValues.getAsString("checkd"); }
}
