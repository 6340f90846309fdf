/*
 * A TimePicker fixed to 24-hour display that reports user changes by posting a
 * TimePickerViewTimeChanged event on the default EventBus. Every constructor installs the same
 * listener. init sets the shown time with that listener detached and records it in mTime. The
 * listener compares each new time with mTime, so only a time that differs from the last known one
 * is posted.
 */
package com.selnenia.kace.k1mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

import com.selnenia.kace.k1mobile.domain.Time;
import com.selnenia.kace.k1mobile.event.TimePickerViewTimeChanged;

import de.greenrobot.event.EventBus;

/**
 * time picker view that only displays 24 hour
 * callback is custom, sending updated time to event bus
 */
public class TimePickerView extends TimePicker {

    /**
     * Last time set by init or posted by the listener; while it is null, the first change is
     * always posted.
     */
    private Time mTime;
    private OnTimeChangedListener mCallBack;

    public TimePickerView(Context context) {
        super(context);
        setIs24HourView(true);
        initListener();
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIs24HourView(true);
        initListener();
    }

    public TimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIs24HourView(true);
        initListener();
    }

    public void init(Time time) {
        // A null or invalid time leaves both the picker and mTime unchanged.
        if (time != null && time.isValid()) {
            // The listener is detached while the picker is set, so no event is posted for
            // this programmatic update.
            mTime = time;
            setOnTimeChangedListener(null);
            setCurrentHour(time.getHourOfDay());
            setCurrentMinute(time.getMinute());
            setOnTimeChangedListener(mCallBack);
        }
    }

    private void initListener() {
        mCallBack = new OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                Time pickerTime = new Time(hourOfDay, minute);
                // Example: with mTime at 09:15, moving to 09:16 posts 09:16 and stores it; a
                // repeated callback for 09:16 then posts nothing.
                if (mTime == null || !mTime.equals(pickerTime)) {
                    TimePickerViewTimeChanged timeChanged = new TimePickerViewTimeChanged(pickerTime);
                    EventBus.getDefault().post(timeChanged);

                    mTime = pickerTime;
                }
            }
        };
        setOnTimeChangedListener(mCallBack);
    }
}
