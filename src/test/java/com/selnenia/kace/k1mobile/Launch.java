/*
 * Launches the app from its launcher entry on a 360×640 dp xhdpi screen with native graphics. When
 * the launch.login property is set, it also accepts the licence and logs in. It then prints the
 * visible text of whatever is on top and saves that window as a PNG. The flow follows the app's
 * own hand-offs: the licence dialog, then the login activity, then whichever activity the login
 * starts.
 */
package com.selnenia.kace.k1mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnenia.kace.k1mobile.activities.InitialActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): launches the app as the launcher does, prints what the screen shows
 * and saves it to target/launch.png. With -Dlaunch.login=user:password it accepts the licence and
 * logs in to the stand-in appliance first. Left out of the test suite; run with -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch extends AppTestSupport {

    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(InitialActivity.class, launcher).setup().get();
        // Runs the main looper so the licence dialog, which the activity shows after setup, is on
        // screen before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        String login = System.getProperty("launch.login");
        if (login != null) {
            Dialog licence = ShadowDialog.getLatestDialog();
            ((ScrollView) licence.findViewById(R.id.eula_scroller)).fullScroll(View.FOCUS_DOWN);
            // The OK button is enabled only once the scroll has been handled on the main looper,
            // so the click would do nothing without this idle.
            shadowOf(Looper.getMainLooper()).idle();
            licence.findViewById(R.id.eula_button_ok).performClick();
            screen = follow(nextStarted());
            // The limit of 2 keeps any further colons in the password, so "a:b:c" gives the user
            // "a" and the password "b:c".
            String[] userAndPassword = login.split(":", 2);
            ((EditText) screen.findViewById(R.id.server)).setText(System.getProperty("launch.server", "k1000.example"));
            ((EditText) screen.findViewById(R.id.user)).setText(userAndPassword[0]);
            ((EditText) screen.findViewById(R.id.pass)).setText(userAndPassword[1]);
            screen.findViewById(R.id.login).performClick();
            screen = follow(nextStarted());
            // The condition holds at once, so this only runs the main looper one more time,
            // letting the opened screen take in what has arrived so far.
            waitFor(() -> true);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has been dismissed, like the accepted licence, no longer counts as
        // showing, so the activity's window is used instead.
        View shown = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        print(shown, "");
        // The bitmap takes the view's laid-out size, so the picture matches the configured screen
        // in pixels.
        Bitmap bitmap = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
        shown.draw(new Canvas(bitmap));
        File png = new File("target/launch.png");
        // Creates the target directory when it is missing, so the file stream can open.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    /**
     * Prints the view tree depth-first, two spaces of indent per level. A view that is not VISIBLE
     * is skipped along with all its children. Newlines become spaces, and text over 100 characters
     * is cut to its first 100 followed by "…".
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString().replace('\n', ' ');
            System.out.println(indent + (text.length() > 100 ? text.substring(0, 100) + "…" : text));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
