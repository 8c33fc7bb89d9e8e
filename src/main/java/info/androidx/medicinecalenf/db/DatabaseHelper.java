package info.androidx.medicinecalenf.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * The app's database: the medicine table and the todo table, one row per medicine and day.
 * Every text column is NOT NULL DEFAULT '', so no getter returns null.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "medicinecalen.db";
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE medicine (_id INTEGER PRIMARY KEY AUTOINCREMENT"
                + textColumns("title", "content", "daya", "dayb", "dayc", "dayd", "tonpuku", "eata",
                        "alarma", "alarmb", "alarmc", "alarmd", "jikana", "jikanb", "jikanc", "jikand",
                        "hidukefrom", "hiduketo", "youbi", "syu", "hinichi") + ")");
        db.execSQL("CREATE TABLE todo (_id INTEGER PRIMARY KEY AUTOINCREMENT"
                + ", idmedicine INTEGER NOT NULL DEFAULT 0"
                + textColumns("hiduke", "title", "commenta", "commentb", "commentc", "jikana",
                        "checka", "checkb", "checkc", "checkd") + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String textColumns(String... names) {
        StringBuilder sql = new StringBuilder();
        for (String name : names) {
            sql.append(", ").append(name).append(" TEXT NOT NULL DEFAULT ''");
        }
        return sql.toString();
    }

    /**
     * Every row of the table that matches, in the given order; an empty list when none match.
     * The database is closed again after each read.
     */
    <T> List<T> query(String table, String selection, String[] selectionArgs, String orderBy,
            Function<Cursor, T> row) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = getReadableDatabase().query(table, null, selection, selectionArgs,
                null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                list.add(row.apply(cursor));
            }
        } finally {
            cursor.close();
            close();
        }
        return list;
    }
}
