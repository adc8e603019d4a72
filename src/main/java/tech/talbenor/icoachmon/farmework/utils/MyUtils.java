/*
 * Shared helpers: a blank test that covers strings, collections and maps, logging under one tag,
 * and random strings.
 */
package tech.talbenor.icoachmon.farmework.utils;

import android.util.Log;

import java.util.Collection;
import java.util.Map;
import java.util.Random;

public class MyUtils {
    private static final String TAG = "iCoachMon";
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random random = new Random();

    /**
     * null、空白字符串、空集合、空Map 视为空
     */
    public static boolean isBlank(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            // trim drops spaces, tabs and other control characters at both ends, so "  " counts as
            // blank.
            return obj.toString().trim().length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        // Any other type, such as a number, an array or a plain object, is never blank.
        return false;
    }

    public static boolean isNotBlank(Object obj) {
        return !isBlank(obj);
    }

    //打印日志
    public static void print(String msg) {
        Log.i(TAG, msg);
    }

    //生成指定长度的随机字符串
    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each character is drawn from the 36 lowercase letters and digits. A length of 0 or
            // less gives no characters.
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
