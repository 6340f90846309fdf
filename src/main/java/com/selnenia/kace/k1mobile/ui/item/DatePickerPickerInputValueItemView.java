package com.selnenia.kace.k1mobile.ui.item;

import android.content.Context;
import android.util.AttributeSet;

import com.selnenia.kace.common.event.ViewAttributes;
import com.selnenia.kace.common.utilities.DateUtilities;
import com.selnenia.kace.k1mobile.event.ShowDatePickerView;

import java.text.ParseException;

/**
 * Views a property that holds a date representation.
 * <p/>
 * Date input is achieved using a picker UI that is requested by means
 * of the event bus.
 * <p/>
 * When the current value parses as a date, it is used as the initial
 * date of the presented Date Picker.
 *
 * @see CustomPickerInputValueItemView
 */
public class DatePickerPickerInputValueItemView extends CustomPickerInputValueItemView {
    /**
     * Builds a DatePickerPickerInputValueItemView.
     *
     * @param context The originating context.
     */
    public DatePickerPickerInputValueItemView(Context context) {
        super(context);
    }

    /**
     * Builds a DatePickerPickerInputValueItemView.
     *
     * @param context The originating context.
     */
    public DatePickerPickerInputValueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds a DatePickerPickerInputValueItemView.
     *
     * @param context  The originating context.
     * @param attrs    Any <code>AttributeSet</code> designations.
     * @param defStyle The <code>ValueItemView</code> style to apply universally.
     */
    public DatePickerPickerInputValueItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object getPickerView(ViewAttributes viewAttributes) {
        final ShowDatePickerView datePickerEvent = new ShowDatePickerView(viewAttributes);

        try {
            // A ParseException leaves the event without an initial date; the picker still opens.
            datePickerEvent.setInitialDate(DateUtilities.parseDateString(getValue()));
        } catch (ParseException parseException) {
            // Unparseable value: show the picker without an initial date
        }

        // Returned even when parsing failed, so a click always asks for a picker.
        return datePickerEvent;
    }
}
