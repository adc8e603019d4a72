/*
 * Reads and writes string values in one private SharedPreferences file that every caller uses.
 */
package tech.talbenor.icoachmon.farmework.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    private static final String FILE_NAME = "icoachmon";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // getString right after sees the new value.
        sp(context).edit().putString(key, value).apply();
    }
}
