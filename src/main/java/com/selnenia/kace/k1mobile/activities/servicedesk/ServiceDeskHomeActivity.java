/*
 * Shows the service desk home screen: ticket counts by category for the selected queue, a
 * knowledge base article count, a queue chooser, and a create-ticket button that appears only when
 * the user may create tickets. onStart builds labels from the queue settings, reads the saved
 * queue from preferences, then asks the server for knowledge base and ticket statistics; the
 * listeners store each result in a field and redraw the count views. Queue lists are fetched
 * through two separate listeners, one for changing the selected queue and one for choosing a queue
 * for a new ticket. Both show a ChoiceDialogFragment whose Bundle carries the queue list and a
 * request code, which choiceDialogItemSelected and choiceDialogDismissed switch on. The
 * mRequestingQueues flag blocks another queue fetch until the request fails or is cancelled, or
 * the dialog is answered or dismissed, and pending queue requests are re-attached after a state
 * restore by their saved keys.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.ChoiceDialogFragment;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseActivity;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseStatistics;
import com.selnenia.kace.k1mobile.domain.QueuesSettings;
import com.selnenia.kace.k1mobile.domain.TicketQueue;
import com.selnenia.kace.k1mobile.domain.TicketQueue_Paged;
import com.selnenia.kace.k1mobile.domain.TicketStatistics;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.preferences.Preferences;
import com.selnenia.kace.k1mobile.ui.item.CountValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ImageItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;
import com.selnenia.kace.k1mobile.utilities.TicketCreateExtensionHandler;

import java.util.ArrayList;

/**
 * Main activity for the Service Desk app.
 * 
 */
public class ServiceDeskHomeActivity extends AbstractK1MBaseActivity implements ChoiceDialogFragment.Callback {
    /**
     * Fragment tag shared by both queue dialogs, the one that changes the selected queue and the
     * one that picks a queue for a new ticket.
     */
    public final String DIALOG_CHOICE = "ChoiceDialog";

    /**
     * Prefix that makes every Bundle key below unique to this class.
     */
    private static final String BASE = "com.selnenia.kace.k1mobile.activities.servicedesk.ServiceDeskHomeActivity.";
    /**
     * Bundle keys under which onSaveInstanceState stores the cache keys of the two queue requests,
     * so onRestoreInstanceState can re-attach their listeners.
     */
    private static final String TICKET_QUEUES_NETWORK_REQUEST_KEY = BASE + "TicketQueuesNetworkRequestKey";
    private static final String CREATE_TICKET_RETRIEVE_TICKET_QUEUES_NETWORK_REQUEST_KEY = BASE + "CreateTicketRetrieveTicketQueuesNetworkRequestKey";
    /**
     * Dialog-argument key for the serialized ArrayList of TicketQueue; choiceDialogItemSelected
     * reads it back to turn the chosen ID into a queue name.
     */
    private static final String TICKET_QUEUES = BASE + "TicketQueues";
    /**
     * Dialog-argument key for the request code that tells the dialog callbacks which of the two
     * queue dialogs answered.
     */
    private static final String REQUEST_CODE_KEY = BASE + "RequestCode";
    /**
     * Request code for the dialog that picks a queue for a new ticket; CHOOSE_QUEUE is for the
     * dialog that changes the queue whose counts are shown.
     */
    private static final int PICK_QUEUE_FOR_NEW_TICKET = 0;
    private static final int CHOOSE_QUEUE = 1;
    
    /**
     * Latest ticket statistics from the server, or null while a request is outstanding;
     * refreshTicketsInfo shows loading indicators while it is null.
     */
    private TicketStatistics mTicketStats;
    @BindView(R.id.home_my_tickets_property) CountValueItemView mMyTicketsProperty;
    @BindView(R.id.home_recent_tickets_property) CountValueItemView mRecentTicketsProperty;
    @BindView(R.id.home_unassigned_tickets_property) CountValueItemView mUnassignedTicketsProperty;
    @BindView(R.id.home_open_tickets_property) CountValueItemView mOpenTicketsProperty;
    @BindView(R.id.home_closed_tickets_property) CountValueItemView mClosedTicketsProperty;
    @BindView(R.id.home_stalled_tickets_property) CountValueItemView mStalledTicketsProperty;
    /**
     * Set in onCreate when the REST API version is 3 or higher; it controls the closed row's
     * visibility, label, value and click handling.
     */
    private boolean mSupportsClosedTickets = false;
    private boolean mSupportsStalledTickets = false;
    
    /**
     * Queue name chosen in the CHOOSE_QUEUE dialog; passed to NewTicketActivity when a ticket is
     * created in the selected queue.
     */
    private String mSelectedQueueName;
    /**
     * Loaded from preferences in onStart or set by the queue dialog. A value of 0 stands for the
     * added all-queues entry; only values above 0 are sent as the QueueID extra and used for
     * per-queue create checks.
     */
    private Long mSelectedQueueID;
    @BindView(R.id.queue_button) ValueItemView mQueueProperty;
    
    @BindView(R.id.home_create_ticket_button) ImageItemView mCreateTicketButton;
    @BindView(R.id.knowledge_base_button) CountValueItemView mArticlesProperty;
    
    @BindView(R.id.tickets_summary) TextView mTicketsSummary;
    private KnowledgeBaseStatistics mKnowledgeBaseStats;

    /**
     * Cache keys of the most recent queue requests, null until one is started; they are saved with
     * the instance state.
     */
    private String mTicketQueuesNetworkRequestKey;
    private String mCreateTicketRetrieveTicketQueuesNetworkRequestKey;
    
    private OnNetUIListener<TicketStatistics> mTicketStatsOnResultListener;
    private OnNetUIListener<TicketQueue_Paged> mTicketQueuesOnResultListener;
    private OnNetUIListener<TicketQueue_Paged> mCreateTicketRetrieveQueuesOnResultListener;
    
    /**
     * Set under the activity lock before a queue fetch starts and cleared on every path that ends
     * the fetch or its dialog, so taps during that time are ignored.
     */
    private boolean mRequestingQueues = false;
    private boolean mUserCanCreateTickets = false;   
    /**
     * Built in onCreate with a callback that calls refreshTicketsInfo, which re-reads
     * canCreateTickets and shows or hides the create button.
     */
    TicketCreateExtensionHandler mTicketCreateSupport;

    /**
     * Use this method to launch the appropriate home page for the
     * current user.
     * 
     * @param context for proper intent creation.
     */
    public static Intent CreateAppropriate(Context context) {
        // Delegates to Create, so this class's home screen is the one launched.
        return Create(context);
    }
    
    /**
     * Checks to see if the given context appears to be the
     * already-displayed ServiceDesk home screen.
     * 
     * @param context the current context.
     * 
     * @return true if the given context is already in the right place.
     */
    public static boolean AlreadyShowing(Context context) {
        // True only when the context is an instance of this activity.
        return context instanceof ServiceDeskHomeActivity;
    }
        
    public static Intent Create(Context context) {
        return new Intent(context, ServiceDeskHomeActivity.class);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must be set before ButterKnife.bind, otherwise the @BindView fields would
        // have no views to bind to.
        setContentViewWithDrawer(R.layout.activity_service_desk_home);
        ButterKnife.bind(this);
        if(getRestApiVersion() >= 3) {
            
            // Closed tickets are supported from REST API version 3 on.
            mSupportsClosedTickets = true;
        }
        // Rows for unsupported ticket categories are removed from the layout with GONE.
        mClosedTicketsProperty.setVisibility(mSupportsClosedTickets?View.VISIBLE:View.GONE);
        mStalledTicketsProperty.setVisibility(mSupportsStalledTickets?View.VISIBLE:View.GONE);
        
        // Hidden until refreshTicketsInfo learns whether the user may create tickets.
        mCreateTicketButton.setVisibility(View.GONE);
        
        // The listeners must exist before onStart starts the statistics request and before
        // onRestoreInstanceState re-attaches the queue listeners.
        setupListeners();
        
        // Check for ticket creation.
        mTicketCreateSupport = new TicketCreateExtensionHandler(this, null, new Runnable() {
            @Override
            public void run() {
                refreshTicketsInfo(); // Call this to update the create button.
            }
        });
        addHandler(mTicketCreateSupport);
    }
    
    @OnClick(R.id.queue_button)
    public void onClickQueue(View v) {
        // The check and the set run together under the lock, so a second tap cannot start a
        // duplicate request; the flag is cleared by the listener or by the dialog callbacks.
        synchronized (this) {
            if (mRequestingQueues) {
                return;
            }
            mRequestingQueues = true;
        }
        getTicketQueuesFromServer();
    }

    @OnClick(R.id.home_my_tickets_property)
    public void onClickMyTickets(View v) {
        if (mTicketStats != null) {
            // A count of 1 with a known ticket ID opens that ticket directly. A count of 1 with a
            // null ID falls through to the list branch, because 1 > 0.
            if ((mTicketStats.myTickets == 1) && (mTicketStats.myTicketID != null)) {
                // If there is only one ticket, go straight to it.
                ExistingTicketActivity.startActivity(this, mTicketStats.myTicketID, "");
            } else if (mTicketStats.myTickets > 0) {
                // Otherwise, just display the list of tickets.
                Intent details = createPhoneTabletIntent(
                        MyTicketsActivity.class,
                        MyTicketsMasterDetailActivity.class);
                // With queue 0 (all queues) no QueueID extra is added, so the list is not filtered
                // to a single queue.
                if (mSelectedQueueID > 0) {
                    details.putExtra("QueueID", mSelectedQueueID);
                }

                startActivity(details);
            }
        }
    }
    
    @OnClick(R.id.home_recent_tickets_property)
    public void onClickRecentTickets(View v) {
        if (mTicketStats != null) {
            if ((mTicketStats.myNewTickets == 1) && (mTicketStats.recentTicketID != null)) {
                // If there is only one ticket, go straight to it.
                ExistingTicketActivity.startActivity(this, mTicketStats.recentTicketID, "");
            } else if (mTicketStats.myNewTickets > 0) {
                // Otherwise, just display the list of tickets.
                Intent details = createPhoneTabletIntent(
                        NewTicketsActivity.class,
                        NewTicketsMasterDetailActivity.class);
                if (mSelectedQueueID > 0) {
                    details.putExtra("QueueID", mSelectedQueueID);
                }

                startActivity(details);
            }
        }
    }
    
    
    @OnClick(R.id.home_unassigned_tickets_property)
    public void onClickUnassignedTickets(View v) {
        if (mTicketStats != null) {
            if ((mTicketStats.unassignedTickets == 1) && (mTicketStats.unassignedTicketID != null)) {
                // If there is only one ticket, go straight to it.
                ExistingTicketActivity.startActivity(this, mTicketStats.unassignedTicketID, "");
            } else if (mTicketStats.unassignedTickets > 0) {
                // Otherwise, just display the list of tickets.
                Intent details = createPhoneTabletIntent(
                        UnassignedTicketsActivity.class,
                        UnassignedTicketsMasterDetailActivity.class);
                if (mSelectedQueueID > 0) {
                    details.putExtra("QueueID", mSelectedQueueID);
                }

                startActivity(details);
            }
        }
    }
    
    @OnClick(R.id.home_open_tickets_property)
    public void onClickOpenTickets(View v) {
        // Open tickets always go to the list; this row has no single-ticket shortcut.
        if ((mTicketStats != null) && (mTicketStats.openTickets > 0)) {

            Intent details = createPhoneTabletIntent(
                    AllTicketsActivity.class,
                    AllTicketsMasterDetailActivity.class);
            if (mSelectedQueueID > 0) {
                details.putExtra("QueueID", mSelectedQueueID);
            }

            startActivity(details);
        }
    }
    
    @OnClick(R.id.home_closed_tickets_property)
    public void onClickClosedTickets(View v) {
        // The support check stops this handler from acting when the row is hidden on older REST
        // API versions.
        if ((mSupportsClosedTickets) && (mTicketStats != null)) {
            if ((mTicketStats.closedTickets == 1) && (mTicketStats.closedTicketID != null)) {
                // If there is only one ticket, go straight to it.
                ExistingTicketActivity.startActivity(this, mTicketStats.closedTicketID, "");
            } else if (mTicketStats.closedTickets > 0) {
                // Otherwise, just display the list of tickets.
                Intent details = createPhoneTabletIntent(
                        ClosedTicketsActivity.class,
                        ClosedTicketsActivityMD.class);
                if (mSelectedQueueID > 0) {
                    details.putExtra("QueueID", mSelectedQueueID);
                }

                startActivity(details);
            }
        }
    }
    
    @OnClick(R.id.home_stalled_tickets_property)
    public void onClickStalledTickets(View v) {
        if ((mSupportsStalledTickets) && (mTicketStats != null)) {
            if ((mTicketStats.stalledTickets == 1) && (mTicketStats.stalledTicketID != null)) {
                // If there is only one ticket, go straight to it.
                ExistingTicketActivity.startActivity(this, mTicketStats.stalledTicketID, "");
            } else if (mTicketStats.stalledTickets > 0) {
                // Otherwise, just display the list of tickets.
                Intent details = createPhoneTabletIntent(
                        StalledTicketsActivity.class,
                        StalledTicketsActivityMD.class);
                if (mSelectedQueueID > 0) {
                    details.putExtra("QueueID", mSelectedQueueID);
                }

                startActivity(details);
            }
        }
    }
    
    @OnClick(R.id.home_create_ticket_button)
    public void onClickCreateTicket(View v) {
        // With a specific queue selected the new ticket goes straight into it. With all queues
        // selected (0), the list of queues must be fetched first so one can be chosen.
        if (mSelectedQueueID > 0) {
            NewTicketActivity.startActivity(this, mSelectedQueueID, mSelectedQueueName);
        } else {
            synchronized (this) {
                if (mRequestingQueues) {
                    return;
                }
                mRequestingQueues = true;
            }
            getTicketQueuesForCreatingTicketFromServer();
        }
    }
    
    @OnClick(R.id.knowledge_base_button)
    public void onClickArticles(View v) {
        // Knowledge base statistics are null while loading, so taps before the count arrives do
        // nothing.
        if(mKnowledgeBaseStats != null && mKnowledgeBaseStats.mArticleCount > 0) {
            // Only allow launch of KB App if the user has something to see.
            startActivity(createPhoneTabletIntent(
                    AllKnowledgeBaseArticlesActivity.class, 
                    AllKnowledgeBaseArticlesMasterDetailActivity.class));
        }
    }
    
    /** 
     * Get the ticket queues from the server. 
     */
    private void getTicketQueuesFromServer() {
        // The task's spice key is kept in a field so onSaveInstanceState can save it and a
        // recreated activity can re-attach to the pending request.
        SpiceTask spiceTaskForTicketQueues = K1000.getSession().getTicketQueues(mTicketQueuesOnResultListener);
        mTicketQueuesNetworkRequestKey = spiceTaskForTicketQueues.getSpiceKey();
        // Queue requests pass 60000L with the key, whereas both statistics requests pass 3000L.
        getSpiceManager().execute(spiceTaskForTicketQueues, mTicketQueuesNetworkRequestKey, 
                60000L, mTicketQueuesOnResultListener);
    }
    
    private void getTicketQueuesForCreatingTicketFromServer() {
        SpiceTask spiceTaskForTicketQueues = K1000.getSession().getTicketQueues(mCreateTicketRetrieveQueuesOnResultListener, true);
        // The "#createTicket" suffix keeps this request's key different from the key of the plain
        // queue request, so the two requests, and the listeners re-attached by key, stay apart.
        mCreateTicketRetrieveTicketQueuesNetworkRequestKey = spiceTaskForTicketQueues.getSpiceKey() + 
                "#createTicket";
        getSpiceManager().execute(spiceTaskForTicketQueues, mCreateTicketRetrieveTicketQueuesNetworkRequestKey, 
                60000L, mCreateTicketRetrieveQueuesOnResultListener);
    }
    
    
    /**
     * Set up the OnNetUIListener classes that will handle each type of request.
     */
    private void setupListeners() {
        // On success the statistics are stored and the rows redrawn; on failure they stay null, so
        // the rows keep their loading state.
        mTicketStatsOnResultListener = new OnNetUIListener<TicketStatistics>(this, OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(TicketStatistics ticketStatistics) {
                mTicketStats = ticketStatistics;
                refreshTicketsInfo();
            }

            @Override
            protected void onNetUIFailure(Throwable error) {
                // Only log the failure; no error dialog is shown.
                DebugLog.e(error);
            }

            @Override
            public void onNetUIRequestNotFound() {
                
            }
        };

        mTicketQueuesOnResultListener = new OnNetUIListener<TicketQueue_Paged>(this, OnNetListener.Timeout.DETECT) {
            
            @Override
            protected void onNetUISuccess(TicketQueue_Paged results) {
                // The flag must be cleared here too; otherwise a result that arrives after the
                // user leaves would block every later queue request.
                if(!isShowing()) {
                    // Don't show dialog if the user has already left this activity.
                    mRequestingQueues = false;
                    return;
                }
                // A synthetic entry with ID 0 is inserted at index 0. For example, if the server
                // returns queues 5 and 7, the dialog lists the all-queues entry, then 5, then 7,
                // with the current mSelectedQueueID preselected. The flag stays set while the
                // dialog is open.
                if (results.totalCount > 0) {
                    String allQueuesName = String.format(getString(R.string.all_queues), 
                            K1MobileApplication.getQueuesSettings().getQueuePluralLabel());
                    TicketQueue addedThisQueue = new TicketQueue();
                    addedThisQueue.id = 0L;
                    addedThisQueue.name = allQueuesName;
                    results.result.add(0, addedThisQueue);
                    // Show the choice dialog with the results.
                    Bundle args = new Bundle();
                    // The list is copied into an ArrayList, which is Serializable, so the Bundle
                    // can carry it; the copy includes the inserted all-queues entry.
                    args.putSerializable(TICKET_QUEUES, new ArrayList<TicketQueue>(results.result));
                    args.putInt(REQUEST_CODE_KEY, CHOOSE_QUEUE);
                    ChoiceDialogFragment.newInstance(
                            String.format(getString(R.string.all_queues), 
                                    K1MobileApplication.getQueuesSettings().getQueuePluralLabel()),
                            ChoiceDialogFragment.entitiesToStrings(results.result), mSelectedQueueID, args).show(getFragmentManager(), 
                                    DIALOG_CHOICE);
                } else {
                    // With no queues there is nothing to choose from, so an error is shown and the
                    // flag is cleared right away.
                    ServiceDeskHomeActivity.this.error(R.string.error, R.string.error_no_queues, R.string.ok, null, false);
                    mRequestingQueues = false;
                }

            }
            
            @Override
            protected void onNetUIFailure(Throwable error) {
                ServiceDeskHomeActivity.this.error(R.string.error, R.string.error_getting_queues, R.string.ok, error, false);
                mRequestingQueues = false;
            }
            
            @Override
            public void onNetUIRequestNotFound() {

            }

            @Override
            protected void onNetUICancel() {
                // No big deal if it was cancelled. 
                mRequestingQueues = false;
            }
        };
        
        // Unlike the queue chooser, this listener adds no all-queues entry, because a new ticket
        // needs a real queue.
        mCreateTicketRetrieveQueuesOnResultListener = new OnNetUIListener<TicketQueue_Paged>(this, OnNetListener.Timeout.DETECT) {

            @Override
            protected void onNetUISuccess(TicketQueue_Paged results) {
                if(!isShowing()) {
                    // Don't show dialog if the user has already left this activity.
                    mRequestingQueues = false;
                    return;
                }
                // Exactly one queue skips the dialog and opens NewTicketActivity with that queue's
                // ID and name. More than one shows the picker with nothing preselected. Zero shows
                // the no-queues error.
                if (results.totalCount == 1) {
                    mRequestingQueues = false;
                    NewTicketActivity.startActivity(ServiceDeskHomeActivity.this, results.result.get(0).id, results.result.get(0).name);
                } else if (results.totalCount > 1) {
                    // Show the choice dialog with the results.
                    Bundle args = new Bundle();
                    // The dialog arguments carry the queue list and PICK_QUEUE_FOR_NEW_TICKET, so
                    // choiceDialogItemSelected can start the new ticket with the matching name.
                    args.putSerializable(TICKET_QUEUES, new ArrayList<TicketQueue>(results.result));
                    args.putInt(REQUEST_CODE_KEY, PICK_QUEUE_FOR_NEW_TICKET);
                    ChoiceDialogFragment.newInstance(
                            String.format(getString(R.string.queues_dialog_title), 
                                    K1MobileApplication.getQueuesSettings().getQueueLabel()),
                            ChoiceDialogFragment.entitiesToStrings(results.result), null, args).show(getFragmentManager(), 
                                    DIALOG_CHOICE);
                } else {
                    ServiceDeskHomeActivity.this.error(R.string.error, R.string.error_no_queues, R.string.ok, null, false);
                    mRequestingQueues = false;
                }
            }

            @Override
            protected void onNetUIFailure(Throwable error) {
                // The flag must be cleared on failure and on cancel, otherwise the create button
                // would stop responding.
                ServiceDeskHomeActivity.this.error(R.string.error, R.string.error_getting_queues, R.string.ok, error, false);
                mRequestingQueues = false;
            }

            @Override
            public void onNetUIRequestNotFound() {

            }

            @Override
            protected void onNetUICancel() {
                mRequestingQueues = false;
            }
            
        };
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        // Each label is a string resource formatted with the ticket or queue label from the queue
        // settings.
        QueuesSettings settings = K1MobileApplication.getQueuesSettings();
        setTitle(settings.getServiceDeskTitleLabel());
        String labelPattern = getString(R.string.home_my_tickets);
        mMyTicketsProperty.setLabel(String.format(labelPattern, settings.getTicketPluralLabel()));
        labelPattern = getString(R.string.home_recent_tickets);
        mRecentTicketsProperty.setLabel(String.format(labelPattern, settings.getTicketPluralLabel()));
        labelPattern = getString(R.string.home_unassigned_tickets);
        mUnassignedTicketsProperty.setLabel(String.format(labelPattern, settings.getTicketPluralLabel()));
        labelPattern = getString(R.string.home_open_tickets);
        mOpenTicketsProperty.setLabel(String.format(labelPattern, settings.getTicketPluralLabel()));
        // The closed and stalled labels are set only when those rows are supported, matching the
        // visibility chosen in onCreate.
        if (mSupportsClosedTickets) {
            labelPattern = getString(R.string.home_closed_tickets);
            mClosedTicketsProperty.setLabel(String.format(labelPattern, settings.getTicketPluralLabel()));
        }
        if (mSupportsStalledTickets) {
            labelPattern = getString(R.string.home_stalled_tickets);
            mStalledTicketsProperty.setLabel(String.format(labelPattern, settings.getTicketPluralLabel()));
        }
        labelPattern = getString(R.string.home_create_ticket);
        mCreateTicketButton.setLabel(String.format(labelPattern, settings.getTicketLabel()));
        mTicketsSummary.setText(settings.getTicketPluralLabel());
        mQueueProperty.setLabel(settings.getQueueLabel());
        
        // Load the selected queue from the preferences.
        Preferences prefs = Preferences.getInstance();
        // The saved queue ID and name are restored here, so the statistics request below is scoped
        // to that queue.
        mSelectedQueueID = prefs.getSelectedTicketQueueID();
        mQueueProperty.setValue(prefs.getSelectedTicketQueueName());
        setSubtitle(prefs.getSelectedTicketQueueName());
                
        // Both statistics are fetched again on every start; each update first clears its field so
        // the rows show loading until the new result arrives.
        updateKnowledgeBaseInfo();
        updateTicketsInfo();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_service_desk_home, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh repeats what onStart does for the counts, re-requesting both sets of statistics.
        if (item.getItemId() == R.id.menu_refresh) {
            updateKnowledgeBaseInfo();
            updateTicketsInfo();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Request the Knowledge Base stats from the server.
     */
    protected void updateKnowledgeBaseInfo() {
        // Clearing the field and redrawing shows the loading indicator until the new count
        // arrives.
        mKnowledgeBaseStats = null;
        refreshKnowledgeBaseInfo();
        
        // A new listener is built on each call. Failures are ignored, so the article row keeps its
        // loading indicator.
        OnNetUIListener<KnowledgeBaseStatistics> statsListener = new OnNetUIListener<KnowledgeBaseStatistics>(this, OnNetListener.Timeout.DETECT) {

            @Override
            protected void onNetUISuccess(KnowledgeBaseStatistics item) {
                mKnowledgeBaseStats = item;
                refreshKnowledgeBaseInfo();

            }

            @Override
            protected void onNetUIFailure(Throwable error) {
            }

        };
        
        SpiceTask spiceTask = K1000.getSession().getKnowledgeBaseStatistics(statsListener);
        getSpiceManager().execute(spiceTask, spiceTask.getSpiceKey(), 
                3000L, statsListener);
    }
    
    /**
     * Update the display of the Knowledge Base stats. 
     */
    private void refreshKnowledgeBaseInfo() {
        if (mKnowledgeBaseStats == null) {
            mArticlesProperty.setLoading();
        } else {
            // mArticleCount is a boxed number and is converted with intValue for display.
            mArticlesProperty.setValue(mKnowledgeBaseStats.mArticleCount.intValue());
        }
    }
    
    /**
     * Update the tickets display.
     */
    private void refreshTicketsInfo() {
        // Counts are shown only when statistics are present and queue access is allowed; otherwise
        // every visible row shows loading, even after a result has arrived.
        if(mTicketStats == null || !K1MobileApplication.getAllowQueueAccess()) {
            mMyTicketsProperty.setLoading();
            mRecentTicketsProperty.setLoading();
            mUnassignedTicketsProperty.setLoading();
            mOpenTicketsProperty.setLoading();
            if (mSupportsClosedTickets) {
                mClosedTicketsProperty.setLoading();
            }
            if (mSupportsStalledTickets) {
                mStalledTicketsProperty.setLoading();
            }
        } else {
            mMyTicketsProperty.setValue(mTicketStats.myTickets);
            mRecentTicketsProperty.setValue(mTicketStats.myNewTickets);
            mUnassignedTicketsProperty.setValue(mTicketStats.unassignedTickets);
            mOpenTicketsProperty.setValue(mTicketStats.openTickets);
            if (mSupportsClosedTickets) {
                mClosedTicketsProperty.setValue(mTicketStats.closedTickets);
            }
            if (mSupportsStalledTickets) {
                mStalledTicketsProperty.setValue(mTicketStats.stalledTickets);
            }
        }
        
        // Get the latest value for mUserCanCreateTickets.
        if (mSelectedQueueID > 0) {
            mUserCanCreateTickets = mTicketCreateSupport.canCreateTickets(mSelectedQueueID);
        } else {
            mUserCanCreateTickets = mTicketCreateSupport.canCreateTickets();
        }
        
        // Adjust button visibility.
        if (mCreateTicketButton != null) {
            mCreateTicketButton.setVisibility(mUserCanCreateTickets?View.VISIBLE:View.GONE);
        }
    }
    
    /**
     * Request the ticket stats from the server.
     */
    protected void updateTicketsInfo() {
        // Statistics are cleared before the request so stale counts are never shown for a newly
        // selected queue.
        mTicketStats = null;
        refreshTicketsInfo();
        
        getTicketStatisticsFromServer();
    }
    
    /** 
     * Get the ticket statistics from the server. 
     */
    protected void getTicketStatisticsFromServer() {
        // The recent-ticket horizon in hours from preferences is sent with the selected queue ID,
        // so the counts match that queue.
        int hours = Preferences.getInstance().getRecentTicketHorizonHours();
        SpiceTask spiceTaskForTicketStatistics = K1000.getSession().getTicketStatisticsForQueue(hours, mSelectedQueueID, mTicketStatsOnResultListener);
        getSpiceManager().execute(spiceTaskForTicketStatistics, spiceTaskForTicketStatistics.getSpiceKey(), 
                3000L, mTicketStatsOnResultListener);
    }

    @Override
    public void choiceDialogItemSelected(Long selectionID, Bundle savedState) {
        // The request code stored in the dialog arguments decides which dialog produced the
        // selection.
        switch (savedState.getInt(REQUEST_CODE_KEY)) {
            case PICK_QUEUE_FOR_NEW_TICKET: {
                String queueName = null;
                @SuppressWarnings("unchecked")
                ArrayList<TicketQueue> queues = (ArrayList<TicketQueue>) savedState.getSerializable(TICKET_QUEUES);
                // Find the selected queue.
                for (TicketQueue queue : queues) {
                    // The match uses Long.equals on the boxed IDs. If no queue matches, queueName
                    // stays null and the new ticket is started without a name.
                    if (selectionID.equals(queue.id)) {
                        queueName = queue.name;
                        break;
                    }
                }
                // The flag is cleared before the new ticket screen is started, so the create
                // button works again when the user returns.
                mRequestingQueues = false;
                NewTicketActivity.startActivity(this, selectionID, queueName);
                break;
            }
            case CHOOSE_QUEUE: {
                mSelectedQueueID = selectionID;
                // The all-queues label is the fallback name. Choosing the synthetic entry with ID
                // 0 also matches it in the loop, which finds the same label.
                String queueName = String.format(getString(R.string.all_queues), 
                        K1MobileApplication.getQueuesSettings().getQueuePluralLabel());
                @SuppressWarnings("unchecked")
                ArrayList<TicketQueue> queues = (ArrayList<TicketQueue>) savedState.getSerializable(TICKET_QUEUES);
                // Find the selected queue.
                for (TicketQueue queue : queues) {
                    if (selectionID.equals(queue.id)) {
                        queueName = queue.name;
                        break;
                    }
                }
                mSelectedQueueName = queueName;
                mQueueProperty.setValue(queueName);
                setSubtitle(queueName);
                // Persisting the choice lets the next onStart restore the same queue.
                Preferences.getInstance().setSelectedTicketQueue(mSelectedQueueID, queueName);
                // Refetches the counts so they match the newly chosen queue.
                updateTicketsInfo();
                mRequestingQueues = false;
                break;
            }
            default:
                break;
        }
        
    }

    @Override
    public void choiceDialogDismissed(Bundle params) {
        // Either dialog being dismissed without a choice ends the queue request, so the flag is
        // cleared in both cases.
        switch (params.getInt(REQUEST_CODE_KEY)) {
            case PICK_QUEUE_FOR_NEW_TICKET: {
                // User canceled the PICK_QUEUE dialog.
                mRequestingQueues = false;
                break;
            }
            case CHOOSE_QUEUE: {
                // User canceled the CHOOSE_QUEUE dialog.
                mRequestingQueues = false;
                break;
            }
            default:
                break;
        }
    }
    
     @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Either or both of these keys may be null if no request was started.
        if (mTicketQueuesNetworkRequestKey != null) {
            // The key is stored as a CharSequence and read back with getString; this works because
            // the stored value is a String.
            outState.putCharSequence(TICKET_QUEUES_NETWORK_REQUEST_KEY, mTicketQueuesNetworkRequestKey);
        }
        if (mCreateTicketRetrieveTicketQueuesNetworkRequestKey != null) {
            outState.putCharSequence(CREATE_TICKET_RETRIEVE_TICKET_QUEUES_NETWORK_REQUEST_KEY, mCreateTicketRetrieveTicketQueuesNetworkRequestKey);
        }
    }
    
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        // The listener is re-attached only to a request that is still pending under the saved key.
        // This runs after onCreate, so the listener fields are already set.
        mTicketQueuesNetworkRequestKey = savedInstanceState.getString(TICKET_QUEUES_NETWORK_REQUEST_KEY);
        if (mTicketQueuesNetworkRequestKey != null) {
            getSpiceManager().addListenerIfPending(TicketQueue_Paged.class, 
                    mTicketQueuesNetworkRequestKey, mTicketQueuesOnResultListener);
        }
        
        // The create-ticket key is restored separately, with its own suffix, so its result goes to
        // the create-ticket listener.
        mCreateTicketRetrieveTicketQueuesNetworkRequestKey = savedInstanceState.getString(
                CREATE_TICKET_RETRIEVE_TICKET_QUEUES_NETWORK_REQUEST_KEY);
        if (mCreateTicketRetrieveTicketQueuesNetworkRequestKey != null) {
            getSpiceManager().addListenerIfPending(TicketQueue_Paged.class, 
                    mCreateTicketRetrieveTicketQueuesNetworkRequestKey, mCreateTicketRetrieveQueuesOnResultListener);
        }
    }
}
