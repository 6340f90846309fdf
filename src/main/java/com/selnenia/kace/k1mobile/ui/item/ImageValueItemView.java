package com.selnenia.kace.k1mobile.ui.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.k1mobile.R;

/**
 * An item to be displayed within list views in K1 Mobile.
 * Extends {@link ImageItemView}, adding a value text view to the item.
 */
public class ImageValueItemView extends ImageItemView {
    @BindView(R.id.value) TextView mValueTextView;

    private String mPlaceholderString;
    /**
     * The image starts active and permitted, so it is clickable and at full alpha until told
     * otherwise.
     */
    private boolean mImageActive = true;
    private boolean mImagePermitted = true;

    public ImageValueItemView(Context context) {
        super(context);
    }

    public ImageValueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageValueItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize(Context context, AttributeSet attrs, int defStyle) {
        super.initialize(context, attrs, defStyle);

        // Binding again here fills the value field; this subclass has its own binding for it.
        ButterKnife.bind(this);

        if (attrs != null) {
            // Check for XML layout attribute overrides
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemView, defStyle, 0);
            String valueString = a.getString(R.styleable.ItemView_value);
            mPlaceholderString = a.getString(R.styleable.ItemView_placeholder);
            a.recycle();

            // Apply overrides
            if (valueString != null) {
                setValue(valueString);
            }
        }
    }

    /**
     * Show the item's loading indicator.
     */
    @Override
    public void setLoading() {
        mValueTextView.setText(R.string.home_loading_placeholder);

        super.setLoading();
    }

    // region: Value

    /**
     * Set the value to be displayed by this item.  If a placeholder string was defined on
     * construction, said string will be shown instead when the value is null.  The item is set
     * inactive when the value is null.
     *
     * @param value - String resource identifier for the string to display.
     */
    public void setValue(int value) {
        setValue(getContext().getString(value));
    }

    /**
     * Set the value to be displayed by this item.  If a placeholder string was defined on
     * construction, said string will be shown instead when the value is null.  The item is set
     * inactive when the value is null.
     *
     * @param value - String to display.
     */
    public void setValue(CharSequence value) {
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

        // Null makes the item inactive; this is independent of mImageActive.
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
     * Identifies whether this ImageValueItemView has its value set to the default value.
     *
     * @return True if current value equals to default value
     */
    public boolean isSetToDefault() {
        // A value that only looks like the placeholder is also treated as default.
        return mPlaceholderString != null &&
                mValueTextView.getText() != null &&
                mValueTextView.getText().toString().equals(mPlaceholderString);
    }

    /**
     * Obtain the current value from the value text view.
     *
     * @return The value.
     */
    public String getValue() {
        // Unlike EditTextItemView, the placeholder text is returned as is, not as null.
        return mValueTextView.getText().toString();
    }

    /**
     * Applies any restrictions or permissions for the entire item view.
     *
     * @param isPermitted - True if this property can be edited and activated.
     * @param isImagePermitted - True if this property can be edited and activated via the image.
     */
    public void setPermitted(boolean isPermitted, boolean isImagePermitted) {
        // Each setter calls setupActions, so the state is refreshed twice.
        setPermitted(isPermitted);
        setImagePermitted(isImagePermitted);
    }

    /**
     * Applies any restrictions or permissions for the item view's image only.
     *
     * @param isImagePermitted - True if this property can be edited and activated via the image.
     */
    public void setImagePermitted(boolean isImagePermitted) {
        mImagePermitted = isImagePermitted;

        // Update items
        setupActions();
    }

    /**
     * Activity setter for the entire item view.
     *
     * @param isActive - True if either the property's value is defined or the item has an
     *                     underlying value independent of the image.
     * @param isImageActive - True if the property's image value is defined.
     */
    public void setActive(boolean isActive, boolean isImageActive) {
        setActive(isActive);
        setImageActive(isImageActive);
    }

    /**
     * Activity setter for the item view's image only.
     *
     * @param isImageActive - True if the property's image value is defined.
     */
    public void setImageActive(boolean isImageActive) {
        mImageActive = isImageActive;

        // Update items
        setupActions();
    }

    /**
     * Updates the alpha, text color and clickability of the value, image and right arrow
     * according to the item's and the image's actionable, active and permitted states.
     */
    @Override
    protected void setupActions() {
        super.setupActions();

        // Both the image flags must be true; either one false makes the image unclickable and half
        // transparent.
        boolean isImagePermitted = mImageActive && mImagePermitted;
        boolean fullyEnabled = !isActionable() || (isActive() && isPermitted());
        float alpha = (fullyEnabled) ? 1.0f : 0.5f;
        float imageAlpha = (isImagePermitted) ? 1.0f : 0.5f;

        // adjust alpha settings based on activity and permission status
        setRightArrowAlpha(alpha);
        mValueTextView.setAlpha(alpha);

        mValueTextView.setTextColor(
                getResources().getColor((isActionable()) ? R.color.property_value_editable : R.color.property_value));

        // These calls override the ImageItemView alpha that super.setupActions applied.
        setImageClickable(isImagePermitted);
        setImageAlpha(imageAlpha);

        // Show the arrow for the element if the image is not clickable and the value/item is
        // allowed to be touched but not directly edited.
        boolean showArrow = !isImagePermitted && isActionable() && !isDirectlyEditable();
        // Runs after super.setupActions, which always hid the arrow.
        setRightArrowVisible(showArrow);
    }

    // region: ImageItemView Overrides

    @Override
    protected int getLayoutResource() {
        return R.layout.view_item_imagevalue;
    }

    // endregion
}
