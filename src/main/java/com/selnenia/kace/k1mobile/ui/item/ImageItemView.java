package com.selnenia.kace.k1mobile.ui.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.k1mobile.R;

/**
 * An item to be displayed within list views in K1 Mobile.
 * Extends {@link ItemView}, supplying a customizable image view; the right arrow is hidden.
 */
public class ImageItemView extends ItemView {
    @BindView(R.id.image) ImageView mImageView;

    public ImageItemView(Context context) {
        super(context);
    }

    public ImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize(Context context, AttributeSet attrs, int defStyle) {
        super.initialize(context, attrs, defStyle);

        ButterKnife.bind(this);

        if (attrs != null) {
            // Check for XML layout attribute overrides
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemView, defStyle, 0);
            Drawable image = a.getDrawable(R.styleable.ItemView_image);
            a.recycle();

            // Apply overrides
            if (image != null) {
                mImageView.setImageDrawable(image);
            }
        }
    }

    // region: Image

    /**
     * Set the image to be displayed in this item.
     *
     * @param resId - Resource for the image.
     */
    public void setImage(int resId) {
        mImageView.setImageResource(resId);
    }

    /**
     * Sets the visibility of the image view.
     *
     * @param isVisible - Current visibility of the image view.
     */
    public void setImageVisible(boolean isVisible) {
        mImageView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Assign an alpha level for the item's image
     *
     * @param alpha - float value for the alpha with range 0.0 to 1.0.
     */
    public void setImageAlpha(float alpha) {
        mImageView.setAlpha(alpha);
    }

    /**
     * Enables click events and its callbacks to be fired when set to true.
     *
     * @param clickable - True: image is clickable.
     */
    public void setImageClickable(boolean clickable) {
        mImageView.setClickable(clickable);
    }

    /**
     * Set the given listener for this item view's image.
     *
     * @param listener - The on click listener for this item view's image.
     */
    public void setImageOnClickListener(View.OnClickListener listener) {
        mImageView.setOnClickListener(listener);
    }

    // endregion

    // region: Overrides of ItemView

    /**
     * Updates the image's alpha according to whether the item is actionable, active and
     * permitted, and hides the right arrow.
     */
    @Override
    protected void setupActions() {
        super.setupActions();

        boolean isActionable = isActionable();
        // As in the other items: a non-actionable item is always full alpha and only an
        // actionable, inactive or unpermitted one is dimmed.
        boolean fullyEnabled = !isActionable || (isActive() && isPermitted());
        float alpha = (fullyEnabled) ? 1.0f : 0.5f;
        // Set the image up for (in)activity
        mImageView.setAlpha(alpha);

        // The arrow is hidden on every setupActions call, so it cannot stay visible after a state
        // change.
        setRightArrowVisible(false);
    }

    // endregion

    // region: ItemView Overrides

    @Override
    protected int getLayoutResource() {
        return R.layout.view_item_image;
    }

    // endregion
}
