package com.selnenia.kace.k1mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

import com.selnenia.kace.k1mobile.event.DatePickerViewDateChanged;

import java.util.Calendar;
import java.util.Date;

import de.greenrobot.event.EventBus;

/**
 * date picker view whose callback is custom, sending the updated date to the event bus
 */
public class DatePickerView extends DatePicker {

    /**
     * Last date seen or set, as year * 10000 + month * 100 + day; used to post only when the
     * picked date actually changes.
     */
    private int mDateKey = -1;

    public DatePickerView(Context context) {
        super(context);
        initListener();
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListener();
    }

    public DatePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListener();
    }

    /**
     * A null date leaves the picker unchanged.
     */
    public void init(Date date) {
        if (date != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // The key is set before the picker so the listener sees no change and posts no event
            // for this programmatic update.
            mDateKey = key(year, month, day);
            updateDate(year, month, day);
        }
    }

    /**
     * The month is 0-based (0 to 11) and the day 1 to 31, so month * 100 + day stays below 1200
     * and two dates never share a key. For example, month 11 and day 31 add 1131.
     */
    private static int key(int year, int monthOfYear, int dayOfMonth) {
        return year * 10000 + monthOfYear * 100 + dayOfMonth;
    }

    /**
     * mDateKey is still -1 here, and no real key is negative, so the first change the user makes
     * always posts.
     */
    private void initListener() {
        // The listener can only be set through init() before API 26.
        init(getYear(), getMonth(), getDayOfMonth(), new OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                int dateKey = key(year, monthOfYear, dayOfMonth);
                // Only a key that differs from the last one posts. A repeated callback for the
                // same date sends nothing to the bus.
                if (dateKey != mDateKey) {
                    EventBus.getDefault().post(new DatePickerViewDateChanged(year, monthOfYear, dayOfMonth));
                    mDateKey = dateKey;
                }
            }
        });
    }
}
