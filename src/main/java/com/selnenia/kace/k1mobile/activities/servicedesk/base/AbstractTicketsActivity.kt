/*
 * Shows a paged list of ticket summaries with search, filter and sort, while a concrete subclass
 * supplies the page request through getTicketSummaries. Page requests come from the item fetch
 * listener and their results go to mSummaryNetListener. The first successful page is held in
 * mTicketSummary while the ticket queues, and then each queue's enumerations, load one after
 * another. Only then is that page passed on, with the enumeration map given to the list fragment.
 * Plain-text searches first request matching ticket IDs, store them as a semicolon-separated
 * string and restart the fetch, while search mode and loaded enumerations live in one serializable
 * AppState saved with the activity.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk.base

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.selnenia.kace.common.event.listeners.INetListener
import com.selnenia.kace.common.event.listeners.OnEntitySelectedListener
import com.selnenia.kace.common.event.listeners.OnItemFetchRequestListener
import com.selnenia.kace.common.event.listeners.OnNetListener
import com.selnenia.kace.common.event.listeners.OnNetUIListener
import com.selnenia.kace.common.event.listeners.OnSortOptionChangeListener
import com.selnenia.kace.common.log.DebugLog
import com.selnenia.kace.common.task.SpiceTask
import com.selnenia.kace.common.ui.ChoiceDialogFragment
import com.selnenia.kace.k1mobile.R
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseListActivity
import com.selnenia.kace.k1mobile.activities.servicedesk.ExistingTicketActivity
import com.selnenia.kace.k1mobile.domain.Enumerations
import com.selnenia.kace.k1mobile.domain.TicketQueue_Paged
import com.selnenia.kace.k1mobile.domain.TicketSummary
import com.selnenia.kace.k1mobile.domain.TicketSummary_Paged
import com.selnenia.kace.k1mobile.fragments.servicedesk.TicketListFragment
import com.selnenia.kace.k1mobile.network.k1000.K1000
import com.selnenia.kace.k1mobile.preferences.Preferences
import java.io.Serializable
import java.util.TreeMap

abstract class AbstractTicketsActivity : AbstractK1MBaseListActivity<TicketSummary, TicketSummary_Paged>(TicketSummary_Paged::class.java), OnSortOptionChangeListener {
    internal var mMenu: Menu? = null
    /**
     * A reference to our app state.
     */
    protected var mAppState: AppState? = null

    /**
     * Queue ID from the QueueID intent extra; it stays null when the extra is absent or 0, and it
     * is passed to every page request and, for users who are not end users, to the ID search.
     */
    internal var mQueue: Long? = null
    /**
     * First page result, kept while enumerations are still loading; the last queue's enumeration
     * success delivers it to the fetch listener.
     */
    internal var mTicketSummary: TicketSummary_Paged? = null
    /**
     * Semicolon-separated IDs of the tickets matching the current search query
     */
    protected var mMatchedTicketIDs: String? = null
    /**
     * The query we used to populate mMatchedTicketIDS previously
     */
    protected var mQueryForIDMatch: String? = null
    /**
     * K1000 tickets are grouped by queue (ticket type) so we keep
     * enums for each queue
     */
    internal var mQueues: TicketQueue_Paged? = null
    /**
     * Current queue list index for enum gathering
     */
    internal var mCurrentQueueIndex: Int = 0

    /**
     * A reference to our ListFragment, used to update the list when fresh data comes in.
     */
    internal var mListFragment: TicketListFragment? = null

    /**
     * Keeps a reference to the created fragment so enumeration maps can later be pushed into it.
     */
    override fun createListFragment(): TicketListFragment =
            TicketListFragment().also { mListFragment = it }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Created before the base class's onCreate is called, so it already exists for anything
        // that runs from there.
        mAppState = AppState()

        super.onCreate(savedInstanceState)

        // An extra of 0 is treated as no queue, leaving mQueue null.
        intent.getLongExtra("QueueID", 0L).also { if (it != 0L) mQueue = it }

        setOptionsMenu(R.menu.activity_list)
        enableRefresh(R.id.menu_refresh)
        enableSearch(R.id.menu_search, R.string.search_hint_servicedesk)
        setSubtitleVisibility(View.INVISIBLE)

        val ctx = this
        // Labels and values are filtered by the same API-version rule, so the two arrays stay
        // matched index by index.
        enableSort(
                R.id.menu_sortby,
                R.string.sort_dialog_title,
                sortOptionLabels(ctx),
                sortOptionValues(ctx),
                R.array.sort_direction_values)


        // With stored sort options, the saved field and direction are applied and this activity
        // becomes the listener, so onSortOptionChanged writes later changes back to Preferences.
        if (useStoredSortOption) {
            val prefs = Preferences.instance
            sortById = prefs.ticketListSortBy
            sortDirectionId = prefs.ticketListSortDirection
            sortOptionChangeListener = this
        }

        setupListeners()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The filter item is inflated here and then hidden; it only appears once a search starts
        // on a server with API version 8 or later.
        menuInflater.inflate(R.menu.activity_ticket_select_machine, menu)
        super.onCreateOptionsMenu(menu)
        mMenu = menu
        setMenuItemVisibility(R.id.filter_mode, false)
        return true
    }

    /**
     * A null mode keeps the current searchMode. Mode 1 searches submitters and mode 2 owners, each
     * with its own hint; any other value, including 0, searches the plain search string with no
     * hint. These numbers follow the order of the choices shown in onOptionsItemSelected.
     */
    private fun configureSearchMode(searchMode: Long?) {
        searchMode?.also { mAppState!!.searchMode = it }

        val searchQueryHint: String? = when (mAppState!!.searchMode.toInt()) {
            1 -> {
                setSearchDomain("submitters")
                getString(R.string.filter_submitters)

            }
            2 -> {
                setSearchDomain("owners")
                getString(R.string.filter_owners)
            }
            else -> {
                setSearchDomain("searchString")
                null
            }
        }

        updateSearchQueryHint(searchQueryHint)
    }

    override fun onSearchStart() {
        // Elvis binds tighter than >=, so this reads (version ?: 1) >= 8; with no session info the
        // version counts as 1 and the filter stays hidden.
        setMenuItemVisibility(R.id.filter_mode, K1000.getSessionInfo()?.restApiVersion ?: 1 >= 8)
        configureSearchMode(null)
    }

    /**
     * Clearing the stored query means the next search, even with the same text, requests matching
     * IDs again.
     */
    override fun onSearchStop() {
        setMenuItemVisibility(R.id.filter_mode, false)
        mMatchedTicketIDs = null
        mQueryForIDMatch = null

    }

    /**
     * The ID lookup only runs in mode 0 with a non-empty query that differs from mQueryForIDMatch.
     * Its result calls startFetch again, and since mQueryForIDMatch then equals the query, that
     * second call goes straight to the base fetch instead of looping. The base fetch runs every
     * time, whether or not an ID request was sent.
     */
    override fun startFetch() {
        if (mAppState?.searchMode ?: 0L == 0L && (searchQuery ?: "").isNotEmpty() && searchQuery != mQueryForIDMatch) {

            // End users take queue and status from intent extras; others use mQueue and a fixed
            // status of 5. Only the first 50 IDs, from offset 0, are requested.
            val ticketListSearchRequest = K1000.getSession()?.getTicketSummaryIDs(
                    if (isEndUser) intent.getLongExtra("QueueId", 0) else mQueue,
                    if (isEndUser) intent.getLongExtra("StatusId", 0x0).toInt() else 5,
                    0,
                    50,
                    searchDomain,
                    searchQuery,
                    sortBy,
                    sortDirection,
                    onResultTicketIDArrayistener
            )

            if (ticketListSearchRequest != null) {
                // The query is recorded only when a request was built, so a missing session lets
                // the next startFetch try again.
                mQueryForIDMatch = searchQuery
                spiceManager?.execute(ticketListSearchRequest, ticketListSearchRequest.spiceKey, -1L, onResultTicketIDArrayistener)
            }
        }
        super.startFetch()
    }

    /**
     * Loads the enumerations of each ticket queue in turn
     */
    internal var onResultQueueListener: OnNetUIListener<Enumerations>? = null

    /**
     * The summary listener hands each page to the fetch listener once enumerations exist;
     * otherwise it starts the queue listener, which creates the enumeration listener. Failures at
     * every stage go to the same fetch listener.
     */
    private fun setupListeners() {
        val activity = this
        ticket_queue_listener = object : OnNetUIListener<TicketQueue_Paged>(activity, OnNetListener.Timeout.DETECT) {
            override fun onNetUISuccess(queues: TicketQueue_Paged) {
                // A new enumeration listener is made for each queue list received and captures
                // that list, so every index into queues refers to the list that started this
                // chain.
                onResultQueueListener = object : OnNetUIListener<Enumerations>(activity, OnNetListener.Timeout.DETECT) {
                    override fun onNetUISuccess(enums: Enumerations) {
                        // Only one enumeration request is outstanding at a time, so
                        // mCurrentQueueIndex still names the queue this result belongs to.
                        // Example: with queues 4, 9 and 11, the first result is stored under 4,
                        // the index moves to 1 and queue 9 is requested; after queue 11 the index
                        // is 3, not below 3, so the map and the held page are delivered.
                        val queueId = queues.result!![mCurrentQueueIndex].id!!
                        mAppState!!.mEnumerations!![queueId] = enums

                        mCurrentQueueIndex++
                        if (mCurrentQueueIndex < queues.totalCount) {
                            val queueEnumRequest = K1000.getSession()?.getEnumerations(queues.result!![mCurrentQueueIndex].id, onResultQueueListener)

                            if (queueEnumRequest != null) {
                                spiceManager?.execute(queueEnumRequest, queueEnumRequest.spiceKey, -1L, onResultQueueListener)
                            }
                        } else {
                            // Enumerations of all queues are loaded
                            mListFragment?.setEnumerationsMap(mAppState!!.mEnumerations!!)
                            // Delivers the page held in mTicketSummary, not a fresh one.
                            mOnItemFetchRequestListener.onResultListener.onNetSuccess(mTicketSummary)
                        }
                    }

                    override fun onNetUIFailure(error: Throwable) {
                        DebugLog.e(error)
                        // Resetting the index and dropping the map makes the next successful page
                        // restart loading from the first queue.
                        mCurrentQueueIndex = 0
                        mAppState!!.mEnumerations = null
                        mOnItemFetchRequestListener.onResultListener.onNetFailure(error)
                    }
                }
                mQueues = queues
                if (queues.totalCount >= 1) {
                    val queue = queues.result!![mCurrentQueueIndex]
                    // The first request uses the current index; each success then asks for the
                    // next queue.
                    val queueEnumRequest = K1000.getSession()?.getEnumerations(queue.id, onResultQueueListener)

                    if (queueEnumRequest != null) {
                        spiceManager?.execute(queueEnumRequest, queueEnumRequest.spiceKey, -1L, onResultQueueListener)
                    }
                }
            }

            override fun onNetUIFailure(error: Throwable) {
                DebugLog.e(error)
                // A null map means a later successful page requests the queues again.
                mAppState!!.mEnumerations = null
                mOnItemFetchRequestListener.onResultListener.onNetFailure(error)
            }

            override fun onNetUIRequestNotFound() { /* Ignored */
            }
        }

        mSummaryNetListener = object : OnNetUIListener<TicketSummary_Paged>(activity, OnNetListener.Timeout.DETECT) {
            override fun onNetUISuccess(result: TicketSummary_Paged) {
                val totalCount = result.totalCount
                // For example, a count of 1 gives "1" plus the item string, while 0 or 25 use the
                // plural items string.
                val tRes: Int = if (totalCount == 1) R.string.item else R.string.items
                setSubtitleVisibility(View.VISIBLE)
                setSubtitle(totalCount.toString() + " " + getString(tRes))

                // A null map means enumerations are not loaded yet or a load failed. An empty
                // TreeMap is put in place at once, so pages arriving during the load take the else
                // branch instead of starting another load.
                if (mAppState!!.mEnumerations == null) {
                    mTicketSummary = result //Store this result for later
                    mAppState!!.mEnumerations = TreeMap()
                    val ticketQueues = K1000.getSession()?.getTicketQueues(ticket_queue_listener)

                    if (ticketQueues != null) {
                        spiceManager?.execute(ticketQueues, ticketQueues.spiceKey, 60000L, ticket_queue_listener)
                    }

                } else {
                    mOnItemFetchRequestListener.onResultListener.onNetSuccess(result)
                }
            }

            override fun onNetUIFailure(error: Throwable) {
                mOnItemFetchRequestListener.onResultListener.onNetFailure(error)
            }
        }

        mOnItemFetchRequestListener = object : OnItemFetchRequestListener<TicketSummary>() {
            override fun onItemFetchRequested(start: Int, count: Int) {
                // The subclass builds the request from the current queue, paging window, search
                // and sort; its spice key is kept in mNetworkRequestKey before the request runs.
                val ticketSummaries = activity.getTicketSummaries(mQueue, start, count, searchDomain, searchQuery, sortBy, sortDirection, mSummaryNetListener)
                mNetworkRequestKey = ticketSummaries.spiceKey
                spiceManager?.execute(ticketSummaries, mNetworkRequestKey, 3000L, mSummaryNetListener)
            }
        }
        setOnItemFetchRequestListener(mOnItemFetchRequestListener)

        onResultTicketIDArrayistener = object : OnNetUIListener<K1000.ListOfIDs>(activity, OnNetListener.Timeout.DETECT) {
            override fun onNetUISuccess(result: K1000.ListOfIDs) {
                // Example: IDs 12, 40 and 7 become "12;40;7", and the fetch restarts with them
                // stored.
                mMatchedTicketIDs = encodeIDsToString(result)
                startFetch()
            }

            override fun onNetUIFailure(error: Throwable) {
                // A failure is only logged; mQueryForIDMatch still holds the query, so the same
                // text is not looked up again until the search stops.
                DebugLog.e(error)
            }
        }

        setOnEntitySelectedListener(object : OnEntitySelectedListener<TicketSummary> {
            override fun onEntitySelected(entity: TicketSummary, v: View) {
                // Opens the ticket detail screen for the tapped summary by its id and name.
                ExistingTicketActivity.startActivity(activity, entity.id, entity.name)
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.filter_mode -> {
                val extras = Bundle()
                // The request code lets choiceDialogItemSelected tell this dialog's answer apart
                // from other choice dialogs.
                extras.putInt(REQUEST_CODE_KEY, CHOOSE_FILTER)
                val modes = arrayOf(getString(R.string.filter_all), getString(R.string.filter_submitters), getString(R.string.filter_owners))
                // The current searchMode is passed as the preselected choice, which lines up
                // because the modes are listed in order 0, 1, 2.
                ChoiceDialogFragment.newInstance(getString(R.string.filter_title), modes, mAppState!!.searchMode, extras)
                        .show(fragmentManager, DIALOG_CHOICE)
                return true
            }
            R.id.menu_refresh -> {
                refresh()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun choiceDialogItemSelected(selectedItem: Long?, extraArg: Bundle) {
        if (extraArg.getInt(REQUEST_CODE_KEY, 0) == CHOOSE_FILTER) {
            // Choosing the mode already in use does nothing; a new mode updates the search domain
            // and hint, then fetches again.
            if (selectedItem!! != mAppState!!.searchMode) {
                configureSearchMode(selectedItem)
                startFetch()
            }
        } else {
            super.choiceDialogItemSelected(selectedItem, extraArg)
        }
    }

    /**
     * Receives the queue list; set in setupListeners and used when a page arrives before
     * enumerations are loaded.
     */
    internal var ticket_queue_listener: OnNetUIListener<TicketQueue_Paged>? = null

    /**
     * Listener to be called from result of getTicketSummaryIDs
     */
    internal var onResultTicketIDArrayistener: OnNetUIListener<K1000.ListOfIDs>? = null

    override fun onRestart() {
        super.onRestart()

        // Each return to the stopped activity reloads the list from the last position.
        refreshFromLastPosition()
    }

    /**
     * Called only when stored sort options are in use, since onCreate registers this listener only
     * then.
     */
    override fun onSortOptionChanged(sortBy: Int, sortDirection: Int) {
        val prefs = Preferences.instance
        prefs.ticketListSortBy = sortBy
        prefs.ticketListSortDirection = sortDirection
    }

    /**
     * The returned task's spiceKey is stored as mNetworkRequestKey, and the task is run with
     * mSummaryNetListener.
     */
    abstract fun getTicketSummaries(queue: Long?, start: Int, count: Int, searchDomain: String?, searchQuery: String?, sortBy: String?, sortDir: String?, listener: INetListener<TicketSummary_Paged>): SpiceTask<TicketSummary_Paged>

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The whole AppState, both the enumeration map and the search mode, is saved under the
        // ENUMERATIONS key.
        outState.putSerializable(ENUMERATIONS, mAppState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // Replaces the AppState made in onCreate with the saved one and looks the list fragment up
        // again in fragmentContainer.
        mAppState = savedInstanceState.getSerializable(ENUMERATIONS) as AppState
        mListFragment = fragmentManager.findFragmentById(R.id.fragmentContainer) as TicketListFragment
        // A saved non-null enumeration map is handed straight to the re-found list fragment.
        mAppState!!.mEnumerations?.let { mListFragment!!.setEnumerationsMap(it) }
    }

    /**
     * State that survives recreation: mEnumerations maps a queue ID to that queue's enumerations
     * and is null before loading starts or after a failure; searchMode holds the filter dialog
     * choice.
     */
    class AppState : Serializable {
        internal var mEnumerations: MutableMap<Long, Enumerations>? = null
        var searchMode: Long = 0L

        companion object {
            private val serialVersionUID = 1L
        }
    }

    companion object {

        /**
         * An option is kept when minAPI <= apiVersion < maxAPI, with apiVersion 1 when there is no
         * session. Example: version 7 keeps the five options up to status, while version 8 keeps
         * the seven from modified on; ticket number, owner, priority and status labels appear in
         * both sets with different values.
         */
        @JvmStatic
        fun sortOptionLabels(context: Context): Array<String> {
            val session = K1000.getSessionInfo()
            val apiVersion = session?.restApiVersion ?: 1
            return baseOptionsList(context).filter {
                apiVersion >= it["minAPI"] as Int &&
                        apiVersion < it["maxAPI"] as Int
            }.map { it["label"] as String }.toTypedArray()
        }

        /**
         * Same filter as sortOptionLabels but returns the values sent to the server, so index i
         * here belongs to label i there.
         */
        @JvmStatic
        fun sortOptionValues(context: Context): Array<String> {
            val session = K1000.getSessionInfo()
            val apiVersion = session?.restApiVersion ?: 1
            return baseOptionsList(context).filter {
                apiVersion >= it["minAPI"] as Int &&
                        apiVersion < it["maxAPI"] as Int
            }.map { it["value"] as String }.toTypedArray()
        }

        /**
         * Joins the IDs with semicolons between them, with no trailing separator.
         */
        @JvmStatic
        fun encodeIDsToString(result: ArrayList<Long>): String =
                result.joinToString(";") { "" + it }

        /**
         * Prefix that keeps the saved-state key apart from other keys in the bundle.
         */
        private val BASE = "com.selnenia.kace.k1mobile.activities.servicedesk.AbstractTicketsActivity."
        private val ENUMERATIONS = BASE + "Enumerations"

        private val FRAGMENT = BASE + "Fragment"

        private val REQUEST_CODE_KEY = "RequestCode"

        private val DIALOG_CHOICE = "ChoiceDialog"

        /**
         * Request code stored in the filter dialog's extras and checked in
         * choiceDialogItemSelected.
         */
        private val CHOOSE_FILTER = 1

        /**
         * Each entry holds a label, the sort value sent to the server and a half-open API range;
         * entries ending at 8 serve older servers and those starting at 8 serve newer ones.
         */
        private fun baseOptionsList(context: Context): List<Map<String, Any>> =
                listOf(
                        mapOf("label" to context.getString(R.string.sort_age),
                                "value" to "age",
                                "minAPI" to 0,
                                "maxAPI" to 8),
                        mapOf("label" to context.getString(R.string.sort_ticket_number),
                                "value" to "number",
                                "minAPI" to 0,
                                "maxAPI" to 8),
                        mapOf("label" to context.getString(R.string.sort_owner),
                                "value" to "owner",
                                "minAPI" to 0,
                                "maxAPI" to 8),
                        mapOf("label" to context.getString(R.string.sort_priority),
                                "value" to "priority",
                                "minAPI" to 0,
                                "maxAPI" to 8),
                        mapOf("label" to context.getString(R.string.sort_status),
                                "value" to "status",
                                "minAPI" to 0,
                                "maxAPI" to 8),
                        mapOf("label" to context.getString(R.string.sort_modified),
                                "value" to "modified",
                                "minAPI" to 8,
                                "maxAPI" to Integer.MAX_VALUE),
                        mapOf("label" to context.getString(R.string.sort_created),
                                "value" to "created",
                                "minAPI" to 8,
                                "maxAPI" to Integer.MAX_VALUE),
                        mapOf("label" to context.getString(R.string.sort_ticket_number),
                                "value" to "id",
                                "minAPI" to 8,
                                "maxAPI" to Integer.MAX_VALUE),
                        mapOf("label" to context.getString(R.string.sort_owner),
                                "value" to "owner.full_name",
                                "minAPI" to 8,
                                "maxAPI" to Integer.MAX_VALUE),
                        mapOf("label" to context.getString(R.string.sort_priority),
                                "value" to "priority.ordinal",
                                "minAPI" to 8,
                                "maxAPI" to Integer.MAX_VALUE),
                        mapOf("label" to context.getString(R.string.sort_status),
                                "value" to "status.ordinal",
                                "minAPI" to 8,
                                "maxAPI" to Integer.MAX_VALUE),
                        mapOf("label" to context.getString(R.string.sort_due_date),
                                "value" to "due_date",
                                "minAPI" to 8,
                                "maxAPI" to Integer.MAX_VALUE)
                )
    }
}
