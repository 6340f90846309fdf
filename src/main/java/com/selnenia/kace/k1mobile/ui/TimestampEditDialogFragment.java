/*
 * Dialog that edits a date and time through a DatePicker and a TimePicker shown in the server's
 * time zone. It returns either the chosen timestamp as a server-zone string or an empty string for
 * no date. The working value lives in the fragment arguments under INITIAL_DATE: newInstance
 * stores it, the two picker listeners rewrite it on each change, and the set button reads it back.
 * Results go to the target fragment's onActivityResult, always with RESULT_OK, together with every
 * argument.
 */
package com.selnenia.kace.k1mobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.utilities.DateUtilities;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dialog that allows the user to select a date and time using the system pickers, or send an empty
 * value for no date
 */
public class TimestampEditDialogFragment extends DialogFragment implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
    private static final String BASE = "com.selnenia.kace.k1mobile.ui.TimestampEditDialogFragment.";

    // keys for arguments passed to fragment
    private static final String TITLE = BASE + "title";
    private static final String INITIAL_DATE = BASE + "initialDate";
    /**
     * Read only to choose the button labels; newInstance does not set it, so it comes in through
     * callbackData and defaults to false.
     */
    public static final String IS_DUE_DATE = BASE + "isDueDate";
    /**
     * Result key for the chosen value: a server-zone date-time string, or empty for no date.
     */
    public static final String USER_INPUT_DATE = BASE + "userInputDate";

    @BindView(R.id.timePicker) TimePicker timePicker;
    @BindView(R.id.datePicker) DatePicker datePicker;

    /**
     * Set by the first sendResult call, so the target receives at most one result.
     */
    private boolean mResultSent = false;
    private boolean mIsDueDate = false;

    public static TimestampEditDialogFragment newInstance(String title, Date initialDate, Bundle callbackData) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putSerializable(INITIAL_DATE, initialDate);
        if (callbackData != null) {
            args.putAll(callbackData);
        }

        TimestampEditDialogFragment editFragment = new TimestampEditDialogFragment();
        editFragment.setArguments(args);
        return editFragment;
    }

    /**
     * Parses the string in the server time zone; parseDate supplies the current time as a
     * fallback.
     */
    public static TimestampEditDialogFragment newInstance(String title, String initialDate, Bundle callbackData) {
        Date date = parseDate(initialDate);
        return newInstance(title, date , callbackData);
    }

    /**
     * An empty string, or one that fails to parse (the failure is logged), yields the current
     * time.
     */
    private static Date parseDate(String dateTimeString) {
        Date date = null;

        // either parse the string into date, or use current date
        if (!dateTimeString.isEmpty()) {
            try {
                date = DateUtilities.parseDateTimeStringInServerTimeZone(dateTimeString);
            } catch (ParseException e) {
                DebugLog.e("error parsing date string = " + dateTimeString, e);
            }
        }

        if (date == null) {
            date = new Date();
        }

        return date;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString(TITLE);
        Date initialDate = (Date) getArguments().getSerializable(INITIAL_DATE);
        boolean isDueDate = getArguments().getBoolean(IS_DUE_DATE);

        Calendar c = Calendar.getInstance();
        TimeZone serverTimeZone = TimeZone.getTimeZone(K1000.getSession().getSessionInfo().serverTimeZone);
        c.setTime(initialDate);
        // Setting the zone after setTime keeps the instant and recomputes the fields in the server
        // zone, so the pickers show server wall-clock values.
        c.setTimeZone(serverTimeZone);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_timestamp, null);
        ButterKnife.bind(this, v);

        timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
        // The hour and minute are filled in before this listener is attached, so setting them does
        // not call onTimeChanged.
        timePicker.setOnTimeChangedListener(this);

        // update the initialDate in the android event handler for date changes
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), this);

        // The positive button, labelled for no time, sends an empty string; the negative button
        // sends the picked value. Both report RESULT_OK.
        builder.setView(v).setTitle(title)
                .setPositiveButton(getText(isDueDate ? R.string.dialog_noslatime : R.string.dialog_nodatetime), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult("");
                    }
                })
                .setNegativeButton(getText(isDueDate ? R.string.dialog_setmanualdatetime : R.string.dialog_setdatetime), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Read again from the arguments because the picker listeners have replaced
                        // the value captured at the start of onCreateDialog.
                        Date initialDate = (Date) getArguments().getSerializable(INITIAL_DATE);
                        sendResult(DateUtilities.getDateTimeStringInServerTimeZone(initialDate));
                    }
                });

        return builder.create();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Each listener rebuilds the value from the stored date, changes only its own fields and
        // stores it back, so date and time edits combine in any order. Example: stored 5 March
        // 10:30 in the server zone, picking 14:05 gives 5 March 14:05.
        Calendar c = Calendar.getInstance();
        Date initialDate = (Date) getArguments().getSerializable(INITIAL_DATE);
        TimeZone serverTimeZone = TimeZone.getTimeZone(K1000.getSession().getSessionInfo().serverTimeZone);
        c.setTimeZone(serverTimeZone);
        c.setTime(initialDate);
        // Hour and minute are applied in the server's zone, matching the values the pickers show.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
        getArguments().putSerializable(INITIAL_DATE, c.getTime());
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Month is zero-based in both DatePicker and Calendar, so monthOfYear passes through
        // unchanged.
        Calendar c = Calendar.getInstance();
        Date initialDate = (Date) getArguments().getSerializable(INITIAL_DATE);
        TimeZone serverTimeZone = TimeZone.getTimeZone(K1000.getSession().getSessionInfo().serverTimeZone);
        c.setTimeZone(serverTimeZone);
        c.setTime(initialDate);
        // Sets only the date fields in the server's zone; the hour and minute already stored are
        // kept.
        c.set(year, monthOfYear, dayOfMonth);
        getArguments().putSerializable(INITIAL_DATE, c.getTime());
    }

    private void sendResult(String userInputDate) {
        // guarantees result only send once
        if (!mResultSent) {
            mResultSent = true;
            // The dialog is dismissed before delivery; with no target fragment it just closes and
            // nothing is delivered.
            dismiss();
            if (getTargetFragment() != null) {
                Intent i = new Intent();
                i.putExtra(USER_INPUT_DATE, userInputDate);
                // The intent also carries every argument, including the edited INITIAL_DATE and
                // any callback data.
                i.putExtras(getArguments());
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
            }
        }
    }
}
