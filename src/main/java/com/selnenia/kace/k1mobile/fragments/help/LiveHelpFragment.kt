package com.selnenia.kace.k1mobile.fragments.help

import android.app.Activity
import android.app.DialogFragment
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Toolbar

import butterknife.BindView
import butterknife.ButterKnife

import com.selnenia.kace.k1mobile.R

/**
 * Live chat with support. The chat page is loaded in a hidden "root" browser owned by the help
 * screen, which learns from it whether chat is available. Starting a chat makes the page open a
 * window; this dialog shows that window.
 */
class LiveHelpFragment : DialogFragment() {

    @BindView(R.id.live_chat_toolbar)
    @JvmField
    var toolbar: Toolbar? = null
    @BindView(R.id.live_chat_container)
    @JvmField
    var browserContainer: FrameLayout? = null

    /**
     * This is set only through setupBrowser and is not restored when the dialog is recreated.
     */
    private var browser: WebView? = null
    private var windowMessage: Message? = null

    /**
     * Makes the browser for the chat window the page asked to open.
     *
     * @param activity The activity the dialog is shown in.
     * @param message The page's window request, answered once the browser is on screen.
     */
    fun setupBrowser(activity: Activity, message: Message?) {
        // Must be called before the dialog's view is created; otherwise onCreateView finds no
        // browser and dismisses.
        browser = WebView(activity).apply {
            settings.javaScriptEnabled = true
            // A plain WebViewClient keeps links inside this view instead of handing them to
            // another app.
            webViewClient = WebViewClient()
        }
        windowMessage = message
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // There is no dialog title; the toolbar shows the title instead.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_live_help, container, false)
        ButterKnife.bind(this, view)
        toolbar?.setTitle(R.string.live_chat)
        toolbar?.setNavigationIcon(android.R.drawable.ic_menu_close_clear_cancel)
        toolbar?.setNavigationOnClickListener { dismiss() }
        // A dialog recreated without its window (e.g. after rotation) has nothing to show.
        val chat = browser
        if (chat == null) {
            dismiss()
            return view
        }
        browserContainer?.addView(chat)
        // The page gets its window only after the browser is in the container: setting the
        // transport and sending the message completes the page's window.open.
        windowMessage?.let {
            (it.obj as WebView.WebViewTransport).webView = chat
            it.sendToTarget()
        }
        // Cleared so a second view creation never sends the same message again.
        windowMessage = null
        return view
    }

    override fun onDestroyView() {
        // Only detached here; the browser lives on until onDestroy, so it can be added again if
        // the view is recreated.
        browserContainer?.removeView(browser)
        super.onDestroyView()
    }

    override fun onDestroy() {
        browser?.destroy()
        browser = null
        super.onDestroy()
    }

    /**
     * Drives the hidden root browser that holds the chat page.
     */
    class RootBrowserDelegate(
            private val activity: Activity,
            private val browser: WebView,
            private val initialized: (Activity?, Boolean) -> Unit
    ) {
        private var openBrowser: ((Activity?, Message?) -> Unit)? = null
        /**
         * Set only by main-frame errors and never reset, so after one failure every later page
         * finish reports chat as unavailable.
         */
        private var failed = false

        /**
         * @param callback Called with the page's request when the chat wants its window.
         */
        fun setOpenBrowserCallback(callback: (Activity?, Message?) -> Unit) {
            openBrowser = callback
        }

        /**
         * Opens the chat: the page opens itself in a new window, the chat window.
         */
        fun startChat() {
            // Works only once load() has enabled JavaScript and multiple windows on the root
            // browser.
            browser.evaluateJavascript("window.open(document.URL);", null)
        }

        internal fun load() {
            browser.settings.javaScriptEnabled = true
            // These two settings are required for window.open from the page to reach
            // onCreateWindow.
            browser.settings.javaScriptCanOpenWindowsAutomatically = true
            browser.settings.setSupportMultipleWindows(true)
            browser.webViewClient = object : WebViewClient() {
                override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                    if (request.isForMainFrame) {
                        failed = true
                    }
                }

                // Chat is available when the page loaded.
                override fun onPageFinished(view: WebView, url: String) {
                    // onPageFinished runs even after an error, which is why failed is checked
                    // here.
                    initialized(activity, !failed)
                }
            }
            browser.webChromeClient = object : WebChromeClient() {
                override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
                    // With no callback registered, returning false refuses the window and the chat
                    // does not open.
                    val callback = openBrowser ?: return false
                    callback(activity, resultMsg)
                    return true
                }
            }
            browser.loadUrl(activity.getString(R.string.live_chat_url))
        }
    }

    companion object {
        @JvmStatic
        fun newDialogFragment(): LiveHelpFragment = LiveHelpFragment()

        /**
         * Loads the chat page in the root browser; initialized tells whether chat is available.
         */
        @JvmStatic
        fun startAvailabilityCheck(
                activity: Activity,
                rootBrowser: WebView,
                initialized: (Activity?, Boolean) -> Unit
        ): RootBrowserDelegate = RootBrowserDelegate(activity, rootBrowser, initialized).also { it.load() }
    }
}
