package com.selnenia.kace.k1mobile.ui.item;

import android.content.Context;
import android.util.AttributeSet;

import com.selnenia.kace.common.event.ViewAttributes;
import com.selnenia.kace.k1mobile.domain.Time;
import com.selnenia.kace.k1mobile.event.ShowTimePickerView;

import java.text.ParseException;

/**
 * Picker value view that requests a time picker, initialized with the current value when it parses as a time.
 */
public class TimePickerPickerInputValueItemView extends CustomPickerInputValueItemView {
    public TimePickerPickerInputValueItemView(Context context) {
        super(context);
    }

    public TimePickerPickerInputValueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePickerPickerInputValueItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Object getPickerView(ViewAttributes attrs) {
        ShowTimePickerView view = new ShowTimePickerView(attrs);
        try {
            // A null value, or the placeholder mapped to null by getValue, is passed straight to
            // Time.fromString.
            view.setInitialTime(Time.fromString(getValue()));
        } catch (ParseException e) {
            // Invalid time, don't set initial.
        }
        return view;
    }
}
