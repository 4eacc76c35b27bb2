package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences. Values are read back whatever type they were stored as, so a flag
 * stored as the string "true" reads as the boolean true.
 */
public class PrefsHelper {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        Object value = prefs(context).getAll().get(key);
        return value == null ? defValue : Boolean.parseBoolean(String.valueOf(value));
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * A missing or unreadable value gives defValue.
     */
    public static long getLong(Context context, String key, long defValue) {
        Object value = prefs(context).getAll().get(key);
        try {
            return value == null ? defValue : Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
