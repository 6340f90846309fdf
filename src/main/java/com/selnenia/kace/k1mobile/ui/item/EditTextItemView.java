package com.selnenia.kace.k1mobile.ui.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.event.KeyboardShownEvent;

import de.greenrobot.event.EventBus;

/**
 * Displays an editable text value for a property.
 */
public class EditTextItemView extends ItemView {
    @BindView(R.id.edit_value) EditText mValueTextView;

    private String mPlaceholderString;
    private TextWatcher mTextWatcher = null;

    public EditTextItemView(Context context) {
        super(context);
    }

    public EditTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize(Context context, AttributeSet attrs, int defStyle) {
        super.initialize(context, attrs, defStyle);

        ButterKnife.bind(this);

        // Edit text is inherently editable
        setDirectlyEditable(true);

        if (attrs != null) {
            // Check for XML layout attribute overrides
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemView, defStyle, 0);
            String valueString = a.getString(R.styleable.ItemView_value);
            String hintString = a.getString(R.styleable.ItemView_hint);
            mPlaceholderString = a.getString(R.styleable.ItemView_placeholder);
            a.recycle();

            // Apply overrides
            if (valueString != null) {
                // Runs before mPlaceholderString could matter only because it was read on the line
                // above; a layout value equal to the placeholder is later read back as null.
                setValue(valueString);
            }
            if (hintString != null) {
                setHint(hintString);
            }
        }

        // Notify the application when the keyboard is shown
        mValueTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Posted on every focus gain, including when focus moves back to this field.
                    EventBus.getDefault().post(new KeyboardShownEvent());
                }
            }
        });
    }

    /**
     * Sets the input type for the edit text.
     *
     * @param inputType The desired input type.
     */
    public void setInputType(int inputType) {
        mValueTextView.setInputType(inputType);
    }

    /**
     * Show the item's loading indicator.
     */
    @Override
    public void setLoading() {
        // The loading text is plain text, so getValue returns it as a value rather than null.
        mValueTextView.setText(R.string.home_loading_placeholder);

        super.setLoading();
    }

    // region: Overrides of ItemView

    /**
     * Updates the value's alpha and text color according to whether the item is actionable,
     * active and permitted.
     */
    @Override
    protected void setupActions() {
        super.setupActions();

        boolean isActionable = isActionable();
        // Unlike the checkbox, the text field is never disabled here; it is only dimmed.
        boolean fullyEnabled = !isActionable || (isActive() && isPermitted());
        float alpha = (fullyEnabled) ? 1.0f : 0.5f;

        // Set the text entry up for (in)activity
        mValueTextView.setAlpha(alpha);

        mValueTextView.setTextColor(
                getResources().getColor((isActionable) ? R.color.property_value_editable : R.color.property_value));
    }

    public void setLabel(String labelString) {
        // Only change the label behavior when the string is not null for this class
        if (labelString != null) {
            super.setLabel(labelString);
        }
    }

    // endregion

    // region: Value

    /**
     * Set the value to be displayed by this item.  If a placeholder string was defined on
     * construction, said string will be shown instead when the value is null.
     *
     * @param value - String resource identifier for the string to display.
     */
    public void setValue(int value) {
        setValue(getContext().getString(value));
    }

    /**
     * Set the value to be displayed by this item.  If a placeholder string was defined on
     * construction, said string will be shown instead when the value is null.
     *
     * @param value - String to display.
     */
    public void setValue(CharSequence value) {
        // Null shows the placeholder or empty text and marks the item inactive; an empty string
        // still counts as active.
        if (value == null) {
            if (mPlaceholderString != null) {
                // We have a default string to show when empty
                mValueTextView.setText(mPlaceholderString);
            } else {
                mValueTextView.setText("");
            }
        } else {
            mValueTextView.setText(value);
        }
        setActive(value != null);

    }

    // endregion

    /**
     * Set the hint string to be displayed in lieu of the value, this is typically set as a
     * preferable alternative to a null value, or empty string.
     *
     * @param hint - String to display in place of null/undefined value.
     */
    public void setHint(CharSequence hint) {
        mValueTextView.setHint(hint);
    }

    /**
     * Obtain the current value from the edit text.
     *
     * @return - The value; null if it is the placeholder string.
     */
    public String getValue() {
        String text = mValueTextView.getText().toString();

        // Converts the placeholder string to null
        return (text.equals(mPlaceholderString)) ? null : text;
    }

    /**
     * Adds a text watcher listener to the EditTextView
     *
     * @param watcher - Listener for text changes.
     */
    public void addTextWatcher(final TextWatcher watcher) {
        if (watcher != null) {
            // Only the last watcher is kept in the field, but every added watcher stays attached
            // to the EditText.
            mTextWatcher = watcher;
            mValueTextView.addTextChangedListener(mTextWatcher);
        }
    }

    // region: ItemView Overrides

    @Override
    protected int getLayoutResource() {
        return R.layout.view_item_edit;
    }

    // endregion
}
