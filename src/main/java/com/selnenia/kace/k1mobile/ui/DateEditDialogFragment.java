package com.selnenia.kace.k1mobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.utilities.DateUtilities;
import com.selnenia.kace.k1mobile.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Dialog that lets the user pick a date (no time) with the system date picker. The result is
 * RESULT_OK with the date as "yyyy-MM-dd" under USER_INPUT_DATE_STRING, or with "" when a date
 * that is not required is cleared; cancelling gives RESULT_CANCELED.
 */
public class DateEditDialogFragment extends DialogFragment implements DatePicker.OnDateChangedListener {
    private static final String BASE = "com.selnenia.kace.k1mobile.ui.DateEditDialogFragment.";

    private static final String TITLE = BASE + "title";
    private static final String REQUIRED = BASE + "required";
    public static final String USER_INPUT_DATE_STRING = BASE + "userInputDateString";

    /**
     * Only the first button press sends a result and dismisses the dialog.
     */
    private boolean mResultSent = false;

    /**
     * @param initialValue the date shown first, as "yyyy-MM-dd"; today when empty or not a date.
     * @param required whether the dialog offers no way to clear the date.
     * @param callbackData extra values handed back with the result.
     */
    public static DateEditDialogFragment newInstance(String title, String initialValue, boolean required,
            Bundle callbackData) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        // Stores a normalized date: an empty or unparsable value becomes today's date string.
        args.putString(USER_INPUT_DATE_STRING, DateUtilities.getDateString(parseDate(initialValue)));
        args.putBoolean(REQUIRED, required);
        if (callbackData != null) {
            args.putAll(callbackData);
        }

        DateEditDialogFragment editFragment = new DateEditDialogFragment();
        editFragment.setArguments(args);
        return editFragment;
    }

    private static Date parseDate(String dateString) {
        if (dateString != null && !dateString.isEmpty()) {
            try {
                return DateUtilities.parseDateString(dateString);
            } catch (ParseException e) {
                DebugLog.e("error parsing date string = " + dateString, e);
            }
        }
        return new Date();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString(TITLE);
        Calendar c = Calendar.getInstance();
        // The arguments hold the latest picked date, so a recreated dialog reopens at it.
        c.setTime(parseDate(getArguments().getString(USER_INPUT_DATE_STRING)));

        DatePicker datePicker = new DatePicker(getActivity());
        // Calendar months start at 0, as DatePicker expects.
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(datePicker)
                .setTitle(title == null ? "" : title)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult(Activity.RESULT_CANCELED);
                    }
                })
                .setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult(Activity.RESULT_OK);
                    }
                });
        // Only a date that is not required gets the button that clears it.
        if (!getArguments().getBoolean(REQUIRED)) {
            builder.setNeutralButton(R.string.none, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The empty string tells the target that no date was chosen.
                    getArguments().putString(USER_INPUT_DATE_STRING, "");
                    sendResult(Activity.RESULT_OK);
                }
            });
        }
        return builder.create();
    }

    /**
     * Keeps the picked date in the arguments, so it survives a recreation of the dialog.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields, so only the picked day remains.
        c.clear();
        c.set(year, monthOfYear, dayOfMonth);
        getArguments().putString(USER_INPUT_DATE_STRING, DateUtilities.getDateString(c.getTime()));
    }

    private void sendResult(int resultCode) {
        if (!mResultSent) {
            mResultSent = true;
            dismiss();
            // Without a target fragment the dialog is only dismissed.
            if (getTargetFragment() != null) {
                Intent i = new Intent();
                // All arguments go back, including the title and any callbackData passed to
                // newInstance.
                i.putExtras(getArguments());
                getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
            }
        }
    }
}
