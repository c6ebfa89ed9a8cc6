/*
 * Reads and writes ints and booleans in one private shared-preferences file, reopening it on each
 * call and keeping the last handle in a static field.
 */
package com.renlazo.circlerun.game;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    private static SharedPreferences prefs;

    /**
     * Missing keys read as 0.
     */
    public static int readInt(Context context, String key) {
        prefs = context.getSharedPreferences("myPrefrence", Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }

    public static void writeInt(Context context, String key, int value) {
        prefs = context.getSharedPreferences("myPrefrence", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit writes synchronously before returning.
        editor.commit();
    }

    public static void writeBoolean(Context context, String key, Boolean value) {
        prefs = context.getSharedPreferences("myPrefrence", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Missing keys read as true, so a flag stays on until written false.
     */
    public static boolean readBoolean(Context context, String key) {
        prefs = context.getSharedPreferences("myPrefrence", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, true);
    }
}
