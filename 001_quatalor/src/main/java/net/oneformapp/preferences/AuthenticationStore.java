package net.oneformapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.annotations.EBean;

@EBean
public class AuthenticationStore {
    private final SharedPreferences mPreferences;

    public AuthenticationStore(Context context) {
        mPreferences = context.getSharedPreferences("authentication", Context.MODE_PRIVATE);
    }

    /**
     * The PIN as the app keeps it; null when none is set.
     */
    public String getEncryptedPin() {
        return mPreferences.getString("encrypted_pin", null);
    }
}
