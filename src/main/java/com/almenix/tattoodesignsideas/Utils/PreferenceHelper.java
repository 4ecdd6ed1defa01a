/*
 * Wraps the app's default SharedPreferences for boolean reads and writes. Writes use apply, so the
 * in-memory value changes at once and is saved to disk in the background.
 */
package com.almenix.tattoodesignsideas.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {
    private SharedPreferences preferences;

    public PreferenceHelper(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBoolean(String str, boolean bol) {
        return this.preferences.getBoolean(str, bol);
    }

    public void setBoolean(String str, boolean bol) {
        this.preferences.edit().putBoolean(str, bol).apply();
    }
}
