package com.selnenia.kace.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;

import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.login.LoginActivity;

/**
 * SessionTimeoutDialogFragment tells the user that the session has timed out and takes
 * them back to the login screen.
 * Client code that wants to use SessionTimeoutDialogFragment must construct it via
 * the static newInstance method. If a target fragment is set, the result is passed to it instead.
 */

public class SessionTimeoutDialogFragment extends AlertDialogFragment {

    public static final String SELECTED = "com.selnenia.kace.common.ui.SessionTimeoutDialogFragment.selected";

    // Instance state
    private boolean mResultSent = false;

    /**
     * Creates a dialog with title, message, and the choices available
     *
     * @return A new instance of SessionTimeoutDialogFragment
     */
    public static final SessionTimeoutDialogFragment newInstance() {
        SessionTimeoutDialogFragment fragment = new SessionTimeoutDialogFragment();
        Bundle args = fragment.createArguments();
        fragment.setArguments(args);
        return fragment;
    }

    public Bundle createArguments() {
        // The title, message and OK button use string resources, with the alert icon; nothing is
        // set for the other buttons.
        return super.createArguments(R.string.timeout_dialog_title,
                R.string.timeout_dialog_message,
                R.string.ok,
                null,
                null,
                android.R.drawable.ic_dialog_alert,
                null);
    }

    /**
     * Handles creation of the dialog widget
     * @param savedInstanceState The previously saved state of this fragment, if any.
     * @return the created dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The user cannot close the dialog by tapping outside it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Handles sending the appropriate result code up back to the
     * caller.
     * @param buttonPressed The result code of the dialog
     */
    protected void sendResult(int buttonPressed) {
        if (!mResultSent) {
            // Set before dismiss() so any later call that comes back through dismissal sends
            // nothing again.
            mResultSent = true;

            dismiss();

            Fragment target = getTargetFragment();
            // Determine how we notify the caller. If there is a target fragment, we should
            // set that as the result. Otherwise, resume the session from the login screen.
            if (target != null) {
                Intent data = new Intent();
                // Pass the selected value along with the original arguments
                data.putExtra(SELECTED,
                        getArguments().getLong(SELECTED));
                data.putExtras(getArguments());
                target.onActivityResult(getTargetRequestCode(), buttonPressed, data);
            } else if (buttonPressed == Activity.RESULT_CANCELED) {
                ResumeSession();
            }
        }
    }

    /**
     * If no target fragment is provided, logs the user in again to their original session.
     */
    protected void ResumeSession () {
        Intent activityIntent = new Intent(getActivity(), LoginActivity.class);
        activityIntent.putExtra("ResumeSession", true);
        // Reads the current server from the session info so the login screen can reopen that
        // session.
        activityIntent.putExtra("K1Address",
                K1MobileApplication.getSessionInfo().server);
        getActivity().startActivity(activityIntent);
        // Must be called right after startActivity to take effect for that transition.
        getActivity().overridePendingTransition(R.anim.slide_from_left,
                R.anim.slide_to_right);
    }
}
