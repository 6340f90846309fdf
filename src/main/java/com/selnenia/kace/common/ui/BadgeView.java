package com.selnenia.kace.common.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small round-cornered count label laid over a corner of another view, e.g. the number of
 * alerts on the monitoring button. It starts hidden; show() and hide() toggle it.
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;

    /**
     * Private: only createBadgeView() makes badges, because setBadgePosition() needs FrameLayout
     * params.
     */
    private BadgeView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        // Sizes are in dp. At density 2.0 the corners are 16 px and the side padding at 719 is 10
        // px.
        background.setCornerRadius(8 * density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int padding = (int) (5 * density);
        setPadding(padding, 0, padding, 0);
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
    }

    /**
     * Creates a badge over the target view. In a FrameLayout the badge is added beside the target,
     * in the parent's corner; elsewhere the target is wrapped in a FrameLayout that holds both.
     */
    public static BadgeView createBadgeView(Context context, View target) {
        BadgeView badge = new BadgeView(context);
        // The target must already sit in a ViewGroup.
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout frame;
        // The badge is placed in the corner of the existing frame, not of the target, so it lines
        // up only when the target fills that frame.
        if (parent instanceof FrameLayout) {
            frame = (FrameLayout) parent;
        } else {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            frame = new FrameLayout(context);
            // Only width and height carry over to the target. Its original params, with margins,
            // go to the wrapping frame at 740.
            frame.addView(target, new FrameLayout.LayoutParams(params.width, params.height));
            parent.addView(frame, index, params);
        }
        frame.addView(badge, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        badge.setBadgePosition(POSITION_TOP_RIGHT);
        return badge;
    }

    /**
     * Moves the badge to a corner: one of the POSITION_ constants.
     */
    public void setBadgePosition(int position) {
        int gravity;
        switch (position) {
            case POSITION_TOP_LEFT:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case POSITION_BOTTOM_LEFT:
                gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case POSITION_BOTTOM_RIGHT:
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            // Unknown values fall back to the top right.
            default:
                gravity = Gravity.TOP | Gravity.RIGHT;
                break;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
