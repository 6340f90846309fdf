package com.selnenia.kace.k1mobile.ui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.k1mobile.R;

/**
 * A checkbox item to be displayed within list views in K1 Mobile.
 */
public class CheckboxItemView extends ItemView {
    @BindView(R.id.checkbox) CheckBox mCheckBox;

    public CheckboxItemView(Context context) {
        super(context);
    }

    public CheckboxItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckboxItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize(Context context, AttributeSet attrs, int defStyle) {
        super.initialize(context, attrs, defStyle);

        ButterKnife.bind(this);
    }

    // region: Overrides of ItemView

    @Override
    protected void setupActions() {
        super.setupActions();

        // The checkbox only takes taps when the item is actionable, active and permitted.
        boolean clickable = isActionable() && isActive() && isPermitted();
        // A non-actionable item is never dimmed; only an actionable item that is inactive or not
        // permitted drops to half alpha.
        boolean fullyEnabled = !isActionable() || (isActive() && isPermitted());
        float alpha = (fullyEnabled) ? 1.0f : 0.5f;

        mCheckBox.setAlpha(alpha);
        // Disabling stops taps on the checkbox itself; the alpha alone would not.
        mCheckBox.setEnabled(clickable);
    }

    // endregion

    // region: OnClickListener

    /**
     * Set the given listener for this checkbox.
     *
     * @param listener - The on click listener for this checkbox.
     */
    public void setCheckboxClickListener(View.OnClickListener listener) {
        // The listener goes on the checkbox, not on the whole item.
        mCheckBox.setOnClickListener(listener);
    }

    // endregion

    /**
     * Set the checked state of the checkbox.
     *
     * @param isChecked - True if the checkbox should be checked, false if it is to be unchecked.
     */
    public void setChecked(boolean isChecked) {
        mCheckBox.setChecked(isChecked);
    }

    /**
     * Returns a boolean value indicating the check state of the checkbox.
     *
     * @return True if the checkbox is checked, false otherwise.
     */
    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    // region: ItemView Overrides

    @Override
    protected int getLayoutResource() {
        return R.layout.view_item_checkbox;
    }

    // endregion
}
