package com.selnenia.kace.common.ui;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.k1mobile.R;

/**
 * ProgressBarDialogFragment is a progress bar panel shown while an
 * activity is being saved.
 * It has two cases:
 * In the first case the progress bar will remain visible, representing an
 * activity that has not finished.
 * In the second, it will show a checkmark and the new text, and slowly
 * fade away. This represents an activity that has just finished.
 * Note that this dialog fragment will only dismiss itself in
 * the second case, the progress case it is tied to
 * a progress listener and will be a user controlled case.
 */
public class ProgressBarDialogFragment extends DialogFragment {
    /**
     * Helper function for anyone who wants to create
     * this dialog.
     *
     * @param initialText text to be shown to user
     *                    when this is first created. Must be good
     *                    for the progress case, and must be
     *                    valid for the finished case once a finish update is
     *                    sent
     * @return the new fragment
     */
    public static ProgressBarDialogFragment newInstance(
            CharSequence initialText
    ) {
        ProgressBarDialogFragment dialog = new ProgressBarDialogFragment();
        Bundle extras = new Bundle();
        // Kept in the arguments so the text survives the fragment being recreated.
        extras.putCharSequence("initialText", initialText);
        dialog.setArguments(extras);
        return dialog;
    }

    @BindView(R.id.progressPanel)
    View mProgressPanel;

    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    @BindView(R.id.saveActivityText)
    TextView mActivityText;

    @BindView(R.id.checkBox)
    ImageView mCheckBoxView;

    private Handler mScheduler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME removes the dialog frame so only the inflated panel shows.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(
                R.layout.fragment_save_progress,
                container,
                false);
        // Binding must happen before any field below is used; otherwise they are still null.
        ButterKnife.bind(this, view);
        // the checkBox is only shown once finished
        mCheckBoxView.setVisibility(View.INVISIBLE);
        mActivityText.setText(getArguments().getCharSequence("initialText"));
        // A maximum of 100 matches updateProgress, which scales a 0.0 to 1.0 fraction to 0 to 100.
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A 100 ms fade-in each time the fragment starts.
        AlphaAnimation appear = new AlphaAnimation(0.0f, 1.0f);
        appear.setDuration(100);
        mProgressPanel.startAnimation(appear);
    }

    /**
     * begins the progress bar dialog
     *
     * @param manager  fragment manager.
     * @param anchorID the view anchor used with the add
     *                 transaction
     */
    public void startProgress(FragmentManager manager, int anchorID) {
        FragmentTransaction ft = manager.beginTransaction();
        // The dialog is added as an ordinary fragment into the anchor view rather than shown as a
        // separate window, so it sits inside that layout.
        ft.add(anchorID, this);
        ft.commit();
    }

    /**
     * will update the progress bar. from 0.0f to 1.0f
     */
    public void updateProgress(float progress) {
        // The value is truncated, not rounded: 0.456f becomes 45. Only valid once the view exists.
        mProgressBar.setProgress((int) (progress * 100));
    }

    /**
     * Finishes this dialog and begins animation transition
     *
     * @param newText text that will be used to update the layout
     */
    public void finish(CharSequence newText) {
        mProgressBar.setProgress(100);
        mCheckBoxView.setVisibility(View.VISIBLE);
        mActivityText.setText(newText);
        AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
        // The panel fades out over 2 seconds, and only then is the fragment dismissed.
        fade.setDuration(2000);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mProgressPanel.startAnimation(fade);
    }
}
