package info.androidx.medicinecalenf;

import android.content.Context;
import android.content.SharedPreferences;

/** The user's settings, loaded from the default preferences. */
public class FuncApp {
    /** Shows a todo row's own title, where it has one, instead of the medicine's. */
    public static boolean mIsMedicineName = false;
    /** Seconds of vibration for a dose notification; 0 means none. */
    public static int mAlermVibrator = 0;
    /** Plays the notification sound when above 0. */
    public static int mSelectSound = 0;

    public static void getSharedPreferences(SharedPreferences sharedPreferences, Context context) {
        mIsMedicineName = sharedPreferences.getBoolean("medicinename", false);
        mAlermVibrator = sharedPreferences.getInt("alermvibrator", 0);
        mSelectSound = sharedPreferences.getInt("selectsound", 0);
    }
}
