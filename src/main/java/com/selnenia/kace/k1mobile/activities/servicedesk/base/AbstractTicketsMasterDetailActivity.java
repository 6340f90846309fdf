/*
 * Drives a master-detail ticket screen: list pages, the selected ticket, search filters, sorting
 * and saving. A list page reaches the list fragment only after the enumerations of every queue are
 * cached, which are loaded one queue at a time. A selected ticket is fetched and then its own
 * queue's enumerations before it is rendered. The shown ticket, its saved baseline and both
 * enumeration sets live in AppState, which goes into the instance state and comes back in
 * onCreate. Save is visible only when the current ticket differs from that baseline.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.event.listeners.OnSortOptionChangeListener;
import com.selnenia.kace.common.network.PaginatedResult;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.ChoiceDialogFragment;
import com.selnenia.kace.common.ui.ProgressBarDialogFragment;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MMasterDetailActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.ExistingTicketActivity;
import com.selnenia.kace.k1mobile.domain.Enumerations;
import com.selnenia.kace.k1mobile.domain.Ticket;
import com.selnenia.kace.k1mobile.domain.TicketQueue;
import com.selnenia.kace.k1mobile.domain.TicketQueue_Paged;
import com.selnenia.kace.k1mobile.domain.TicketSummary;
import com.selnenia.kace.k1mobile.domain.TicketSummary_Paged;
import com.selnenia.kace.k1mobile.fragments.servicedesk.TicketDetailFragment;
import com.selnenia.kace.k1mobile.fragments.servicedesk.TicketDetailFragmentK;
import com.selnenia.kace.k1mobile.fragments.servicedesk.TicketListFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.preferences.Preferences;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Master-detail counterpart of AbstractTicketsActivity: the ticket list on the left, the selected
 * ticket, editable and savable, on the right. Subclasses supply only the list query.
 */
public abstract class AbstractTicketsMasterDetailActivity extends
        AbstractK1MMasterDetailActivity<TicketSummary, TicketSummary_Paged, Ticket, TicketDetailFragment.EventListener>
        implements TicketDetailFragment.EventListener, OnSortOptionChangeListener {
    /**
     * The prefix of the full class name keeps the state key from clashing with keys written by the
     * base classes into the same bundle.
     */
    private static final String BASE = "com.selnenia.kace.k1mobile.activities.servicedesk.base.AbstractTicketsMasterDetailActivity.";
    private static final String APP_STATE = BASE + "AppState";
    private static final String REQUEST_CODE_KEY = "RequestCode";
    /**
     * REQUEST_CODE_KEY rides in the dialog extras, so choiceDialogItemSelected can tell the filter
     * choice from choices the base class handles.
     */
    private static final String DIALOG_CHOICE = "ChoiceDialog";
    private static final int CHOOSE_FILTER = 1;

    /**
     * Starts empty and is replaced in onCreate when the saved bundle holds one.
     */
    protected AppState mAppState = new AppState();
    /**
     * Semicolon-separated IDs of the tickets matching the current search query.
     */
    protected String mMatchedTicketIDs;
    /**
     * The query that filled mMatchedTicketIDs.
     */
    private String mQueryForIDMatch;
    /**
     * Stays null when the intent carries no nonzero "QueueID" extra, and it is passed as is to the
     * list query.
     */
    private Long mQueue;
    private MenuItem mSaveMenuItem;
    /**
     * A new dialog is made for each save, and the save listener updates and finishes the latest
     * one.
     */
    private ProgressBarDialogFragment mProgressFragment;
    private OnNetUIListener<Boolean> mSaveTicketOnResultListener;
    private OnNetUIListener<K1000.ListOfIDs> mTicketIDsListener;

    /**
     * The paged result class is handed to the base class along with the type parameters.
     */
    public AbstractTicketsMasterDetailActivity() {
        super(TicketSummary_Paged.class);
    }

    /**
     * Subclasses choose which tickets the list shows, and every list page request goes through
     * here with the current search domain, query and sort.
     */
    public abstract SpiceTask<TicketSummary_Paged> getTicketSummaries(Long queueId, int start, int count, String searchDomain,
            String searchQuery, String sortBy, String sortDirection, INetListener<TicketSummary_Paged> listener);

    @Override
    protected TicketDetailFragmentK createDetailFragment() {
        return new TicketDetailFragmentK();
    }

    @Override
    protected TicketListFragment createListFragment() {
        return new TicketListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored here rather than in onRestoreInstanceState, because onFirstStart, which renders
        // the restored ticket, runs before that.
        if (savedInstanceState != null && savedInstanceState.getSerializable(APP_STATE) != null) {
            mAppState = (AppState) savedInstanceState.getSerializable(APP_STATE);
        }
        // A missing extra reads as 0, which leaves mQueue null.
        long queue = getIntent().getLongExtra("QueueID", 0L);
        if (queue != 0L) {
            mQueue = queue;
        }

        setOptionsMenus(R.menu.activity_list, 0);
        enableRefresh(R.id.menu_refresh);
        enableSearch(R.id.menu_search, R.string.search_hint_servicedesk);
        setSubtitleVisibility(View.INVISIBLE);
        enableSort(R.id.menu_sortby, R.string.sort_dialog_title,
                AbstractTicketsActivity.sortOptionLabels(this), AbstractTicketsActivity.sortOptionValues(this),
                R.array.sort_direction_values);
        // The stored sort is applied, and this activity registers as the listener only in that
        // case, so onSortOptionChanged writes new choices back only then.
        if (getUseStoredSortOption()) {
            Preferences prefs = Preferences.getInstance();
            setSortById(prefs.getTicketListSortBy());
            setSortDirectionId(prefs.getTicketListSortDirection());
            setSortOptionChangeListener(this);
        }
        ExistingTicketActivity.setPermissions(getTicketFragment(), getIsEndUser());

        // Fires after an ID search and fetches again; the query now equals mQueryForIDMatch, so
        // startFetch skips the ID request the second time.
        mTicketIDsListener = new OnNetUIListener<K1000.ListOfIDs>(this, OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(K1000.ListOfIDs result) {
                mMatchedTicketIDs = AbstractTicketsActivity.encodeIDsToString(result);
                startFetch();
            }

            @Override
            protected void onNetUIFailure(Throwable error) {
                error(R.string.error, R.string.error_loading_items, android.R.string.ok, error, false);
            }
        };

        mSaveTicketOnResultListener = new OnNetUIListener<Boolean>(this, OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(Boolean result) {
                // The sent changes are cleared before the ticket becomes the baseline, so the
                // baseline holds no pending changes.
                ExistingTicketActivity.clearSentChanges(mAppState.mCurrentTicket);
                // With the baseline equal to the current ticket, configureMenuOptions hides Save
                // until doChange supplies a ticket that differs.
                mAppState.mLastSavedTicket = mAppState.mCurrentTicket;
                mProgressFragment.finish(getString(R.string.toast_changes_saved));
                configureMenuOptions();
                getTicketFragment().refreshComments();
                // The list rows show status, owner and age, which the save may have changed.
                refreshFromLastPosition();
            }

            @Override
            protected void onNetUIFailure(Throwable error) {
                // An empty message closes the progress dialog without the success text.
                mProgressFragment.finish("");
                AbstractTicketsMasterDetailActivity.this.error(R.string.error, R.string.error_saving_ticket, R.string.ok, error, false);
                configureMenuOptions();
            }

            @Override
            protected void onNetUIProgress(float progress) {
                mProgressFragment.updateProgress(progress);
            }
        };
    }

    @Override
    public void onFirstStart() {
        // Recreated fragments have lost the enumerations that their rows and the restored ticket
        // need.
        if (mAppState.mEnumerations != null) {
            getTicketListFragment().setEnumerationsMap(mAppState.mEnumerations);
        }
        if (mAppState.mTicketEnumerations != null) {
            getTicketFragment().setEnumerations(mAppState.mTicketEnumerations);
        }
        // The enumerations are set before super, whose first start goes on to render.
        super.onFirstStart();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The edited ticket is the one to show again after re-creation.
        if (mAppState.mCurrentTicket != null) {
            updateEntity(mAppState.mCurrentTicket);
        }
        super.onSaveInstanceState(outState);
        // Written after super, and read back in onCreate under the same key.
        outState.putSerializable(APP_STATE, mAppState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_ticket_select_machine, menu);
        super.onCreateOptionsMenu(menu);
        // The filter item stays hidden until a search starts, and onSearchStart decides whether to
        // show it.
        setMenuItemVisibility(R.id.filter_mode, false);
        // The save item is added in code so configureMenuOptions can toggle it through
        // mSaveMenuItem.
        mSaveMenuItem = menu.add(Menu.NONE, R.id.menu_save, Menu.NONE, R.string.ticket_save);
        mSaveMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        configureMenuOptions();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filter_mode) {
            Bundle extras = new Bundle();
            extras.putInt(REQUEST_CODE_KEY, CHOOSE_FILTER);
            String[] modes = {getString(R.string.filter_all), getString(R.string.filter_submitters), getString(R.string.filter_owners)};
            // The current mode is passed so the dialog can mark it; the request code comes back
            // through the extras.
            ChoiceDialogFragment.newInstance(getString(R.string.filter_title), modes, mAppState.searchMode, extras)
                    .show(getFragmentManager(), DIALOG_CHOICE);
            return true;
        } else if (item.getItemId() == R.id.menu_save) {
            // Hidden while the save runs; a change or a failed save shows it again.
            mSaveMenuItem.setVisible(false);
            saveTicket();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void choiceDialogItemSelected(Long selectedItem, Bundle extraArg) {
        // Choices without the filter request code go to the base class.
        if (extraArg.getInt(REQUEST_CODE_KEY, 0) == CHOOSE_FILTER) {
            // Picking the mode that is already active neither reconfigures nor refetches.
            if (selectedItem != mAppState.searchMode) {
                configureSearchMode(selectedItem);
                startFetch();
            }
        } else {
            super.choiceDialogItemSelected(selectedItem, extraArg);
        }
    }

    /**
     * Mode 1 searches submitters, 2 owners, and any other value the general search; a null mode
     * reapplies the current one.
     */
    private void configureSearchMode(Long searchMode) {
        // For example mode 2 sets the domain "owners" with the owners hint, while mode 0 sets
        // "searchString" and passes a null hint.
        if (searchMode != null) {
            mAppState.searchMode = searchMode;
        }
        String hint = null;
        if (mAppState.searchMode == 1L) {
            setSearchDomain("submitters");
            hint = getString(R.string.filter_submitters);
        } else if (mAppState.searchMode == 2L) {
            setSearchDomain("owners");
            hint = getString(R.string.filter_owners);
        } else {
            setSearchDomain("searchString");
        }
        updateSearchQueryHint(hint);
    }

    @Override
    public void onSearchStart() {
        // Filter modes need REST API version 8; a missing session counts as version 1.
        int version = K1000.getSessionInfo() != null ? K1000.getSessionInfo().restApiVersion : 1;
        setMenuItemVisibility(R.id.filter_mode, version >= 8);
        configureSearchMode(null);
    }

    @Override
    public void onSearchStop() {
        setMenuItemVisibility(R.id.filter_mode, false);
        // Clearing the remembered query makes the same query fetch its IDs again after search is
        // reopened.
        mMatchedTicketIDs = null;
        mQueryForIDMatch = null;
    }

    @Override
    public void startFetch() {
        // In the general search mode a new query first fetches the IDs of the matching tickets;
        // their listener fetches again once mMatchedTicketIDs is filled.
        String query = getSearchQuery();
        // The ID request runs only in mode 0, for a nonempty query that differs from the last one
        // matched. The list fetch in super still runs right away, and the ID listener then
        // triggers a second fetch.
        if (mAppState.searchMode == 0L && !TextUtils.isEmpty(query) && !query.equals(mQueryForIDMatch)) {
            // End users take the queue and status from the intent extras, and other users take
            // mQueue with status 5.
            SpiceTask<K1000.ListOfIDs> request = K1000.getSession().getTicketSummaryIDs(
                    getIsEndUser() ? getIntent().getLongExtra("QueueId", 0) : mQueue,
                    getIsEndUser() ? (int) getIntent().getLongExtra("StatusId", 0) : 5,
                    0, 50, getSearchDomain(), query, getSortBy(), getSortDirection(), mTicketIDsListener);
            // The query is recorded when the request is sent, so fetches made before the IDs
            // arrive do not send a duplicate ID request.
            mQueryForIDMatch = query;
            getSpiceManager().execute(request, request.getSpiceKey(), -1L, mTicketIDsListener);
        }
        super.startFetch();
    }

    @Override
    protected void onMasterItemFetchRequest(int offset, int count, final INetListener<PaginatedResult<TicketSummary>> listener) {
        final OnNetUIListener<TicketSummary_Paged> summaryListener = new OnNetUIListener<TicketSummary_Paged>(this, OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(TicketSummary_Paged result) {
                // The subtitle shows the total over all pages, for example "1 item" or "12 items".
                int stringId = result.totalCount == 1 ? R.string.item : R.string.items;
                setSubtitleVisibility(View.VISIBLE);
                setSubtitle(result.totalCount + " " + getString(stringId));
                // Rows render with their queue's enumerations, so the first page waits for them.
                if (mAppState.mEnumerations == null) {
                    // The page is held back and passed on by loadQueueEnumerations once every
                    // queue is loaded, and a failure along the way reaches the list's listener
                    // instead.
                    loadEnumerations(result, listener);
                } else {
                    listener.onNetSuccess(result);
                }
            }

            @Override
            protected void onNetUIFailure(Throwable error) {
                AbstractTicketsMasterDetailActivity.this.error(R.string.error, R.string.error_loading_items, android.R.string.ok, error, true);
                listener.onNetFailure(error);
            }
        };
        // mQueue and the current search and sort values go to the subclass query, and offset and
        // count come from the base class paging.
        SpiceTask<TicketSummary_Paged> request = getTicketSummaries(mQueue, offset, count, getSearchDomain(), getSearchQuery(),
                getSortBy(), getSortDirection(), summaryListener);
        getSpiceManager().execute(request, request.getSpiceKey(), 3000L, summaryListener);
    }

    /**
     * Fetches the queue list first, because the enumerations are keyed by queue ID.
     */
    private void loadEnumerations(final TicketSummary_Paged page, final INetListener<PaginatedResult<TicketSummary>> listener) {
        final OnNetUIListener<TicketQueue_Paged> queuesListener = new OnNetUIListener<TicketQueue_Paged>(this, OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(TicketQueue_Paged queues) {
                // The recursion starts with an empty map sorted by queue ID.
                loadQueueEnumerations(queues.result, new TreeMap<Long, Enumerations>(), page, listener);
            }

            @Override
            protected void onNetUIFailure(Throwable error) {
                listener.onNetFailure(error);
            }
        };
        SpiceTask<TicketQueue_Paged> request = K1000.getSession().getTicketQueues(queuesListener);
        getSpiceManager().execute(request, request.getSpiceKey(), 60000L, queuesListener);
    }

    /**
     * Loads the queues' enumerations one after another, then hands the held page to the list.
     */
    private void loadQueueEnumerations(final List<TicketQueue> queues, final Map<Long, Enumerations> loaded,
                                       final TicketSummary_Paged page, final INetListener<PaginatedResult<TicketSummary>> listener) {
        // The map size is the index of the next queue: with 3 queues, sizes 0, 1 and 2 fetch
        // queues 0, 1 and 2, and size 3 ends the chain. An empty queue list ends at once with an
        // empty map, which is not null, so the enumerations are not loaded again.
        if (loaded.size() == queues.size()) {
            mAppState.mEnumerations = loaded;
            getTicketListFragment().setEnumerationsMap(loaded);
            listener.onNetSuccess(page);
            return;
        }
        final Long queueId = queues.get(loaded.size()).id;
        final OnNetUIListener<Enumerations> enumsListener = new OnNetUIListener<Enumerations>(this, OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(Enumerations enums) {
                // Each success adds one entry, which moves the index on to the next queue.
                loaded.put(queueId, enums);
                loadQueueEnumerations(queues, loaded, page, listener);
            }

            @Override
            protected void onNetUIFailure(Throwable error) {
                listener.onNetFailure(error);
            }
        };
        SpiceTask<Enumerations> request = K1000.getSession().getEnumerations(queueId, enumsListener);
        getSpiceManager().execute(request, request.getSpiceKey(), -1L, enumsListener);
    }

    /**
     * The list's enumerations cannot be reused here, because the ticket's queue is known only
     * after the ticket arrives.
     */
    @Override
    protected void onDetailItemFetchRequest(Long id, final OnNetUIListener<Ticket> listener) {
        final OnNetUIListener<Ticket> ticketListener = new OnNetUIListener<Ticket>(this, OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(final Ticket ticket) {
                // The enumerations belong to the ticket's queue, so they are fetched second.
                OnNetUIListener<Enumerations> enumsListener = new OnNetUIListener<Enumerations>(
                        AbstractTicketsMasterDetailActivity.this, OnNetListener.Timeout.DETECT) {
                    @Override
                    protected void onNetUISuccess(Enumerations enums) {
                        mAppState.mTicketEnumerations = enums;
                        getTicketFragment().setEnumerations(enums);
                        // The ticket is adjusted to its queue's definitions before it becomes both
                        // the current ticket and the baseline, so a freshly loaded ticket offers
                        // no Save.
                        ticket.fixupWithQueueDefs(enums);
                        mAppState.mCurrentTicket = ticket;
                        mAppState.mLastSavedTicket = ticket;
                        // A ticket is recorded as recent only once both requests succeed.
                        Preferences.getInstance().addRecentTicket(ticket.id);
                        listener.onNetSuccess(ticket);
                    }

                    @Override
                    protected void onNetUIFailure(Throwable error) {
                        listener.onNetFailure(error);
                    }
                };
                SpiceTask<Enumerations> enumsRequest = K1000.getSession().getEnumerations(ticket.queueId, enumsListener);
                getSpiceManager().execute(enumsRequest, enumsRequest.getSpiceKey(), -1L, enumsListener);
            }

            @Override
            protected void onNetUIFailure(Throwable error) {
                listener.onNetFailure(error);
            }
        };
        SpiceTask<Ticket> request = K1000.getSession().getTicket(id, ticketListener);
        getSpiceManager().execute(request, request.getSpiceKey(), -1L, ticketListener);
    }

    @Override
    protected void onWillRenderDetail() {
        super.onWillRenderDetail();
        configureMenuOptions();
    }

    /**
     * Save is offered only while a ticket is shown and differs from the last saved one.
     */
    private void configureMenuOptions() {
        // Listeners and rendering callbacks can run before the menu exists, in which case nothing
        // changes.
        if (mSaveMenuItem != null) {
            mSaveMenuItem.setVisible(isDetailShowing() && mAppState.mCurrentTicket != null
                    && !mAppState.mCurrentTicket.equals(mAppState.mLastSavedTicket));
        }
    }

    private TicketDetailFragment getTicketFragment() {
        return (TicketDetailFragment) getEntityFragment();
    }

    private TicketListFragment getTicketListFragment() {
        // The list fragment is looked up in the container each time rather than kept in a field.
        return (TicketListFragment) getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Override
    public Ticket getCurrentTicket() {
        return mAppState.mCurrentTicket;
    }

    @Override
    public void handleLoadingError(Throwable e) {
        // The false flag matches the other detail and ID errors, while list page failures pass
        // true.
        error(R.string.error, R.string.error_loading_items, android.R.string.ok, e, false);
    }

    @Override
    public void doChange(Ticket ticket) {
        // The edited ticket replaces the current one, and the baseline stays as it was for the
        // Save comparison.
        mAppState.mCurrentTicket = ticket;
        configureMenuOptions();
    }

    @Override
    public boolean saveTicket() {
        // When required fields are missing, no dialog is shown and no request is sent.
        if (!getTicketFragment().meetsRequiredFieldsRequirementsOnSave()) {
            return false;
        }
        mProgressFragment = ProgressBarDialogFragment.newInstance(getText(R.string.progress_dialog_saving));
        mProgressFragment.startProgress(getFragmentManager(), R.id.detailFragmentContainer);
        // The ticket's enumerations and the owner flag go with the changes, and the result arrives
        // in mSaveTicketOnResultListener.
        ExistingTicketActivity.sendTicketChanges(this, mAppState.mCurrentTicket, mAppState.mTicketEnumerations,
                getTicketFragment().getIsOwner(), mSaveTicketOnResultListener);
        return true;
    }

    @Override
    public boolean isNewTicket() {
        // This screen only edits tickets that already exist.
        return false;
    }

    @Override
    public void ticketRendered() {
        configureMenuOptions();
    }

    @Override
    public void onSortOptionChanged(int sortBy, int sortDirection) {
        // Called only when the stored sort option is in use, so the next visit starts with the
        // same sort.
        Preferences prefs = Preferences.getInstance();
        prefs.setTicketListSortBy(sortBy);
        prefs.setTicketListSortDirection(sortDirection);
    }

    /**
     * Kept in the instance state: the list's enumerations by queue, the search mode, and the shown
     * ticket with its edits, saved baseline and enumerations.
     */
    protected static class AppState implements Serializable {
        private static final long serialVersionUID = 1L;

        Map<Long, Enumerations> mEnumerations;
        public long searchMode = 0L;
        Ticket mCurrentTicket;
        Ticket mLastSavedTicket;
        Enumerations mTicketEnumerations;
    }
}
