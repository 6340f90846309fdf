/*
 * Exercises the first-start licence dialog. OK stays disabled after a partial scroll and becomes
 * enabled only once the text has been scrolled to its end. Accepting closes the dialog and starts
 * the login activity. Cancel finishes the activity and starts nothing, and a second start then
 * shows a new dialog with OK disabled again.
 */
package com.selnenia.kace.k1mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnenia.kace.k1mobile.AppTestSupport;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start: the licence dialog, accepted only after reading to its end, then the login screen. */
@RunWith(RobolectricTestRunner.class)
public class InitialActivityTest extends AppTestSupport {

    private InitialActivity activity;

    /**
     * Builds and sets up the activity, keeping it in the field so a test can check whether it is
     * finishing. It then runs the main looper until the licence dialog is showing and returns that
     * dialog.
     */
    private Dialog start() {
        activity = Robolectric.buildActivity(InitialActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void licenceMustBeScrolledToItsEndThenAcceptOpensLogin() {
        Dialog dialog = start();
        TextView text = dialog.findViewById(R.id.tv_eula);
        assertTrue(text.getText().toString().startsWith("END USER LICENCE AGREEMENT"));
        assertFalse(dialog.findViewById(R.id.eula_button_ok).isEnabled());

        ScrollView scroller = dialog.findViewById(R.id.eula_scroller);
        // Scrolling only a third of the content height is not the end, so OK must stay disabled.
        scroller.scrollTo(0, scroller.getChildAt(0).getHeight() / 3);
        // The scroll is handled through the main looper, so the button's state is read only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.findViewById(R.id.eula_button_ok).isEnabled());

        scroller.fullScroll(ScrollView.FOCUS_DOWN);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.findViewById(R.id.eula_button_ok).isEnabled());

        dialog.findViewById(R.id.eula_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // getNextStartedActivity also removes the intent from the queue, so later checks start
        // from an empty queue.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void cancelEndsTheAppAndTheNextStartAsksAgain() {
        Dialog dialog = start();
        dialog.findViewById(R.id.eula_button_cancel).performClick();
        assertTrue(activity.isFinishing());
        // Null shows that cancelling started no activity at all, not even the login screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A second launch in the same test must build a new dialog, not reuse the cancelled one,
        // and must require the full scroll again.
        Dialog again = start();
        assertNotSame(dialog, again);
        assertFalse(again.findViewById(R.id.eula_button_ok).isEnabled());
    }
}
