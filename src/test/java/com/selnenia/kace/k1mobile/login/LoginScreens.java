package com.selnenia.kace.k1mobile.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.selnenia.kace.k1mobile.AppTestSupport;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.login.LoginActivity;
import com.selnenia.kace.k1mobile.preferences.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the login tests do on the screens: type, press, read. */
abstract class LoginScreens extends AppTestSupport {

    static LoginActivity openLogin() {
        // The licence is agreed to before the screen is built, so it is already set when the
        // activity starts.
        Preferences.getInstance().agreeToLicense();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Types the fields (null leaves one as it is) and presses Login. */
    static void login(Activity a, String server, String user, String pass) {
        // A null keeps what an earlier call typed, so a second login can change only the password.
        if (server != null) type(a, R.id.server, server);
        if (user != null) type(a, R.id.user, user);
        if (pass != null) type(a, R.id.pass, pass);
        a.findViewById(R.id.login).performClick();
        // This only runs posted work; answers from the network may come later, so callers wait for
        // what they expect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the server and moves on to the user field, which makes the screen probe the server. */
    static void enterServer(Activity a, String server) {
        type(a, R.id.server, server);
        // Focusing the server field first ensures a real focus change away from it, which is what
        // starts the probe.
        a.findViewById(R.id.server).requestFocus();
        a.findViewById(R.id.user).requestFocus();
    }

    /** The dialog showing now (not a progress one), waiting for one other than the given old one. */
    static Dialog dialogAfter(Dialog old) {
        // Progress dialogs show while requests run and are skipped; comparing with the old dialog
        // waits for the one that follows a press, not the one still open.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != old
                && ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    static void press(Dialog d, int button) {
        ((AlertDialog) d).getButton(button).performClick();
        // Button handlers may post their work, so idle before reading the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
