/*
 * Row with a switch beside the label that forwards enabling, tags, listeners and checked state to
 * the switch. In setupActions it dims the switch by its own rule and always hides the right arrow.
 */
package com.selnenia.kace.k1mobile.ui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.k1mobile.R;

public class SwitchItemView extends ItemView {
    @BindView(R.id.switchButton)
    Switch mSwitchButton;

    public SwitchItemView(Context context) {
        super(context);
    }

    public SwitchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void initialize(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initialize(context, attrs, defStyleAttr);
        // Binds after the superclass has inflated the switch layout; mSwitchButton must be set
        // before the ItemView constructor runs setupActions.
        ButterKnife.bind(this);
        mSwitchButton.setPressed(false);
    }

    public void setSwitchEnabled(boolean enabled) {
        mSwitchButton.setEnabled(enabled);
        // Greys the label together with the switch.
        setLabelEnabled(enabled);
    }

    public boolean isSwitchEnabled() {
        return mSwitchButton.isEnabled();
    }

    public void setSwitchOnClickListener(View.OnClickListener onClickListener) {
        mSwitchButton.setOnClickListener(onClickListener);
    }

    public void setSwitchButtonTag(Object tag) {
        mSwitchButton.setTag(tag);
    }

    public Object getSwitchButtonTag() {
        return mSwitchButton.getTag();
    }

    public boolean isSwitchButtonChecked() {
        return mSwitchButton.isChecked();
    }

    public void setSwitchButtonChecked(boolean checked){
        mSwitchButton.setChecked(checked);
    }

    @Override
    protected void setupActions() {
        super.setupActions();
        // Unlike the label, the switch dims only when the row is not actionable and not both
        // active and permitted. Example: actionable but inactive leaves the switch at 1 while the
        // label drops to 0.5.
        float alpha = (isActionable() || (isActive() && isPermitted())) ? 1f : 0.5f;
        mSwitchButton.setAlpha(alpha);
        setRightArrowVisible(false);
    }

    protected int getLayoutResource() {
        return R.layout.view_item_switch;
    }
}
