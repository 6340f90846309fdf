package com.selnenia.kace.common.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/**
 * Helper for android.text.style.LeadingMarginSpan2
 */
public class LeadingMarginSpan2Helper implements LeadingMarginSpan.LeadingMarginSpan2 {

    private int margin;
    private int lines;

    /**
     * Constructor.
     * @param numLines Number of lines the indent is applied to
     * @param margin Indent size in pixels
     */
    public LeadingMarginSpan2Helper(int numLines, int margin) {
        this.margin = margin;
        this.lines = numLines;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // Only the first line of each paragraph gets the indent; the lines counted by
        // getLeadingMarginLineCount get margin pixels and all later lines get none.
        return first ? margin : 0;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top,
            int baseline, int bottom, CharSequence text, int start, int end,
            boolean first, Layout layout) {
    }

    @Override
    public int getLeadingMarginLineCount() {
        // Number of lines in the paragraph that use the first-line margin, as passed to the
        // constructor.
        return lines;
    }
}
