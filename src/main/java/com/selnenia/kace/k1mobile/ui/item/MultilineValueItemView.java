/*
 * Value row on a multi-line layout that turns the single-line flag off once construction is done.
 */
package com.selnenia.kace.k1mobile.ui.item;

import android.content.Context;
import android.util.AttributeSet;

import com.selnenia.kace.k1mobile.R;

public class MultilineValueItemView extends ValueItemView {
    public MultilineValueItemView(Context context) {
        super(context);
        // Set here rather than in initialize, because ValueItemView's field initializer resets the
        // flag to true after initialize returns. While the flag stays false, the recorded width
        // stays -1 and reorganize changes no line settings.
        setSingleLine(false);
    }

    public MultilineValueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(false);
    }

    public MultilineValueItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(false);
    }

    protected int getLayoutResource(){
        return R.layout.view_item_multiline_value;
    }
}
