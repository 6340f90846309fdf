package com.selnenia.kace.k1mobile.activities.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selnenia.kace.k1mobile.activities.login.LoginActivity;

/**
 * Displays either a URL or an HTML string passed as extras; only one of the URL and HTML extras is
 * set.
 */
public class WebViewActivity extends AbstractK1MWebViewActivity {
    /**
     * A helper method to launch a web page view activity.
     *
     * The activity source of the given intent is copied into the launching intent
     * (see {@link LoginActivity#copyActivitySource}); the other information is passed
     * as intent extras.
     *
     * @param context Current Context calling the activity.
     * @param sourceActivity The intent whose activity source is copied and used here.
     * @param title Title of the linked page.
     * @param urlORhtml The URL to show, or the HTML string if {@code isUrl} is false.
     * @param isUrl When true, {@code urlORhtml} string is considered to be a URL string. When false
     *              it is considered to be an HTML string.
     * @param caller Identifier for the page that called this {@code Activity}.
     */
    public static void startActivity(Context context, Intent sourceActivity,
                                     String title, String urlORhtml, boolean isUrl, String caller) {
        Intent detailIntent = new Intent(context, WebViewActivity.class);
        detailIntent.putExtra("Title", title);
        // The key chosen here decides which of getURL and getHTML returns a value; the other
        // returns null.
        detailIntent.putExtra(isUrl ? "URL" : "HTML", urlORhtml);
        detailIntent.putExtra("caller", caller);
        // Copy the activity source from the given intent
        LoginActivity.copyActivitySource(sourceActivity, detailIntent);
        context.startActivity(detailIntent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("Title"));
        // This screen never shows a subtitle.
        setSubtitleVisibility(View.GONE);
    }
    /**
     * Returns the url to which the web view should navigate.
     *
     * @return The url of the activity known at activity creation.
     */
    @Override
    protected String getURL() {
        return getIntent().getStringExtra("URL");
    }
    /**
     * Returns the html string to populate this web view.
     *
     * @return The html string used to populate the view.
     */
    @Override
    protected String getHTML() {
        return getIntent().getStringExtra("HTML");
    }
}
