/*
 * Loads a ticket and then the enumerations of its queue, and saves edits through a chain of
 * requests. loadEntity fetches the ticket, then the enumerations for its queueId. Only when both
 * have arrived is the ticket stored as both the current and the last saved ticket and handed to
 * the UI. Edits arrive through doChange, and configureMenuOptions shows Save while the current
 * ticket differs from the last saved one. saveTicket checks required fields, shows a progress
 * dialog and calls sendTicketChanges. On success the sent parts are cleared and the ticket becomes
 * the new baseline. AppState is written to and restored from the instance state.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AbstractEntityFragment;
import com.selnenia.kace.common.ui.BaseSpiceActivity;
import com.selnenia.kace.common.ui.ProgressBarDialogFragment;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractEntityActivity;
import com.selnenia.kace.k1mobile.activities.home.HomeActivity;
import com.selnenia.kace.k1mobile.domain.AssetSummary;
import com.selnenia.kace.k1mobile.domain.Enumerations;
import com.selnenia.kace.k1mobile.domain.MachineSummary;
import com.selnenia.kace.k1mobile.domain.PermissionsPolicy;
import com.selnenia.kace.k1mobile.domain.Ticket;
import com.selnenia.kace.k1mobile.domain.TicketSummary;
import com.selnenia.kace.k1mobile.fragments.servicedesk.TicketDetailFragment;
import com.selnenia.kace.k1mobile.fragments.servicedesk.TicketDetailFragmentK;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.preferences.Preferences;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Shows one ticket and lets the user edit and save it. The ticket is loaded together with the
 * enumerations of its queue, which the detail fragment needs to render it.
 */
public class ExistingTicketActivity extends AbstractEntityActivity<Ticket, TicketDetailFragment.EventListener>
        implements TicketDetailFragment.EventListener {
    /**
     * Prefix for the instance-state key, so it does not clash with the base activity's keys.
     */
    private static final String BASE = "com.selnenia.kace.k1mobile.activities.servicedesk.ExistingTicketActivity.";
    private static final String APP_STATE = BASE + "AppState";

    /**
     * Never null once onCreate has run: it is either restored or created fresh.
     */
    protected AppState mAppState;
    /**
     * The entity fragment cast to TicketDetailFragment. createFragment supplies a
     * TicketDetailFragmentK.
     */
    protected TicketDetailFragment mDetailFragment;
    /**
     * Null until onCreateOptionsMenu runs, which configureMenuOptions checks.
     */
    protected MenuItem mSaveMenuItem;
    /**
     * A new dialog is made for each save; the save listener finishes whichever one is current.
     */
    protected ProgressBarDialogFragment mProgressFragment;
    /**
     * Created once in onCreate and used again for every save.
     */
    private OnNetUIListener<Boolean> mSaveTicketOnResultListener;

    public static void startActivity(Activity launchingActivity, Long ticketId, String ticketName) {
        Intent intent = new Intent(launchingActivity, ExistingTicketActivity.class);
        encodeArguments(intent, ticketId, ticketName);
        launchingActivity.startActivity(intent);
    }

    /**
     * Opens a ticket from a notification. The context may be the application's, so the ticket
     * starts a new task with the home screen below it, which Back then returns to.
     */
    public static void startActivityForNotification(Context context, long ticketId) {
        Intent home = new Intent(context, HomeActivity.getHomeActivity());
        // NEW_TASK allows starting from a context that is not an activity. CLEAR_TASK first
        // empties any existing task, so the new task holds only home and the ticket.
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Intent ticket = new Intent(context, ExistingTicketActivity.class);
        // The name is left empty because only the ticket id is known here.
        encodeArguments(ticket, ticketId, "");
        // The ticket intent comes last in the array, so it opens on top of home.
        context.startActivities(new Intent[]{home, ticket});
    }

    /**
     * Sends a ticket's edits, then its staged work entry, then each work deletion, one request at
     * a time. The listener hears the first failure, or success once the last request is done.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void sendTicketChanges(final BaseSpiceActivity activity, Ticket ticket, Enumerations enumerations,
                                         boolean isOwner, final INetListener<Boolean> listener) {
        // Holds the requests not yet sent. The first is taken off and run, and each success takes
        // off the next.
        final Deque<SpiceTask> requests = new ArrayDeque<>();
        // A single raw listener follows every request in turn, whatever result type each one has.
        OnNetUIListener step = new OnNetUIListener(activity, OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(Object result) {
                // Example: one edit, a new work entry and two deletions make four requests. The
                // edit runs first, then each success takes the next, and after the fourth the
                // deque is empty, so the listener gets true.
                SpiceTask next = requests.poll();
                if (next == null) {
                    listener.onNetSuccess(true);
                } else {
                    activity.getSpiceManager().execute(next, next.getSpiceKey(), -1L, this);
                }
            }

            @Override
            protected void onNetUIFailure(Throwable error) {
                // Nothing more is taken off the deque, so the requests after the failed one are
                // never sent.
                listener.onNetFailure(error);
            }

            @Override
            protected void onNetUIProgress(float progress) {
                // Progress comes from whichever request is running at the time.
                listener.onNetProgress(progress);
            }
        };
        K1000.Session session = K1000.getSession();
        // The edit is always queued, so the deque is never empty when the first request is taken
        // off below.
        requests.add(session.editTicket(ticket, enumerations, isOwner, step));
        if (ticket.newWork != null) {
            // The tasks are only built here; each one runs when its turn comes in the chain.
            requests.add(session.createTicketWork(ticket.id, ticket.newWork, step));
        }
        if (ticket.deleteWorkIds != null) {
            for (Long workId : ticket.deleteWorkIds) {
                requests.add(session.deleteTicketWork(ticket.id, workId, step));
            }
        }
        SpiceTask first = requests.poll();
        activity.getSpiceManager().execute(first, first.getSpiceKey(), -1L, step);
    }

    /**
     * Drops what a save has sent (new comment, attachments, work), so the saved ticket holds none
     * of it; the comment and work lists are cleared so they are fetched again.
     */
    public static void clearSentChanges(Ticket ticket) {
        ticket.newComment = "";
        ticket.newAttachments = null;
        ticket.ownersOnly = false;
        ticket.updateOwnersOnlyChangeSettings.clear();
        ticket.newWork = null;
        if (ticket.deleteWorkIds != null) {
            ticket.deleteWorkIds.clear();
        }
        ticket.commentList = null;
        ticket.workList = null;
    }

    /**
     * Ticket permissions come from the end-user portal permission for end users.
     */
    public static void setPermissions(TicketDetailFragment fragment, boolean isEndUser) {
        // Machine and asset permissions are the same for every user; only the ticket permission id
        // depends on isEndUser.
        PermissionsPolicy policy = PermissionsPolicy.sharedInstance();
        fragment.setPermissions(policy.getPermissions(MachineSummary.permissionId),
                policy.getPermissions(AssetSummary.permissionId()),
                policy.getPermissions(isEndUser ? TicketSummary.endUserPermissionId() : TicketSummary.permissionId()));
    }

    @Override
    protected AbstractEntityFragment<Ticket, TicketDetailFragment.EventListener> createFragment() {
        return new TicketDetailFragmentK();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bundle without saved state falls through to a fresh AppState below.
        if (savedInstanceState != null) {
            mAppState = (AppState) savedInstanceState.getSerializable(APP_STATE);
        }
        if (mAppState == null) {
            mAppState = new AppState();
        }
        mDetailFragment = (TicketDetailFragment) getEntityFragment();
        // Permissions reach the fragment here, before any ticket is loaded.
        setPermissions(mDetailFragment, getIsEndUser());

        mSaveTicketOnResultListener = new OnNetUIListener<Boolean>(this, OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(Boolean result) {
                // The sent parts are cleared first, then the ticket becomes the baseline. Current
                // and last saved are then the same object, so configureMenuOptions hides Save.
                clearSentChanges(mAppState.mCurrentTicket);
                mAppState.mLastSavedTicket = mAppState.mCurrentTicket;
                mProgressFragment.finish(getString(R.string.toast_changes_saved));
                configureMenuOptions();
                // Comments are fetched again because clearSentChanges set commentList to null.
                mDetailFragment.refreshComments();
            }

            @Override
            protected void onNetUIFailure(Throwable error) {
                // The dialog closes with no message; the error dialog follows.
                mProgressFragment.finish("");
                ExistingTicketActivity.this.error(R.string.error, R.string.error_saving_ticket, R.string.ok, error, false);
                // The current ticket still differs from the baseline, so Save shows again for
                // another try.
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
        // A fragment rebuilt after the process was killed has lost its enumerations, and the
        // restored ticket cannot render without them.
        if (mAppState.mEnumerations != null) {
            // Set before the base onFirstStart runs.
            mDetailFragment.setEnumerations(mAppState.mEnumerations);
        }
        super.onFirstStart();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The edited ticket is the one to show again after re-creation.
        if (mAppState.mCurrentTicket != null) {
            // Puts the edited ticket back into the base class's entity before that class saves its
            // state.
            updateEntity(mAppState.mCurrentTicket);
        }
        super.onSaveInstanceState(outState);
        outState.putSerializable(APP_STATE, mAppState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Added after the base items. configureMenuOptions then shows it only when there are
        // unsaved edits.
        mSaveMenuItem = menu.add(Menu.NONE, R.id.menu_save, Menu.NONE, R.string.ticket_save);
        mSaveMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        configureMenuOptions();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            // Hidden while the save runs; a change or a failed save shows it again.
            mSaveMenuItem.setVisible(false);
            saveTicket();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void drawerOpenedSaveOptionsMenu() {
        super.drawerOpenedSaveOptionsMenu();
        // Passes the drawer opening on to the fragment so it can save its own menu state too.
        mDetailFragment.drawerOpenedSaveOptionsMenu();
    }

    @Override
    protected void drawerClosedRestoreOptionsMenu() {
        super.drawerClosedRestoreOptionsMenu();
        mDetailFragment.drawerClosedRestoreOptionsMenu();
    }

    /**
     * Save is offered only when the current ticket differs from the last saved one.
     */
    protected void configureMenuOptions() {
        if (mSaveMenuItem != null) {
            // Example: right after a load, both fields hold the same ticket, so Save is hidden;
            // after doChange stores a different ticket that is not equal to it, Save shows.
            mSaveMenuItem.setVisible(mAppState.mCurrentTicket != null
                    && !mAppState.mCurrentTicket.equals(mAppState.mLastSavedTicket));
        }
    }

    protected Enumerations getEnumerations() {
        return mAppState.mEnumerations;
    }

    protected void setEnumerations(Enumerations enumerations) {
        mAppState.mEnumerations = enumerations;
    }

    @Override
    protected void loadEntity(Long ticketId, final INetListener<Ticket> uiListener) {
        // The ticket and its enumerations are two requests in a row. uiListener hears success only
        // when both have succeeded, or the first failure of either.
        final OnNetUIListener<Ticket> ticketListener = new OnNetUIListener<Ticket>(this, OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(final Ticket ticket) {
                // The enumerations belong to the ticket's queue, so they are fetched second.
                OnNetUIListener<Enumerations> enumsListener = new OnNetUIListener<Enumerations>(ExistingTicketActivity.this,
                        OnNetListener.Timeout.DETECT) {
                    @Override
                    protected void onNetUISuccess(Enumerations enums) {
                        setEnumerations(enums);
                        mDetailFragment.setEnumerations(enums);
                        // The fixups are applied before the ticket is stored, so the baseline
                        // already includes them and Save stays hidden until a real edit.
                        ticket.fixupWithQueueDefs(enums);
                        mAppState.mCurrentTicket = ticket;
                        // Current and last saved start as the same ticket, so nothing counts as an
                        // unsaved edit.
                        mAppState.mLastSavedTicket = ticket;
                        // Recorded as recent only once the ticket and its enumerations have both
                        // loaded.
                        Preferences.getInstance().addRecentTicket(ticket.id);
                        uiListener.onNetSuccess(ticket);
                        configureMenuOptions();
                    }

                    @Override
                    protected void onNetUIFailure(Throwable error) {
                        // A failure to get the enumerations counts as a load failure, so the
                        // ticket is not shown without them.
                        uiListener.onNetFailure(error);
                    }
                };
                SpiceTask<Enumerations> enumsRequest = K1000.getSession().getEnumerations(ticket.queueId, enumsListener);
                getSpiceManager().execute(enumsRequest, enumsRequest.getSpiceKey(), -1L, enumsListener);
            }

            @Override
            protected void onNetUIFailure(Throwable error) {
                uiListener.onNetFailure(error);
            }
        };
        SpiceTask<Ticket> ticketRequest = K1000.getSession().getTicket(ticketId, ticketListener);
        getSpiceManager().execute(ticketRequest, ticketRequest.getSpiceKey(), -1L, ticketListener);
    }

    @Override
    protected boolean handleError(Throwable e) {
        // The blocking error leaves the screen once the user confirms the dialog.
        error(R.string.error, R.string.error_loading_ticket, R.string.ok, e, true);
        return false;
    }

    @Override
    public Ticket getCurrentTicket() {
        return mAppState.mCurrentTicket;
    }

    @Override
    public void handleLoadingError(Throwable e) {
        error(R.string.error, R.string.error_loading_items, android.R.string.ok, e, false);
    }

    @Override
    public void doChange(Ticket ticket) {
        // Stores the fragment's edited ticket and updates whether Save is shown.
        mAppState.mCurrentTicket = ticket;
        configureMenuOptions();
    }

    @Override
    public boolean saveTicket() {
        // If a required field is missing, nothing is sent, no dialog is shown and false is
        // returned.
        if (!mDetailFragment.meetsRequiredFieldsRequirementsOnSave()) {
            return false;
        }
        mProgressFragment = ProgressBarDialogFragment.newInstance(getText(R.string.progress_dialog_saving));
        mProgressFragment.startProgress(getFragmentManager(), R.id.fragmentContainer);
        // The current ticket, the stored enumerations and the fragment's owner flag are sent; the
        // result reaches mSaveTicketOnResultListener.
        sendTicketChanges(this, mAppState.mCurrentTicket, getEnumerations(), mDetailFragment.getIsOwner(),
                mSaveTicketOnResultListener);
        return true;
    }

    @Override
    public boolean isNewTicket() {
        // Always false: this activity only opens tickets that already exist.
        return false;
    }

    @Override
    public void ticketRendered() {
        // Save visibility is checked again once the ticket is on screen.
        configureMenuOptions();
    }

    /**
     * Kept in the instance state so edits, the saved baseline and the queue's enumerations survive
     * re-creation.
     */
    protected static class AppState implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Ticket being edited, replaced on each doChange.
         */
        Ticket mCurrentTicket;
        /**
         * Baseline that Save compares against; set after a load and after each successful save.
         */
        Ticket mLastSavedTicket;
        /**
         * Enumerations of the current ticket's queue, kept so a rebuilt fragment can render the
         * ticket.
         */
        Enumerations mEnumerations;
    }
}
