package com.selnenia.kace.k1mobile.ui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.selnenia.kace.common.event.ViewAttributes;
import com.selnenia.kace.k1mobile.event.HidePickerView;

import de.greenrobot.event.EventBus;

/**
 * Declares a general form for Value Item Views that, upon their selection,
 * will request the manifestation of a contribution to the platform's UI
 * by means of the event bus.
 *
 * @see ValueItemView
 */

public abstract class CustomPickerInputValueItemView extends ValueItemView {
    /**
     * Used to respond to "area touches" on view.
     *
     * @see OnClickListener
     */
    private OnClickListener mOnClickListener;

    /**
     * Whether the picker has been requested; used to hide the picker
     * when the value loses focus.
     *
     * @see #initialize(Context, AttributeSet, int)
     * @see #getPickerView(ViewAttributes)
     * @see EventBus
     */
    private boolean mPickerIsShowing = false;

    /**
     * Builds a picker enabled ValueItemView.
     *
     * @param context The originating context.
     */
    public CustomPickerInputValueItemView(Context context) {
        super(context);
    }

    /**
     * Builds a picker enabled ValueItemView.
     *
     * @param context The originating context.
     */
    public CustomPickerInputValueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds a picker enabled ValueItemView.
     *
     * @param context  The originating context.
     * @param attrs    Any <code>AttributeSet</code> designations.
     * @param defStyle The <code>ValueItemView</code> style to apply universally.
     */
    public CustomPickerInputValueItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Prepares/configures the View for subsequent use.
     * <p/>
     * Intervenes on regular Value Item View click handling,
     * accommodating any picker specific concerns.
     *
     * @param context  Any originating <code>Context</code>.
     * @param attrs    Any <code>AttributeSet</code>.
     * @param defStyle Any default style.
     * @see #getPickerView(ViewAttributes)
     * @see ViewAttributes.Builder
     */
    @Override
    protected void initialize(Context context, AttributeSet attrs, int defStyle) {
        super.initialize(context, attrs, defStyle);

        // Goes through super because this class's own setOnClickListener only stores the listener;
        // the internal handler must be the one installed on the view.
        super.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Gather view position from overall layout
                int[] location = new int[2];
                // Screen coordinates let the picker place itself relative to this item.
                getLocationOnScreen(location);

                ViewAttributes viewAttributes = new ViewAttributes.Builder(getId())
                        .x(location[0])
                        .y(location[1])
                        .build();

                // Request that the UI surface a contribution (of the requested kind)
                EventBus.getDefault().post(getPickerView(viewAttributes));

                // Ensure that the local TextView has focus
                mValueTextView.requestFocus();

                // Remember that our picker is now showing
                mPickerIsShowing = true;

                // Notify registered click listener
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(view);
                }
            }
        });

        /**
         * Respond to keyboard focus changes.  When we lose focus
         * and the picker is still showing, request that it be hidden.
         */
        mValueTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                // A hide is only posted when a picker has been requested since the last hide.
                if (!hasFocus && mPickerIsShowing) {
                    mPickerIsShowing = false;
                    EventBus.getDefault().post(new HidePickerView());
                }
            }
        });
    }

    /**
     * Register a listener to invoke when the view is selected.
     *
     * @param listener The interface callback to invoke.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Stored and called after the picker request instead of replacing the internal click
        // handling.
        mOnClickListener = listener;
    }

    /**
     * Get the actual picker view that supports the submission of user entered
     * values.
     *
     * @param viewAttributes The desired view attributes that may manifest as
     *                       contextual awareness on the part of the picker view.
     * @return The prepared picker view.
     */
    protected abstract Object getPickerView(ViewAttributes viewAttributes);

}
