package com.selnenia.kace.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;

/**
 * ProgressDialogFragment is a basic dialog for displaying a single progress bar that can
 * optionally be cancelled.
 * Client code that wants to use ProgressDialogFragment must construct it via the static
 * newInstance method, and the parent fragment/activity should implement the corresponding
 * callback interface, Callback.
 * The result is passed to the target fragment if one is set, otherwise to the parent activity.
 */
public class ProgressDialogFragment extends DialogFragment {

    // Caching intent args for later use
    private static final String BASE = "com.selnenia.kace.k1mobile.ui.ProgressDialogFragment.";
    private static final String TITLE_STR = BASE + "titleStr";
    private static final String TITLE_ID = BASE + "titleId";
    private static final String CANCELABLE = BASE + "cancelable";

    // Instance state
    private boolean mCancelable = false;
    private boolean mResultSent = false;

    /**
     * Interface to provide application control flow in between dialogs.
     */
    public interface Callback {
        /**
         * Progress dialog was cancelled by the user.
         *
         * @param args the bundle passed to ProgressDialogFragment's newInstance method
         */
        void progressDialogCancelled(Bundle args);
    }

    /*
     * Static Factory methods
     */

    /**
     * Creates a new instance of ProgressDialogFragment.
     * @param title Either a String or Integer res value of the title
     * @param cancelable true if this progress dialog should be cancelled by the user, otherwise
     *                   false.  Takes this into account when creating the dialog.
     * @param extras Any extra args that should be appended to the bundle passed back to the
     *               caller
     * @return A new instance of ProgressDialogFragment
     */
    public static ProgressDialogFragment newInstance(final Object title, boolean cancelable,
            final Bundle extras) {
        ProgressDialogFragment pdf = new ProgressDialogFragment();
        // The title is stored as a string or a resource id depending on its runtime type.
        Bundle args = pdf.createArguments(title, cancelable, extras);
        pdf.setArguments(args);

        return pdf;
    }

    /**
     * Creates the bundle of arguments for passing to the resulting intent or to construct the
     * dialog itself.
     * @param title Either a String or Integer res value of the title
     * @param cancellable  true if this progress dialog should be cancelled by the user, otherwise
     *                   false.  Takes this into account when creating the dialog.
     * @param extras Any extra args that should be appended to the bundle passed back to the
     *               caller
     * @return A Bundle to pass as arguments when creating/recreating the dialog or to optionally
     * pass to a callback
     */
    public Bundle createArguments(final Object title, boolean cancellable, final Bundle extras) {
        Bundle args = new Bundle();

        // We only support Integer and String -- nothing else.
        if (title instanceof String) {
            args.putString(TITLE_STR, (String) title);
        } else if (title instanceof Integer) {
            args.putInt(TITLE_ID, (Integer) title);
        }

        args.putBoolean(CANCELABLE, cancellable);

        if (extras != null) {
            // Extras are added last, so they can replace the title and cancelable keys.
            args.putAll(extras);
        }

        return args;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String dialogText = "";

        ProgressDialog progressD = new ProgressDialog(getActivity());

        if (getArguments().containsKey(TITLE_STR)) {
            dialogText = getArguments().getString(TITLE_STR);
        } else if (getArguments().containsKey(TITLE_ID)) {
            // getString needs the fragment attached to resolve the resource id.
            dialogText = this.getString(getArguments().getInt(TITLE_ID));
        }

        mCancelable = getArguments().getBoolean(CANCELABLE);

        progressD.setMessage(dialogText);
        progressD.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Indeterminate, so no progress value is ever shown.
        progressD.setIndeterminate(true);
        progressD.setCancelable(mCancelable);
        // Touch outside, back and cancel are all allowed or all blocked by this single flag.
        progressD.setCanceledOnTouchOutside(mCancelable);
        return progressD;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Only a cancel by the user of a cancelable dialog is reported as cancelled; a
        // programmatic dismiss or a configuration change is not.
        if (mCancelable) {
            sendResult(Activity.RESULT_CANCELED);
        }
    }

    protected void sendResult(int buttonPressed) {
        if (!mResultSent) {
            // Set before dismiss(), so that any later call to sendResult cannot send a second
            // result.
            mResultSent = true;
            dismiss();

            if (getTargetFragment() != null) {
                Intent data = new Intent();

                data.putExtras(getArguments());
                getTargetFragment().onActivityResult(getTargetRequestCode(), buttonPressed, data);
            } else if (getActivity() instanceof ProgressDialogFragment.Callback) {
                ProgressDialogFragment.Callback callBack =
                        (ProgressDialogFragment.Callback) getActivity();

                // The activity hears only about cancellation; other codes reach it nowhere.
                if (buttonPressed == Activity.RESULT_CANCELED) {
                    callBack.progressDialogCancelled(getArguments());
                }
            }
        }

    }
}
