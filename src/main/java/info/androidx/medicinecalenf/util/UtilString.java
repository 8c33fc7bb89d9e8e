package info.androidx.medicinecalenf.util;

import android.text.Html;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class UtilString {

    /** "yyyy-M-d" to "yyyy-MM-dd", e.g. "2026-3-7" to "2026-03-07". */
    public static String dateformat(String str) {
        String[] parts = str.split("-");
        return String.format(Locale.US, "%04d-%02d-%02d", Integer.parseInt(parts[0]),
                Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    /**
     * Sets the calendar to "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm" and returns it; a string
     * in neither form throws ParseException.
     */
    public static Calendar toCalendar(String str, Calendar calendar) throws ParseException {
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(str));
        } catch (ParseException e) {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(str));
        }
        return calendar;
    }

    /** The plain text of a string that may hold HTML markup or entities. */
    public static String replaceHtmlToString(String str) {
        return Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY).toString();
    }
}
