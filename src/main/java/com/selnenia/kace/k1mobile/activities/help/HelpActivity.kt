/*
 * Shows a help screen whose entries are filtered by the session's REST API version, and routes
 * taps on those entries to other activities, dialogs or a live chat. onCreate builds itemList and
 * gives it to HelpArrayAdapter, and the click handler looks up entries by position in that same
 * list. For users who are not end users, onCreate starts a live-help availability check and passes
 * liveHelpInitialized as its callback. That callback sets liveHelpConfigured and
 * liveHelpAvailable, which control both the live chat row's label and what a tap on it does.
 * Results from the login support dialog come back through the AlertDialogFragment.Callback
 * overrides, matched by REQUEST_CODE_KEY in the dialog's bundle.
 */
package com.selnenia.kace.k1mobile.activities.help

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnItemClick

import com.selnenia.kace.common.ui.AlertDialogFragment
import com.selnenia.kace.common.utilities.Utilities
import com.selnenia.kace.k1mobile.R
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseActivity
import com.selnenia.kace.k1mobile.activities.common.WebViewActivity
import com.selnenia.kace.k1mobile.activities.login.LoginActivity
import com.selnenia.kace.k1mobile.fragments.help.LiveHelpFragment
import com.selnenia.kace.k1mobile.network.k1000.K1000

class HelpActivity : AbstractK1MBaseActivity(), AlertDialogFragment.Callback {

    @BindView(R.id.helplistview)
    @JvmField
    var helplistview: ListView? = null
    @BindView(R.id.helpLiveChatBrowser)
    @JvmField
    var liveChatBrowser: WebView? = null
    /**
     * Fragment tag under which the live chat browser dialog is shown.
     */
    private val DIALOG_BROWSER = "BrowserDialog"
    /**
     * Filtered entry list, shared by the adapter and onHelpListItemClick, so list positions mean
     * the same entry in both places.
     */
    var itemList: List<Map<String, Any>> = emptyList()

    var liveHelpDelegate: LiveHelpFragment.RootBrowserDelegate? = null
    /**
     * Until the availability callback runs, liveHelpConfigured is false and liveHelpAvailable has
     * no meaning; both are reset in onCreate.
     */
    var liveHelpAvailable = false
    var liveHelpConfigured = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        ButterKnife.bind(this)
        setTitle(R.string.title_activity_help)
        setSubtitleVisibility(View.GONE)
        val fromLoginActivity = intent.getBooleanExtra("fromLoginActivity", false)
        // Because ?: binds tighter than &&, opening from the login screen gives false; otherwise
        // missing session info or a null flag counts as an end user.
        val isEndUser =
                !fromLoginActivity &&
                K1000.getSessionInfo()?.isEndUser?: true
        // Minimum requirement level: from the login screen, or with no session version, only
        // entries needing 1 survive the filter.
        val api =
                if (fromLoginActivity)
                    1
                else
                    K1000.getSessionInfo()?.restApiVersion?: 1
        // Each entry's "api" value is the lowest REST API version that shows it.
        this.itemList = listOf(
                mapOf(
                        "id" to 1L,
                        "label" to getString(R.string.title_activity_about),
                        "api" to 1
                ),
                mapOf(
                        "id" to 2L,
                        "label" to getString(R.string.qrl_locator),
                        "api" to 1
                ),
                mapOf(
                        "id" to 3L,
                        "label" to getString(R.string.link_report_problem),
                        "api" to 1
                ),
                mapOf(
                        "id" to 4L,
                        "label" to getString(R.string.live_chat_loading),
                        "api" to
                                if (isEndUser || fromLoginActivity)
                                    Int.MAX_VALUE
                                else
                                    8
                ),
                mapOf(
                        "id" to 5L,
                        "label" to getString(R.string.link_terms_conditions),
                        "api" to 1
                )
        ).filter {
            // Keeps entries whose requirement is at most api; with version 7 the live chat entry
            // (requirement 8) is dropped, leaving four rows, and end users or login-screen callers
            // never see it because its requirement is Int.MAX_VALUE.
            api >= it["api"] as Int
        }
        val adapter =
                HelpArrayAdapter(
                        this,
                        android.R.layout.simple_list_item_1,
                        itemList
                )
        helplistview?.adapter = adapter
        liveHelpConfigured = false
        liveHelpAvailable = false
        // The availability check runs only for users who are not end users; liveChatBrowser!!
        // throws if the view was not bound.
        if (!isEndUser) {
            liveHelpDelegate =
                    LiveHelpFragment.startAvailabilityCheck(
                            this,
                            liveChatBrowser!!,
                            ::liveHelpInitialized
                    )
            // When the delegate asks to open a browser, liveHelpShownChat shows the chat dialog.
            liveHelpDelegate?.setOpenBrowserCallback(::liveHelpShownChat)
        }
    }

    /**
     * Records the availability result and refreshes the list so row 4 is re-rendered with its new
     * label; the activity argument is unused.
     */
    private fun liveHelpInitialized(
            activity: Activity?,
            available: Boolean
    ) {
        // The adapter and its views may only be touched on the UI thread, so the flag updates and
        // the refresh are posted there together.
        runOnUiThread({
            liveHelpConfigured = true
            liveHelpAvailable = available
            (helplistview?.adapter as? HelpArrayAdapter)
                    ?.notifyDataSetChanged()
        })
    }

    /**
     * Builds the live help dialog fragment, hands it the delegate's Message so it can set up its
     * browser, then shows it under DIALOG_BROWSER.
     */
    private fun liveHelpShownChat(
            activity: Activity?,
            message: Message?
    ) {
        LiveHelpFragment
                .newDialogFragment()
                .apply {
                    setupBrowser(
                            this@HelpActivity,
                            message
                    )
                }.show(
                        fragmentManager,
                        DIALOG_BROWSER
                )
    }

    /**
     * Renders each entry's label in a plain single-line text row, except the live chat row, whose
     * label follows the live-help state.
     */
    private inner class HelpArrayAdapter(
            context: Context,
            textViewResourceId: Int,
            objects: List<Map<String, Any>>
    ) : ArrayAdapter<Map<String, Any>>(
            context, textViewResourceId, objects
    ) {
        override fun getItemId(position: Int): Long {
            // Uses the fixed per-entry id, so ids stay the same even after filtering shifts
            // positions.
            return getItem(position)!!["id"] as Long
        }
        override fun getView(
                position: Int, convertView: View?, parent: ViewGroup
        ): View {
            val text: TextView
            // Reuses a recycled row when one is given; otherwise inflates a new simple_list_item_1
            // TextView.
            if (convertView == null) {
                text = layoutInflater.inflate(
                                android.R.layout.simple_list_item_1,
                                parent, false
                        ) as TextView
            } else {
                text = convertView as TextView
            }
            val item = getItem(position)!!
            var label = item["label"] as String
            val id = item["id"] as Long
            // The live chat label comes from state, not from the map: not configured shows
            // "loading", configured and available shows "live chat", configured but unavailable
            // shows "unavailable".
            if (id == 4L) {
                if (liveHelpConfigured) {
                    if (liveHelpAvailable)
                        label = getString(R.string.live_chat)
                    else
                        label = getString(R.string.live_chat_unavailable)
                } else {
                    label = getString(R.string.live_chat_loading)
                }
            }
            text.setText(label)
            return text
        }
        /**
         * Valid because getItemId returns each entry's fixed id.
         */
        override fun hasStableIds(): Boolean {
            return true
        }
    }

    /**
     * Handles a click on a help list entry, dispatching on the entry's id.
     *
     * @param position Position of the item in the list.
     */
    @OnItemClick(R.id.helplistview)
    fun onHelpListItemClick(position: Int) {
        // Position indexes itemList, the same filtered list the adapter shows, so ids line up with
        // the visible rows.
        val id = this.itemList[position]["id"] as Long
        if (id == 1L) {
            val intent = Intent(baseContext, AboutActivity::class.java)
            LoginActivity.copyActivitySource(getIntent(), intent)
            this.startActivity(intent)
        } else if (id == 2L) {
            Utilities.launchQRL_App(this)
        } else if (id == 3L) {
            // Logged-in wording is the default; opening from the login screen switches both title
            // and message to the not-logged-in variants.
            var companySupportTitleStringId = R.string.dialog_company_support_title_logged_in
            var companySupportMsgStringId = R.string.dialog_login_support_message_logged_in
            if (intent.getBooleanExtra("fromLoginActivity", false)) {
                companySupportTitleStringId = R.string.dialog_company_support_title_not_logged_in
                companySupportMsgStringId = R.string.dialog_login_support_message_not_logged_in
            }
            val bundle = Bundle()
            // The request code lets alertDialogPositiveButtonClicked recognise this dialog and
            // open the support URL.
            bundle.putInt(REQUEST_CODE_KEY, LOGIN_SUPPORT)
            AlertDialogFragment.newInstance(
                            companySupportTitleStringId,
                            companySupportMsgStringId,
                            R.string.dialog_login_support_website,
                            R.string.cancel,
                            android.R.drawable.ic_dialog_info,
                            bundle
                    ).show(fragmentManager, ALERT_DIALOG)
        } else if (id == 4L) {
            // Chat starts only after a positive availability result; otherwise the dialog explains
            // whether live help was unavailable or never finished configuring.
            if (liveHelpConfigured && liveHelpAvailable) {
                liveHelpDelegate?.startChat()
            } else {
                // This dialog has no request-code bundle, so the button handlers below treat it as
                // the superclass's.
                AlertDialogFragment.newInstance(
                                R.string.unavailable,
                                if (liveHelpConfigured)
                                    R.string.live_chat_unavailable_message
                                else
                                    R.string.live_chat_unconfigured_message,
                                R.string.ok,
                                android.R.drawable.ic_dialog_alert,
                                null
                        ).show(
                                fragmentManager,
                                ALERT_DIALOG
                        )
            }
        } else if (id == 5L) {
            // The terms link resource is appended as-is after the viewer's url= parameter and
            // opened in WebViewActivity.
            val termsUrl_unencoded =
        "http://docs.google.com/viewer?url=" +
                getString(R.string.questTacLink)
            WebViewActivity.startActivity(
                            this,
                            intent,
                            getString(R.string.title_activity_help_center),
                            termsUrl_unencoded,
                            true,
                            "help"
                    )
        }
    }

    /**
     * When not opened from the login screen, builds the standard menu and hides
     * the help entry.
     *
     * @param menu The options menu.
     * @return Always true so the menu is displayed.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // When opened from the login screen the superclass menu is not built, yet true is still
        // returned.
        if (!LoginActivity.isFromLoginActivity(intent)) {
            super.onCreateOptionsMenu(menu)
            // Hides the help entry because this screen is already the help screen.
            val item = menu.findItem(R.id.menu_help)
            item.isVisible = false
        }
        return true
    }

    /**
     * Opens the support website for the login support dialog; other dialogs go to the superclass.
     *
     * @param args Arguments.
     */
    override fun alertDialogPositiveButtonClicked(args: Bundle) {
        // Any dialog carrying REQUEST_CODE_KEY is handled here; only LOGIN_SUPPORT opens the
        // support URL, and other codes are ignored.
        if (args.containsKey(REQUEST_CODE_KEY)) {
            if (args.getInt(REQUEST_CODE_KEY) == LOGIN_SUPPORT) {
                startActivity(Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.dialog_login_support_url))))
            }
        } else {
            super.alertDialogPositiveButtonClicked(args)
        }
    }

    /**
     * Ignores dialogs started here; other dialogs go to the superclass.
     *
     * @param args Arguments.
     */
    override fun alertDialogNegativeButtonClicked(args: Bundle) {
        // Dialogs carrying REQUEST_CODE_KEY are swallowed here so the superclass never sees them.
        if (args.containsKey(REQUEST_CODE_KEY)) {
            // Handle here instead of superclass
        } else {
            super.alertDialogNegativeButtonClicked(args)
        }
    }

    /**
     * Ignores dialogs started here; other dialogs go to the superclass.
     *
     * @param args Arguments.
     */
    override fun alertDialogNeutralButtonClicked(args: Bundle) {
        // Same split as the negative button: dialogs with this screen's request code are ignored.
        if (args.containsKey(REQUEST_CODE_KEY)) {
            // Handle here instead of superclass
        } else {
            super.alertDialogNeutralButtonClicked(args)
        }
    }

    companion object {
        val ALERT_DIALOG = "AlertDialog"
        /**
         * Prefixing with the class name keeps REQUEST_CODE_KEY distinct from other bundle keys.
         */
        private val BASE = HelpActivity::class.java.name + '.'
        /**
         * Request code for the login support dialog, checked in alertDialogPositiveButtonClicked.
         */
        private const val LOGIN_SUPPORT = 1
        private var REQUEST_CODE_KEY = BASE + "RequestCode"

    }
}
