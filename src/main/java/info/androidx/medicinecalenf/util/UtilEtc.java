/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package info.androidx.medicinecalenf.util;

import android.util.Log;

public class UtilEtc {
    private static final String TAG = "medicinecalen";

    public static void logWrite(String str) {
        Log.d(TAG, str);
    }
}
