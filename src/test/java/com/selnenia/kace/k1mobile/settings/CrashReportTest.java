/*
 * Drives a real crash through the app and then through ACRA's reporting path under Robolectric.
 * crashByComment logs in, opens ticket 1, waits for it to load, types a comment and advances the
 * main looper until the exception escapes. reportDialog hands a throwable to ACRA's error reporter
 * and follows the dialog activity that starts. Each test then presses one of the dialog's buttons,
 * runs the services started so far and inspects the requests Appliance records as going outside.
 * The @Before step has to run first, so that ACRA is bound to this test's application.
 */
package com.selnenia.kace.k1mobile.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.servicedesk.ExistingTicketActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.acra.ACRA;
import org.acra.config.ACRAConfiguration;
import org.acra.dialog.CrashReportDialog;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import appliance.Appliance;

/** A crash leads to ACRA's dialog, and sending posts the report to the notification server. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest extends CfgSupport {

    /**
     * ACRA keeps the first application of the JVM, while Robolectric makes one per test: hand the
     * configuration the app set up to this test's application, as a new process would.
     */
    @Before
    public void acraForThisApplication() throws Exception {
        // The configuration is read before the field is cleared, so init receives the same
        // settings the app gave ACRA at start.
        ACRAConfiguration config = ACRA.getConfig();
        Field first = ACRA.class.getDeclaredField("mApplication");
        first.setAccessible(true);
        // The field is private and static, hence the reflection and the null target passed to set.
        first.set(null, null);
        ACRA.init(RuntimeEnvironment.getApplication(), config);
    }

    /** The tester's comment that the comment screen turns into a crash, caught where the system would catch it. */
    static Throwable crashByComment() {
        ExistingTicketActivity.startActivity(loginAs("admin", "admin"), 1L, "");
        ExistingTicketActivity ticket = follow(nextStarted());
        // The ticket loads asynchronously; each round advances the main looper's clock by 200 ms,
        // so delayed posts run, until getCurrentTicket is non-null.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ticket.getCurrentTicket() != null;
        });
        ((EditText) ticket.findViewById(R.id.ticketAddNewComment).findViewById(R.id.edit_value)).setText("Crash by tester");
        try {
            // Two seconds of looper time run the posted work that handles the comment. Only an
            // ArithmeticException is caught; any other exception propagates and fails the test.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        } catch (ArithmeticException crash) {
            return crash;
        }
        throw new AssertionError("no crash");
    }

    /** What ACRA does with an uncaught exception, short of ending the process: shows its dialog. */
    static AlertDialog reportDialog(Throwable crash) {
        ACRA.getErrorReporter().handleException(crash);
        Intent dialog = nextStarted();
        // Fails here if ACRA starts anything other than its CrashReportDialog.
        assertEquals(CrashReportDialog.class.getName(), dialog.getComponent().getClassName());
        follow(dialog);
        // The cast assumes the latest dialog shown is the report dialog's AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theTestersCommentCrashesAndSendingPostsTheReportToTheNotificationServer() throws Exception {
        AlertDialog dialog = reportDialog(crashByComment());
        // Accepting starts the sending service, so no request appears until runStartedServices
        // runs it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runStartedServices();
        waitFor(() -> Appliance.outsideRequests().stream().anyMatch(r -> r.optString("path").equals("/mobile_device/crash_log")));
        JSONObject post = Appliance.outsideRequests().stream().filter(r -> r.optString("path").endsWith("crash_log")).findFirst().get();
        assertEquals("POST", post.getString("method"));
        assertEquals("notify.example", post.getString("host"));
        // startsWith leaves room for a charset after the JSON media type.
        assertTrue(post.getString("type").startsWith("application/json"));
        JSONObject report = new JSONObject(post.getString("body"));
        assertTrue(report.getString("STACK_TRACE").startsWith("java.lang.ArithmeticException"));
        assertTrue(report.getString("STACK_TRACE").contains("TicketCommentsFragment.updateTicketWithCommentData"));
        assertEquals("5.0.282", report.getString("APP_VERSION_NAME"));
    }

    @Test
    public void aDeclinedReportIsNotSent() {
        // Any throwable will do here, because no report is expected to be sent.
        AlertDialog dialog = reportDialog(new IllegalStateException("declined"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runStartedServices();
        // Lets work posted to the main looper finish before checking that no crash_log request was
        // made.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Appliance.outsideRequests().stream().noneMatch(r -> r.optString("path").endsWith("crash_log")));
    }
}
