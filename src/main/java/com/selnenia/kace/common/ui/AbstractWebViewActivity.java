package com.selnenia.kace.common.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** An activity base that shows either a URL or an HTML document supplied by the subclass in a WebView. */
@SuppressLint("SetJavaScriptEnabled")
abstract public class AbstractWebViewActivity extends AbstractDrawerActivity {

    WebView mWebView = null;

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in code instead of from a layout, so the WebView is the whole content view.
        mWebView = new WebView(this);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);

        setContentView(mWebView);
    }

    /**
     * Getter for the HTML data to load into the WebView.
     *
     * @return Non-null String containing the data to be loaded into the pane, or null if
     * the URL from {@link #getURL()} should be loaded instead.
     */
    protected abstract String getHTML();

    protected abstract String getURL();

    /** {@inheritDoc} */
    @Override
    public void onStart() {
        super.onStart();

        String html = getHTML();
        // Exactly one of getHTML and getURL must return non-null; both or neither throws when the
        // activity starts.
        if (html == null) {
            // Load the URL.
            String url = getURL();
            if (url == null) {
                throw new UnsupportedOperationException("one of getURL() or getHTML() must return a non-null string");
            }
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The link is loaded in this WebView instead of leaving for an outside
                    // browser.
                    view.loadUrl(url);

                    return false;
                }
            });
            mWebView.loadUrl(url);
        } else {
            // Load the HTML document.
            if (getURL() != null) {
                throw new UnsupportedOperationException("only one of getURL() or getHTML() may return a non-null string");
            }
            // loadDataWithBaseURL takes the markup as given with no base URL, so relative links in it do not
            // resolve to any site.
            mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }
}
