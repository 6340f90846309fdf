package com.selnenia.kace.common.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot filled in. Added to the
 * pager as its page change listener, it moves the filled dot and passes every event on to the
 * listener given by setOnPageChangeListener().
 */
public class ViewPagerDots implements ViewPager.OnPageChangeListener {

    private static final int SELECTED_COLOR = Color.DKGRAY;
    private static final int UNSELECTED_COLOR = Color.LTGRAY;

    /**
     * One dot per page. A selected position outside the array leaves every dot unfilled.
     */
    private final View[] mDots;
    private ViewPager.OnPageChangeListener mListener;

    /**
     * Fills the container with count dots, the first one selected.
     */
    public ViewPagerDots(Context context, LinearLayout container, int count) {
        float density = context.getResources().getDisplayMetrics().density;
        // Example: at density 1.5, the dots are 12 px with 6 px margins, so each dot takes 24 px
        // of the row.
        int size = (int) (8 * density);
        int margin = (int) (4 * density);
        // Cleared first so that a reused container holds only these dots.
        container.removeAllViews();
        mDots = new View[count];
        for (int i = 0; i < count; i++) {
            View dot = new View(context);
            // Each dot gets its own drawable, so select() can recolour one dot without changing
            // the others.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            dot.setBackground(circle);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            container.addView(dot, params);
            mDots[i] = dot;
        }
        // This assumes the pager starts on page 0. With count 0 no dot is drawn.
        select(0);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    private void select(int position) {
        for (int i = 0; i < mDots.length; i++) {
            ((GradientDrawable) mDots[i].getBackground())
                    .setColor(i == position ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The filled dot moves before the outer listener hears of the page change.
        select(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
