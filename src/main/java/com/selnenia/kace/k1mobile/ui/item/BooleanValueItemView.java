package com.selnenia.kace.k1mobile.ui.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.selnenia.kace.k1mobile.R;

/**
 * Views a property that holds a true/false value.
 */
public class BooleanValueItemView extends ValueItemView {

    private String mYesString;
    private String mNoString;

    public BooleanValueItemView(Context context) {
        super(context);
    }

    public BooleanValueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BooleanValueItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initialize(Context context, AttributeSet attrs, int defStyle) {
        super.initialize(context, attrs, defStyle);

        if (attrs != null) {
            // Check if custom yes/no string was provided in XML layout
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemView, defStyle, 0);
            mYesString = a.getString(R.styleable.ItemView_yes);
            mNoString = a.getString(R.styleable.ItemView_no);
            // Recycle only after both strings are read; the TypedArray must not be touched
            // afterwards.
            a.recycle();

            // Fall back to the default yes/no strings if no custom ones were provided
            if (mYesString == null) {
                mYesString = context.getString(R.string.yes);
            }
            if (mNoString == null) {
                mNoString = context.getString(R.string.no);
            }
        }
    }

    // region: Value

    /**
     * Set the value displayed in this item.
     *
     * @param value - True/False to display.
     */
    public void setValue(boolean value) {
        // When the view was built without attrs, the yes/no strings stay null and this passes null
        // to the parent.
        super.setValue((value ? mYesString : mNoString));
    }

    /**
     * Not supported by this view, will throw an exception if used.
     *
     * @param value - String resource identifier for the string to display.
     */
    @Override
    public void setValue(int value) {
        // Rejected so the displayed text can only ever be one of the yes/no strings.
        throw new IllegalArgumentException("BooleanValueItemViews only admit true or false values");
    }

    /**
     * Not supported by this view, will throw an exception if used.
     *
     * @param value - String to display.
     */
    @Override
    public void setValue(CharSequence value) {
        throw new IllegalArgumentException("BooleanValueItemViews only admit true or false values");
    }

    // endregion
}
