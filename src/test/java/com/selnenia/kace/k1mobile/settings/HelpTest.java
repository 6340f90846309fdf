/*
 * Walks the help screen's list after login. label reads a row's text, and tap clicks a position
 * and returns the intent of the activity it started, or null if none. Position 0 opens About, 1 a
 * market link, 2 a confirmation dialog and then a browser intent, 3 the live chat run through the
 * screen's WebView, and 4 a document viewer. The package manager is given a market handler before
 * login so that the link resolves.
 */
package com.selnenia.kace.k1mobile.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.kace.common.ui.AlertDialogFragment;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.WebViewActivity;
import com.selnenia.kace.k1mobile.activities.help.AboutActivity;
import com.selnenia.kace.k1mobile.activities.help.HelpActivity;
import com.selnenia.kace.k1mobile.fragments.help.LiveHelpFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Help, about and live help. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest extends CfgSupport {

    static String label(HelpActivity help, int position) {
        ListView list = help.findViewById(R.id.helplistview);
        // The row view is built fresh from the adapter, so the text reflects the adapter's current
        // state; the cast assumes each row is a TextView.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    /** Taps the item and returns the intent of what it opened. */
    static Intent tap(HelpActivity help, int position) {
        ListView list = help.findViewById(R.id.helplistview);
        // A null view is passed, so only the position and the adapter's id reach the click
        // listener; the idle runs whatever the click posted.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Clicks the positive button of the dialog fragment the help screen shows. */
    static void confirm(HelpActivity help) {
        // Throws if no fragment carries the tag "AlertDialog".
        AlertDialog d = (AlertDialog) ((AlertDialogFragment) help.getFragmentManager().findFragmentByTag("AlertDialog")).getDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachHelpItemOpensItsScreenOrHandsItsUrlToAViewer() {
        ComponentName market = new ComponentName("com.example.market", "com.example.market.Details");
        // Registers an activity with a VIEW filter for the market scheme in the default category,
        // so the market intent from row 1 has somewhere to go.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(market);
        IntentFilter details = new IntentFilter(Intent.ACTION_VIEW);
        details.addDataScheme("market");
        details.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(market, details);

        Activity home = loginAs("admin", "admin");
        shadowOf(home).clickMenuItem(R.id.menu_help);
        HelpActivity help = follow(nextStarted());
        // Row 3 keeps the loading text until the chat page reports that it has finished.
        assertEquals("Loading live chat…", label(help, 3));

        AboutActivity about = follow(tap(help, 0));
        assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().contains("5.0.282"));
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_server).getVisibility());

        assertTrue(tap(help, 1).getDataString().startsWith("market://details?id="));

        // Row 2 starts nothing by itself; the browser intent follows only after the dialog is
        // confirmed.
        assertNull(tap(help, 2));
        confirm(help);
        Intent support = nextStarted();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals("https://support.example/", support.getDataString());

        WebView root = help.liveChatBrowser;
        assertEquals("https://support.example/chat", shadowOf(root).getLastLoadedUrl());
        // Calls onPageFinished by hand to end the page load, which switches the row's label to
        // "Live chat".
        shadowOf(root).getWebViewClient().onPageFinished(root, "https://support.example/chat");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Live chat", label(help, 3));
        // Tapping the ready chat row evaluates script that opens the page in a new window. The
        // test then calls the chrome client's onCreateWindow with a transport message and expects
        // a LiveHelpFragment tagged BrowserDialog and a WebView placed in the transport.
        tap(help, 3);
        assertEquals("window.open(document.URL);", shadowOf(root).getLastEvaluatedJavascript());
        WebView.WebViewTransport transport = root.new WebViewTransport();
        Message window = new Handler(Looper.getMainLooper()).obtainMessage(0, transport);
        assertTrue(shadowOf(root).getWebChromeClient().onCreateWindow(root, false, true, window));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(help.getFragmentManager().findFragmentByTag("BrowserDialog") instanceof LiveHelpFragment);
        assertNotNull(transport.getWebView());

        Intent terms = tap(help, 4);
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        // The terms URL is embedded in the viewer URL and passed as the "URL" extra.
        assertEquals("http://docs.google.com/viewer?url=https://support.example/terms", terms.getStringExtra("URL"));
        follow(terms);
    }
}
