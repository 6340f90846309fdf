package com.selnenia.kace.k1mobile.ui.item;

import android.content.Context;
import android.util.AttributeSet;

import com.selnenia.kace.k1mobile.R;

/**
 * Views a property that holds a potentially unbounded tally of items.
 */
public class IntegerCountValueItemView extends ValueItemView {
    public IntegerCountValueItemView(Context context) {
        super(context);
    }

    public IntegerCountValueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntegerCountValueItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the value to be displayed by this item as an integer.  The value will be
     * displayed as-is, no matter the defined placeholder.  The item will be set active for a
     * negative, positive, or zero value count.
     *
     * @param value - The value to be displayed.
     */
    @Override
    public void setValue(int value) {
        // Goes through the string overload, so the placeholder is never used for an int, even
        // zero.
        super.setValue("" + value);
        // Always active, whatever the sign of the value.
        setActive(true);
    }

    /**
     * Sets the value to be displayed by this item as a long integer.  The value will be
     * displayed as-is, no matter the defined placeholder.  The item will be set active for a
     * negative, positive, or zero value count.
     *
     * @param value - The value to be displayed.
     */
    public void setValue(long value) {
        // A long needs its own overload because the int setter would narrow it.
        super.setValue("" + value);
        setActive(true);
    }

    // region: Overrides of ItemView

    @Override
    protected void setupActions() {
        super.setupActions();

        // The editable color needs both actionable and directly editable, stricter than the other
        // items, which only check actionable.
        mValueTextView.setTextColor(
                getResources().getColor(
                        (isActionable() && isDirectlyEditable()) ? R.color.property_value_editable
                                : R.color.property_value));
    }

    // endregion
}
