/*
 * Holds one medicine row as read from a cursor. The constructor copies every column of the
 * cursor's current row into a ContentValues, and each getter reads one column back by name, so the
 * object stays usable after the cursor is closed. MedicineDao builds one per row, and CalenUtil
 * reads the schedule columns from it.
 */
package info.androidx.medicinecalenf.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

/** One row of the medicine table. */
public class Medicine {
    private ContentValues mValues = new ContentValues();

    public Medicine(Cursor cursor) {
        // Copies only the row the cursor is on; DatabaseHelper.query moves onto each row before
        // calling this.
        DatabaseUtils.cursorRowToContentValues(cursor, mValues);
    }

    /**
     * The key comes back as a Long; the text columns come back as stored, which is '' when never
     * set.
     */
    public Long getRowid() { return mValues.getAsLong("_id"); }
    public String getTitle() { return mValues.getAsString("title"); }
    public String getContent() { return mValues.getAsString("content"); }
    public String getDaya() { return mValues.getAsString("daya"); }
    public String getDayb() { return mValues.getAsString("dayb"); }
    public String getDayc() { return mValues.getAsString("dayc"); }
    public String getDayd() { return mValues.getAsString("dayd"); }
    public String getTonpuku() { return mValues.getAsString("tonpuku"); }
    public String getEata() { return mValues.getAsString("eata"); }
    public String getAlarma() { return mValues.getAsString("alarma"); }
    public String getAlarmb() { return mValues.getAsString("alarmb"); }
    public String getAlarmc() { return mValues.getAsString("alarmc"); }
    public String getAlarmd() { return mValues.getAsString("alarmd"); }
    public String getJikana() { return mValues.getAsString("jikana"); }
    public String getJikanb() { return mValues.getAsString("jikanb"); }
    public String getJikanc() { return mValues.getAsString("jikanc"); }
    public String getJikand() { return mValues.getAsString("jikand"); }
    public String getHidukefrom() { return mValues.getAsString("hidukefrom"); }
    public String getHiduketo() { return mValues.getAsString("hiduketo"); }
    public String getYoubi() { return mValues.getAsString("youbi"); }
    public String getSyu() { return mValues.getAsString("syu"); }
    public String getHinichi() { return mValues.getAsString("hinichi"); }
}
