package com.selnenia.kace.common.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager whose height, when not fixed by its parent, wraps its content: the tallest page it
 * holds plus its decor views (such as a tab strip). A plain ViewPager fills all the height it may
 * have, which inside a ScrollView is none.
 */
public class WrappingViewPager extends ViewPager {

    public WrappingViewPager(Context context) {
        super(context);
    }

    public WrappingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only a height the parent leaves open is worked out here. An EXACTLY height from the
        // parent is passed on unchanged.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Children are measured with no height limit, so each one reports its natural height.
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // Pages and the tab strip take the pager's full width, as ViewPager gives them; the tab
            // strip accepts no other width.
            int width = MeasureSpec.makeMeasureSpec(
                    MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int pageHeight = 0;
            int decorHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // GONE children take no space, so they add nothing to the height.
                if (child.getVisibility() == GONE) {
                    continue;
                }
                child.measure(width, unspecified);
                // Decor heights add up, while pages overlap, so only the tallest page counts. E.g.
                // pages of 200 and 300 with a 48 tab strip give 348, plus padding.
                if (((LayoutParams) child.getLayoutParams()).isDecor) {
                    decorHeight += child.getMeasuredHeight();
                } else {
                    pageHeight = Math.max(pageHeight, child.getMeasuredHeight());
                }
            }
            int height = pageHeight + decorHeight + getPaddingTop() + getPaddingBottom();
            // Handed to ViewPager as EXACTLY, so the pager lays out at exactly this height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
