package com.selnenia.kace.k1mobile.preferences;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * A text preference for a whole number that is stored as an int, since the settings read
 * "recent_ticket_age" and "debug_delay" with getInt. Text that is no number is not stored.
 */
public class IntEditTextPreference extends EditTextPreference {

    public IntEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean persistString(String value) {
        try {
            // Trims first, so " 30 " is stored as 30. A false return leaves the old value in
            // place.
            return persistInt(Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            // Text that is no number is not stored.
            return false;
        }
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // The default must be a number string; other text makes parseInt throw
        // NumberFormatException.
        return String.valueOf(getPersistedInt(defaultReturnValue == null ? 0 : Integer.parseInt(defaultReturnValue)));
    }
}
