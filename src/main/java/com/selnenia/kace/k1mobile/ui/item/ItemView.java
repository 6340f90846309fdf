/*
 * Row view that inflates the layout given by getLayoutResource into itself, binds a label and a
 * right arrow, and derives its look from flags. setupActions combines the actionable, active and
 * permitted flags, plus directly-editable and arrow-enabled, into clickability, dimming and arrow
 * visibility. Every constructor runs initialize and then setupActions. setPermitted, setActionable
 * and setActive rerun setupActions, while setDirectlyEditable and setRightArrowEnabled only store
 * their flag. Subclasses swap the layout and extend initialize and setupActions, which run from
 * this constructor before the subclass's own field initializers.
 */
package com.selnenia.kace.k1mobile.ui.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.k1mobile.R;

public class ItemView extends FrameLayout {
    @BindView(R.id.label)
    TextView mLabelTextView;

    @BindView(R.id.rightArrow)
    ImageView mRightArrow;

    /**
     * A view built in code keeps these defaults, so it starts neither actionable nor active and is
     * not clickable.
     */
    private boolean mActionable = false;
    private boolean mActive = false;
    private boolean mPermitted = true;
    /**
     * Only gates setRightArrowVisible, so a change shows nothing until that method or setupActions
     * runs again.
     */
    private boolean mRightArrowEnabled = true;
    private boolean mDirectlyEditable = false;

    public ItemView(Context context) {
        super(context);
        initialize(context, null, 0);
        setupActions();
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
        setupActions();
    }

    public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr);
        setupActions();
    }

    /**
     * Gives the arrow a chevron and its own click listener, but setupActions still decides whether
     * the arrow shows.
     */
    public void makeClickableArrow(View.OnClickListener onClickListener) {
        mRightArrow.setImageResource(R.drawable.icon_chevron);
        mRightArrow.setOnClickListener(onClickListener);
    }

    public void setLabelColor(int color){
        mLabelTextView.setTextColor(color);
    }

    protected void initialize(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation must come before binding, since the bound fields are found by id among the
        // children added here.
        inflater.inflate(getLayoutResource(), this);
        ButterKnife.bind(this);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemView, defStyleAttr, 0);
            final String label = typedArray.getString(R.styleable.ItemView_label);

            // Rows declared in XML default to active and actionable, unlike rows created in code.
            mActive = typedArray.getBoolean(R.styleable.ItemView_active, true);
            mActionable = typedArray.getBoolean(R.styleable.ItemView_actionable, true);
            mDirectlyEditable = typedArray.getBoolean(R.styleable.ItemView_directlyEditable, false);
            typedArray.recycle();

            if (label != null) {
                setLabel(label);
            }
        } else {
            mActive = false;
        }
    }

    public boolean isPermitted() {
        return mPermitted;
    }

    public void setPermitted(boolean permitted) {
        mPermitted = permitted;
        setupActions();
    }

    public void setActionable(boolean actionable) {
        mActionable = actionable;
        setupActions();
    }

    public boolean isActionable() {
        return mActionable;
    }

    /**
     * Makes the row not clickable, and dimmed if it is actionable.
     */
    public void setLoading() {
        setActive(false);
    }

    public void setLabel(int labelResId) {
        setLabel(getContext().getString(labelResId));
    }

    public void setLabel(CharSequence label) {
        mLabelTextView.setText(label);
    }

    public String getLabel() {
        return mLabelTextView.getText().toString();
    }

    public void setLabelEnabled(boolean enabled){
        mLabelTextView.setEnabled(enabled);
    }


    public void setActive(boolean active) {
        mActive = active;
        setupActions();
    }

    public boolean isActive() {
        return mActive;
    }

    public void setDirectlyEditable(boolean directlyEditable){
        mDirectlyEditable = directlyEditable;
    }

    public boolean isDirectlyEditable(){
        return mDirectlyEditable;
    }

    public void setRightArrowAlpha(float alpha) {
        mRightArrow.setAlpha(alpha);
    }

    public void setRightArrowEnabled(boolean enabled) {
        mRightArrowEnabled = enabled;
    }

    public void setRightArrowVisible(boolean visible) {
        mRightArrow.setVisibility(visible && mRightArrowEnabled ? VISIBLE : GONE);
    }

    public boolean getRightArrowVisible(){
        return mRightArrow.getVisibility() == VISIBLE;
    }

    protected void setupActions() {
        // Clickable only when all three flags hold, and only actionable rows get dimmed. Example:
        // actionable, active and not permitted gives clickable false and alpha 0.5, while a row
        // that is not actionable keeps alpha 1.
        boolean enabled = mActionable && mActive && mPermitted;
        float alpha = (mActionable && (!mActive || !mPermitted)) ? 0.5f : 1f;

        setClickable(enabled);
        setRightArrowAlpha(alpha);
        mLabelTextView.setAlpha(alpha);
        // The arrow shows only for actionable rows that are not directly editable and whose arrow
        // is enabled.
        setRightArrowVisible(mActionable && !mDirectlyEditable ? true : false);
    }

    /**
     * Subclasses override this to inflate another layout, and initialize calls it before binding.
     */
    protected int getLayoutResource(){
        return R.layout.view_item;
    }
}
