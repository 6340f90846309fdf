package com.selnenia.kace.k1mobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AbstractBaseActivity;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.login.LoginActivity;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * Asks the user to confirm the logout, warning of unsaved changes when there are any. On
 * confirmation the session is ended on the server and dropped, and the app goes back to a fresh
 * login screen.
 */
public class LogoutDialogFragment extends DialogFragment {
    private static final String BASE = "com.selnenia.kace.k1mobile.ui.LogoutDialogFragment.";
    private static final String UNSAVED_CHANGES = BASE + "unsavedChanges";
    private static final String DIALOG_LOGOUT = "LogoutDialog";

    /**
     * Use this when the calling screen holds nothing that the logout would lose.
     */
    public static void confirmLogout(AbstractBaseActivity activity) {
        confirmLogout(activity, false);
    }

    /**
     * @param unsavedChanges whether the activity holds changes that the logout would lose.
     */
    public static void confirmLogout(AbstractBaseActivity activity, boolean unsavedChanges) {
        Bundle args = new Bundle();
        args.putBoolean(UNSAVED_CHANGES, unsavedChanges);
        LogoutDialogFragment dialog = new LogoutDialogFragment();
        dialog.setArguments(args);
        // The flag travels in the arguments, not a field, because the framework keeps arguments
        // when it recreates the fragment.
        dialog.show(activity.getFragmentManager(), DIALOG_LOGOUT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean unsavedChanges = getArguments().getBoolean(UNSAVED_CHANGES);
        return new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.logout_dialog_title)
                .setMessage(unsavedChanges ? R.string.logout_dialog_message_unsaved : R.string.logout_dialog_message)
                .setNegativeButton(R.string.logout_dialog_no, null)
                .setPositiveButton(R.string.logout_dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cast holds because confirmLogout shows the dialog through an
                        // AbstractBaseActivity's fragment manager.
                        logout((AbstractBaseActivity) getActivity());
                    }
                })
                .create();
    }

    private static void logout(AbstractBaseActivity activity) {
        K1000.Session session = K1MobileApplication.getSession();
        // With no session there is nothing to end on the server. The login screen still opens
        // below.
        if (session != null) {
            // The server invalidates the session cookie; the result does not matter to the user,
            // who has already left.
            OnNetListener<Boolean> listener = new OnNetListener<Boolean>(activity, OnNetListener.Timeout.IGNORE, null);
            SpiceTask<Boolean> task = session.logout(listener);
            activity.getSpiceManager().execute(task, task.getSpiceKey(), -1L, listener);
            // Both sessions are cleared right after the request is queued, without waiting for its
            // answer. A failed server logout still leaves the app logged out.
            K1MobileApplication.setSession(null);
            K1MobileApplication.setNotificationSession(null);
        }

        // The login screen starts a new task, so Back cannot return to screens of the old session.
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        // The flags on the intent already clear the task. Finishing also ends this activity in the
        // current call.
        activity.finish();
    }
}
