/*
 * Reads and writes int values in a private preference file named zw; each call fetches the
 * preferences from the context again.
 */
package io.dcloud.zw.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具
 */
public class SharedPreferenceUtil {

    private static final String PREFERENCE_NAME = "zw";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return 保存的值，未保存时为0
     */
    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        // apply() updates the in-memory values at once and writes to disk later, so a getInt right
        // after already sees the new value.
        getPreferences(context).edit().putInt(key, value).apply();
    }
}
