/*
 * Image-value row that inflates a multi-line icon layout and keeps its right arrow hidden.
 */
package com.selnenia.kace.k1mobile.ui.item;

import android.content.Context;
import android.util.AttributeSet;

import com.selnenia.kace.k1mobile.R;

public class MultilineImageValueItemView extends ImageValueItemView {

    public MultilineImageValueItemView(Context context) {
        super(context);
    }

    public MultilineImageValueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultilineImageValueItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void initialize(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initialize(context, attrs, defStyleAttr);
    }

    protected void setupActions() {
        super.setupActions();
        // Runs after the inherited logic, so the arrow is hidden on each state change whatever
        // that logic decided.
        setRightArrowVisible(false);
    }

    protected int getLayoutResource() {
        return R.layout.view_item_multiline_icon_value;
    }
}
