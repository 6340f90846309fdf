/*
 * Edits a time of day through a 12-hour TimePicker dialog and saves it as an unpadded
 * "hour:minute" string. The stored string is parsed into the hour and minute fields at
 * initialisation, those fields set the picker each time the dialog opens, and a confirmed choice
 * updates them and is saved.
 */
package com.selnenia.kace.k1mobile.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.selnenia.kace.k1mobile.R;

public class TimePickerPreference extends DialogPreference {

    private int mLastHour;
    private int mLastMinute;
    private TimePicker mTimePicker;

    /**
     * Parses the part before the first colon, so "9:5" gives 9; a non-numeric part throws
     * NumberFormatException.
     */
    public static int getHour(String time) {
        String[] pieces = time.split(":");

        return(pieces.length > 0 ? Integer.parseInt(pieces[0]) : 0);
    }

    /**
     * Returns 0 when there is no colon, so "12" gives minute 0.
     */
    public static int getMinute(String time) {
        String[] pieces = time.split(":");

        return(pieces.length > 1 ? Integer.parseInt(pieces[1]) : 0);
    }

    public TimePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setPositiveButtonText(context.getString(R.string.set));
        setNegativeButtonText(android.R.string.cancel);
    }

    @Override
    protected View onCreateDialogView() {
        mTimePicker = new TimePicker(getContext());

        mTimePicker.setIs24HourView(false);

        return mTimePicker;
    }

    @Override
    protected void onBindDialogView(@NonNull View view) {
        super.onBindDialogView(view);

        mTimePicker.setCurrentHour(mLastHour);
        mTimePicker.setCurrentMinute(mLastMinute);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            mLastHour = mTimePicker.getCurrentHour();
            mLastMinute = mTimePicker.getCurrentMinute();

            String time = toDisplayString(mLastHour, mLastMinute);

            // The change listener receives the display form while the unpadded raw form is stored;
            // if the listener returns false, nothing is saved, but the fields already hold the new
            // time.
            if (callChangeListener(time)) {
                persistString(toStoreString(mLastHour, mLastMinute));
            }
        }
    }

    private String toDisplayString(int hour, int minute) {
        return(SettingsFragment.getTimeDisplaySummary(String.valueOf(hour) + ":" + String.valueOf(minute)));
    }

    private String toStoreString(int hour, int minute) {
        return(String.valueOf(hour) + ":" + String.valueOf(minute));
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return(a.getString(index));
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

        String time;

        if (restoreValue) {
            if (defaultValue == null) {
                // With no XML default, a preference that was never saved starts at 12:0.
                time = getPersistedString("12:0");
            }
            else {
                time = getPersistedString(defaultValue.toString());
            }
        }
        else {
            time = defaultValue.toString();
        }

        mLastHour = getHour(time);
        mLastMinute = getMinute(time);
    }
}
