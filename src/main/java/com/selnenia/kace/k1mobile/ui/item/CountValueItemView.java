package com.selnenia.kace.k1mobile.ui.item;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Views a property that holds an integer count value
 * Differs from an IntegerCountValueItemView in the way it handles zero and negative counts.
 */

public class CountValueItemView extends IntegerCountValueItemView {

    public CountValueItemView(Context context) {
        super(context);
    }

    public CountValueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountValueItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set the value count to be displayed by this item.  If a place holder is defined, a value of
     * 0 will display the place holder rather than "0".  A value less than 0 is rejected with an
     * exception.  The item is only set active for values greater than zero.
     *
     * @param value - numeric value.
     */
    @Override
    public void setValue(int value) {
        // Negative counts are refused before anything is shown or made active.
        if (value < 0) {
            throw new IllegalArgumentException("CountValueItemViews only admit zero or positive integer values");
        }

        // Zero with a placeholder passes null up, so the parent can show the placeholder instead
        // of "0".
        if (value == 0 && getPlaceholderString() != null) {
            super.setValue(null);
        } else {
            super.setValue(String.valueOf(value));
        }

        // Zero stays inactive even when "0" is shown.
        setActive(value > 0);
    }


}
