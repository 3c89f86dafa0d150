/*
 * Static wrappers around one private preferences file. Each call looks the file up again by name
 * from the given context, so callers keep no handle, and any Context of the app reaches the same
 * values.
 */
package velravan.alexey.my_util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: SharedPreferences "settings". Unset strings are null, numbers 0 and
 * booleans false. Writes are committed at once, so other threads read them straight away.
 */
public class Storage {

	private static SharedPreferences settings(Context context) {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static String getString(String key, Context context) {
		return settings(context).getString(key, null);
	}

	public static void setString(String key, Context context, String value) {
		// Each setter opens its own editor, so setting two keys makes two separate commits rather
		// than one combined write.
		settings(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, Context context) {
		return settings(context).getBoolean(key, false);
	}

	public static void setBoolean(String key, Context context, boolean value) {
		settings(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * A key stored earlier under another type makes getInt throw ClassCastException instead of
	 * returning 0.
	 */
	public static int getInt(String key, Context context) {
		return settings(context).getInt(key, 0);
	}

	public static void setInt(String key, Context context, int value) {
		settings(context).edit().putInt(key, value).commit();
	}

	public static float getFloat(String key, Context context) {
		return settings(context).getFloat(key, 0);
	}

	public static void setFloat(String key, Context context, float value) {
		settings(context).edit().putFloat(key, value).commit();
	}
}
