package com.dalnotix.android;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * Dialog preference for logging out.
 */
public class LogoutDialogPreference extends DialogPreference {
    /**
     * The constructors chain to the four-argument form. The three-argument form passes defStyle as
     * the style attribute and zero as the style resource.
     */
    public LogoutDialogPreference(Context context) {
        this(context, null);
    }

    public LogoutDialogPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.dialogPreferenceStyle);
    }

    public LogoutDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public LogoutDialogPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Stores the logout choice under the preference's key; ProfileFragment logs out when it turns true.
     */
    public void setLogoutEnabled(boolean enabled) {
        persistBoolean(enabled);
    }
}
