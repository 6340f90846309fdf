/*
 * Row that adds a value text beside the label, filled from XML or setValue, with an optional
 * placeholder shown for null values. Setting a value also sets the active flag, so setupActions
 * recolors and dims the value along with the label. reorganize compares the text's measured width
 * with the width seen in single-line mode and switches the value between one line and up to 32. It
 * runs on each setValue and once after the first layout, when the width is known.
 */
package com.selnenia.kace.k1mobile.ui.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.k1mobile.R;

public class ValueItemView extends ItemView {
    @BindView(R.id.value) TextView mValueTextView;
    /**
     * Width recorded in single-line mode, -1 until measured. This initializer and the next one run
     * after the ItemView constructor has called initialize, so they overwrite anything set there.
     */
    private int mSingleLineWidth = -1;
    private boolean mSingleLine = true;
    /**
     * Has no initializer, so the placeholder read in initialize survives construction.
     */
    private String mPlaceholderString;
    private boolean mIsUnderlined = false;

    public ValueItemView(Context context) {
        super(context);
    }

    public ValueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValueItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void initialize(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initialize(context, attrs, defStyleAttr);
        ButterKnife.bind(this);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemView, defStyleAttr, 0);
            final String value = typedArray.getString(R.styleable.ItemView_value);
            mPlaceholderString = typedArray.getString(R.styleable.ItemView_placeholder);
            typedArray.recycle();

            if (value != null) {
                setValue(value);
            }
        }
        // Before the first layout the width is 0 and reorganize returns early, so it runs once
        // more here and then the listener removes itself.
        mValueTextView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                reorganize(mValueTextView.getText());
                mValueTextView.removeOnLayoutChangeListener(this);
            }
        });
    }

    @Override
    public void setLoading() {
        mValueTextView.setText(R.string.home_loading_placeholder);
        super.setLoading();
    }

    /**
     * Spans only the text shown now, and a later setValue replaces the text and drops the span.
     */
    public void setUnderline(boolean isUnderlined) {
        if (isUnderlined) {
            CharSequence tempText = mValueTextView.getText();
            SpannableString content = new SpannableString(tempText);
            content.setSpan(new UnderlineSpan(), 0, tempText.length(), 0);
            mValueTextView.setText(content);
            mIsUnderlined = true;
        }else{
            CharSequence tempText = mValueTextView.getText();
            SpannableString content = new SpannableString(tempText);
            content.setSpan(new NoUnderlineSpan(), 0, tempText.length(), 0);
            mValueTextView.setText(content);
            mIsUnderlined = false;
        }
    }

    @Override
    protected void setupActions() {
        super.setupActions();
        float alpha = (isActionable() && (!isActive() || !isPermitted())) ? 0.5f : 1f;
        mValueTextView.setAlpha(alpha);
        // Overrides any color from setValueColor whenever a state setter reruns setupActions.
        mValueTextView.setTextColor(getResources().getColor(isActionable()
                ? R.color.property_value_editable : R.color.property_value));
    }

    protected void reorganize(final CharSequence value) {
        final int width = mValueTextView.getWidth();

        if(mSingleLine) {
            // Only single-line widths are recorded, so the threshold is the full one-line width.
            // Example: at width 300 a text measuring 420 switches to multi-line, and later text
            // measuring 250 switches back.
            mSingleLineWidth = width;
        }

        if(width == 0 || value == null) {
            return;
        }

        float valueWidth = mValueTextView.getPaint().measureText(value.toString());

        if(valueWidth > mSingleLineWidth && mSingleLine) {
            mValueTextView.setSingleLine(false);
            mValueTextView.setMaxLines(32);
            mSingleLine = false;
        }
        else if(valueWidth <= mSingleLineWidth && !mSingleLine) {
            mValueTextView.setSingleLine(true);
            mValueTextView.setMaxLines(1);
            mSingleLine = true;
        }
    }

    /**
     * Applies to String arguments and ignores null. ItemView's own calls resolve to
     * setLabel(CharSequence) and skip this check.
     */
    public void setLabel(String label) {
        if (label == null) {
            return;
        }
        super.setLabel(label);
    }

    public void setValue(int valueResId) {
        setValue(getContext().getString(valueResId));
    }

    public void setValue(CharSequence value) {
        if (value == null) {
            if (mPlaceholderString != null) {
                reorganize(mPlaceholderString);
                mValueTextView.setText(mPlaceholderString);
            } else {
                reorganize("");
                mValueTextView.setText("");
            }
        } else {
            reorganize(value);
            mValueTextView.setText(value);
        }
        // A null value marks the row inactive, while any non-null value, even an empty one, marks
        // it active.
        setActive(value != null);
    }

    public void setValueColor(int color){
        mValueTextView.setTextColor(color);
    }

    /**
     * The TextView shows the hint when the value is empty, as after setValue(null) with no
     * placeholder.
     */
    public void setHint(CharSequence value) {
        mValueTextView.setHint(value);
    }

    public String getValue() {
        // A value equal to the placeholder text reads back as null, and with no placeholder an
        // empty value reads back as an empty string.
        if (mValueTextView.getText().toString().equals(mPlaceholderString)) {
            return null;
        }
        return mValueTextView.getText().toString();
    }

    public void setSingleLine(boolean singleLine) {
        mSingleLine = singleLine;
    }

    public String getPlaceholderString() {
        return mPlaceholderString;
    }

    public void setPlaceholderString(String placeholderString) {
        mPlaceholderString = placeholderString;
    }

    protected int getLayoutResource(){
        return R.layout.view_item_value;
    }

    /**
     * Span that forces underlining off, used by setUnderline(false).
     */
    public class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }
}
