/*
 * Reads the app's own preferences file; the count of filled forms is 0 until something stores one.
 */
package com.quatalor.core.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferenceStore {
    private final SharedPreferences mPreferences;

    public AppPreferenceStore(Context context) {
        mPreferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public int getCountOfFormsFilled() {
        return mPreferences.getInt("forms_filled", 0);
    }
}
