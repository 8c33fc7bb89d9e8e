package info.androidx.medicinecalenf;

import info.androidx.medicinecalenf.db.Medicine;
import info.androidx.medicinecalenf.util.UtilString;

public class CalenUtil {

    /**
     * Whether the medicine is due on the day. month is 1-based, weekofday is
     * Calendar.DAY_OF_WEEK, weekofmonth Calendar.WEEK_OF_MONTH and maxmonth the days in the
     * month. Each schedule column is a filter that lets every day pass when empty.
     */
    public static boolean chkCalen(Medicine medicine, int year, int month, int day,
            int weekofday, int weekofmonth, int maxmonth) {
        String date = UtilString.dateformat(year + "-" + month + "-" + day);
        if (!medicine.getHidukefrom().equals("") && date.compareTo(medicine.getHidukefrom()) < 0) {
            return false;
        }
        if (!medicine.getHiduketo().equals("") && date.compareTo(medicine.getHiduketo()) > 0) {
            return false;
        }
        //曜日
        if (!medicine.getYoubi().equals("") && !medicine.getYoubi().contains(String.valueOf(weekofday))) {
            return false;
        }
        //週
        if (!medicine.getSyu().equals("") && !medicine.getSyu().equals(String.valueOf(weekofmonth))) {
            return false;
        }
        // A day past the month's end falls on its last day.
        if (!medicine.getHinichi().equals("")
                && Math.min(Integer.parseInt(medicine.getHinichi()), maxmonth) != day) {
            return false;
        }
        return true;
    }
}
