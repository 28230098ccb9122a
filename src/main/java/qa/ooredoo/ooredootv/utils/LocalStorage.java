/*
 * Static wrapper over the app's default SharedPreferences for reading and writing string and
 * boolean values by key. initialize must be called with a Context before any other method. The
 * getters and setters catch every exception, print it and fall back to null or false, so a missing
 * context shows up only as a default value. Writes go through apply, which commits asynchronously.
 */
package qa.ooredoo.ooredootv.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LocalStorage {

    /**
     * Shared by all methods and held for the life of the process once set.
     */
    private static Context mContext;

    public static void initialize(Context context) {
        mContext = context;
    }

    /**
     * Returns null both when the key is absent and when reading fails.
     */
    public static String getString(String key) {
        try {
            SharedPreferences settings  = PreferenceManager.getDefaultSharedPreferences(mContext);
            return settings.getString(key, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void setString(String key, String value) {
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for an absent key or a failure, so a stored false cannot be told apart from
     * either; the boxed result is never null.
     */
    public static Boolean getBoolean(String key) {
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
            return settings.getBoolean(key, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null value fails when unboxed inside the try and is swallowed, leaving the stored key
     * unchanged.
     */
    public static void setBoolean(String key, Boolean value) {
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(key, value);

            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other methods this has no try, so any failure, for example before initialize,
     * propagates to the caller.
     */
    public static void removeKey(String key) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.apply();
    }
}
