/*
 * Creates a ticket in one queue by reusing the existing-ticket editing screen. Launch helpers pass
 * the queue id and name, plus an optional alert or asset and machine extras. Loading fetches the
 * queue's enumerations, then the queue's ticket template, and prefills the template from those
 * extras before handing it to the base screen. Saving needs a valid title that has been changed
 * and all required fields. It sends a create request whose key is kept in saved state, so a
 * recreated activity can reattach its result listener; on success the cached ticket state is reset
 * and the screen closes.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.View;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AlertDialogFragment;
import com.selnenia.kace.common.ui.ProgressBarDialogFragment;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.AlertDetail;
import com.selnenia.kace.k1mobile.domain.AssetSummary;
import com.selnenia.kace.k1mobile.domain.Enumerations;
import com.selnenia.kace.k1mobile.domain.MachineSummary;
import com.selnenia.kace.k1mobile.domain.Ticket;
import com.selnenia.kace.k1mobile.fragments.servicedesk.TicketDetailFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.preferences.Preferences;

import java.util.Locale;

public class NewTicketActivity extends ExistingTicketActivity {
    /**
     * Prefixes the saved-state keys below with the class name so they stay distinct from keys the
     * base classes put in the same Bundle.
     */
    private static final String BASE = "com.selnenia.kace.k1mobile.activities.servicedesk.NewTicketActivity.";
    private static final String CHANGED_TITLE = BASE + "ChangedTitle";
    private static final String NETWORK_REQUEST_KEY = BASE + "NetworkRequestKey";
    private static final String REQUEST_CODE_KEY = BASE + "RequestCodeKey";
    private static final String ALERT_DIALOG = "AlertDialog";
    /**
     * Request code stored under REQUEST_CODE_KEY; alertDialogPositiveButtonClicked uses it to
     * recognise a title-required notice.
     */
    private static final int NOTIFY_TITLE_REQUIRED = 1;
    /**
     * Becomes true when an edit changes the ticket name or when an alert supplies the name.
     * saveTicket refuses to save while it is false, and it survives recreation through saved
     * state.
     */
    private boolean mChangedTitle;
    private Long mQueueID;
    private String mQueueName;
    /**
     * Created in onCreate and shared by saveTicket and onRestoreInstanceState, so a restored
     * activity can reattach to a create request that is still running.
     */
    private OnNetUIListener<Long> mCreateTicketOnResultListener;
    /**
     * Non-null only from the moment saveTicket starts a create request until that request's
     * success, failure or not-found callback.
     */
    private String mCreateTicketNetworkRequestKey;
    /**
     * Set only when the launching intent carried an AlertDetail; it switches the template prefill
     * to an alert-based name, summary, machine and comment.
     */
    private AlertDetail mAlertDetail;

    /**
     * Opens a blank ticket for the given queue; the queue name later becomes the subtitle.
     */
    public static void startActivity(Activity launchingActivity, Long queueID, String queueName) {
        Intent intent = new Intent(launchingActivity, NewTicketActivity.class);
        intent.putExtra("QueueID", queueID);
        intent.putExtra("QueueName", queueName);
        launchingActivity.startActivity(intent);
    }


    /**
     * Same as the plain launch, but also attaches an alert whose severity, device and message
     * prefill the new ticket.
     */
    public static void startActivity(Activity launchingActivity, Long queueID, String queueName, AlertDetail alertDetail) {
        Intent intent = new Intent(launchingActivity, NewTicketActivity.class);
        intent.putExtra("QueueID", queueID);
        intent.putExtra("QueueName", queueName);
        intent.putExtra("AlertDetail", alertDetail);
        launchingActivity.startActivity(intent);
    }

    /**
     * Copies every entry of intentParamsBundle after the queue extras; this is how ASSET_ID,
     * ASSET_NAME, MACHINE_ID and MACHINE_NAME reach the template prefill. A QueueID or QueueName
     * key in the bundle overwrites the values just set.
     */
    public static void startActivity(Activity launchingActivity, Long queueID, String queueName, Bundle intentParamsBundle) {
        Intent intent = new Intent(launchingActivity, NewTicketActivity.class);
        intent.putExtra("QueueID", queueID);
        intent.putExtra("QueueName", queueName);
        intent.putExtras(intentParamsBundle);
        launchingActivity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing QueueID extra yields 0, and that queue is then used for both loading requests.
        mQueueID = getIntent().getLongExtra("QueueID", 0);
        mQueueName = getIntent().getStringExtra("QueueName");
        // Reading the extra untyped and testing instanceof leaves mAlertDetail null when no alert
        // was passed, since null is never an instance.
        Object extra = getIntent().getExtras().get("AlertDetail");
        if (extra instanceof AlertDetail) {
        	mAlertDetail = (AlertDetail) extra;
        }
        // Must run in onCreate: onRestoreInstanceState, which Android calls later, reattaches this
        // listener to a pending request and skips that step if the listener is null.
        setupListeners();
        mDetailFragment.setNewTicket(isNewTicket());
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(CHANGED_TITLE, mChangedTitle);
        // The request key is written only while a create request is pending, so a restored
        // activity without a key does not try to reattach.
        if (mCreateTicketNetworkRequestKey != null) {
            outState.putCharSequence(NETWORK_REQUEST_KEY, mCreateTicketNetworkRequestKey);
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mChangedTitle = savedInstanceState.getBoolean(CHANGED_TITLE);
        mCreateTicketNetworkRequestKey = savedInstanceState.getString(NETWORK_REQUEST_KEY);
        // Reattaches only when both a saved key and the listener exist. If the request is no
        // longer pending, the listener's not-found callback clears the key.
        if (mCreateTicketNetworkRequestKey != null && mCreateTicketOnResultListener != null) {
            getSpiceManager().addListenerIfPending(Long.class, mCreateTicketNetworkRequestKey,
                    mCreateTicketOnResultListener);
        }
    }

    private void setupListeners() {
        mCreateTicketOnResultListener = new OnNetUIListener<Long>(this, OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(Long result) {
                // Clearing the key first stops onSaveInstanceState from persisting a finished
                // request.
                mCreateTicketNetworkRequestKey = null;
                // Clear cached ticket stuff.
                mAppState.mCurrentTicket.newComment = "";
                mAppState.mCurrentTicket.newAttachments = null;
                mAppState.mCurrentTicket.ownersOnly = false;
                mAppState.mCurrentTicket.updateOwnersOnlyChangeSettings.clear();
                mAppState.mCurrentTicket.commentList = null;
                // The reset ticket is kept as the last saved one. The new id is then added to the
                // recent-ticket list and formatted into the toast text shown as the progress
                // dialog finishes.
                mAppState.mLastSavedTicket = mAppState.mCurrentTicket;
                Preferences.getInstance().addRecentTicket(result);
                String message = String.format(NewTicketActivity.this.getString(R.string.toast_ticket_created),
                        Integer.valueOf(result.intValue()));
                mProgressFragment.finish(message);
                // Go back to the previous screen.
                onBackPressed();
            }

            @Override
            protected void onNetUIRequestNotFound() {
                // Only the stale key is dropped here; the progress dialog is not touched.
                mCreateTicketNetworkRequestKey = null;
            }

            @Override
            protected void onNetUIFailure(Throwable error) {
                mCreateTicketNetworkRequestKey = null;
                // Finishes the progress dialog with no message before showing the creation error.
                mProgressFragment.finish("");
                NewTicketActivity.this.error(R.string.error, R.string.error_creating_ticket, R.string.ok,
                        error, false);
            }

            @Override
            protected void onNetUIProgress(float progress) {
                // Progress reported by the create request drives the progress bar that saveTicket
                // opened.
                mProgressFragment.updateProgress(progress);
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title and subtitle are applied here and applied again after the template loads.
        setTitle(String.format(getString(R.string.create_ticket_title), K1MobileApplication.getQueuesSettings().getTicketLabel()));
        setSubtitleVisibility(View.VISIBLE);
        setSubtitle(mQueueName);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // configureMenuOptions runs after the base menu is built, and returning true makes Android
        // display the menu.
        configureMenuOptions();
        return true;
    }

    @Override
    public void doChange(Ticket ticket) {
        // Compares against the ticket in app state before super.doChange applies the edit, so only
        // a real name change sets the flag; nothing here clears it again.
        if (!((Ticket) mAppState.mCurrentTicket).name.equals(ticket.name)) {
            mChangedTitle = true;
        }
        super.doChange(ticket);
    }

    @Override
    protected void loadEntity(Long ticketId, final INetListener<Ticket> uiListener) {
        // Load the queue's enumerations first, then the ticket template.
        final OnNetUIListener<Enumerations> coreListener = new OnNetUIListener<Enumerations>(this,
                OnNetListener.Timeout.DETECT) {

            @Override
            protected void onNetUISuccess(final Enumerations enums) {
                // The enumerations are stored and given to the detail fragment before the template
                // request starts. The template's fixupWithQueueDefs and the later createTicket
                // call both use them.
                setEnumerations(enums);
                mDetailFragment.setEnumerations(getEnumerations());
                // Then fetch the ticket template for the queue
                OnNetUIListener<Ticket> ticketNetListener = new OnNetUIListener<Ticket>(NewTicketActivity.this,
                        OnNetListener.Timeout.DETECT) {
                    @Override
                    protected void onNetUISuccess(Ticket ticket) {
                        // The fixed-up template becomes the shared current ticket, linked to the
                        // launching queue and to the session user as submitter.
                        ticket.fixupWithQueueDefs(enums);
                        mAppState.mCurrentTicket = ticket;
                        mAppState.mCurrentTicket.queueId = mQueueID;
                        mAppState.mCurrentTicket.submitter = K1000.getSession().getSessionInfo().user;
                        
                        // Alert prefill takes precedence over the asset and machine extras. Its
                        // generated name counts as a changed title, so saveTicket accepts it
                        // unedited, and the comment uses Locale.US so the alert id's digits do not
                        // follow the device locale.
                        if (mAlertDetail != null) {
                        	 ((Ticket) mAppState.mCurrentTicket).name = String.format( (NewTicketActivity.this.getString( R.string.alert_of_severity_for_device )), 
                             		NewTicketActivity.this.getString( mAlertDetail.severity.friendlyNameId() ), mAlertDetail.deviceName );
                        	 mAppState.mCurrentTicket.summary = mAlertDetail.message;
                        	 mAppState.mCurrentTicket.machine = new MachineSummary();
                        	 mAppState.mCurrentTicket.machine.id = mAlertDetail.deviceId;
                        	 ((MachineSummary) mAppState.mCurrentTicket.machine).name = mAlertDetail.deviceName;
                        	 mChangedTitle = true;
                        	 mAppState.mCurrentTicket.newComment = String.format( Locale.US, 
                             		NewTicketActivity.this.getString( R.string.alert_ticket_comment), mAlertDetail.id );
                        }
                        else {
                            // The asset and machine links are checked separately, so one launch
                            // can set both from the intent extras.
                            if (NewTicketActivity.this.getIntent().hasExtra("ASSET_ID")) {
                                mAppState.mCurrentTicket.asset = new AssetSummary();
                                mAppState.mCurrentTicket.asset.id = NewTicketActivity.this.getIntent().getLongExtra("ASSET_ID", 0);
                                ((AssetSummary) mAppState.mCurrentTicket.asset).name = NewTicketActivity.this.getIntent().getStringExtra("ASSET_NAME");
                            }

                            if (NewTicketActivity.this.getIntent().hasExtra("MACHINE_ID")) {
                                mAppState.mCurrentTicket.machine = new MachineSummary();
                                mAppState.mCurrentTicket.machine.id = NewTicketActivity.this.getIntent().getLongExtra("MACHINE_ID", 0);
                                ((MachineSummary) mAppState.mCurrentTicket.machine).name = NewTicketActivity.this.getIntent().getStringExtra("MACHINE_NAME");
                            }
                        }
                        // The base listener gets the ticket only after all prefill is done. Then
                        // the title, subtitle and save button are restored for the loaded
                        // template.
                        uiListener.onNetSuccess(ticket);
                        NewTicketActivity.this.setTitle(String.format(getString(R.string.create_ticket_title), K1MobileApplication.getQueuesSettings().getTicketLabel()));
                        NewTicketActivity.this.setSubtitleVisibility(View.VISIBLE);
                        NewTicketActivity.this.setSubtitle(mQueueName);
                        mSaveMenuItem.setVisible(true);
                    }
                    @Override
                    protected void onNetUIFailure(Throwable error) {
                        // A template failure reaches the caller through the same uiListener as an
                        // enumeration failure.
                        uiListener.onNetFailure(error);
                    }
                };
                SpiceTask<Ticket> spiceTicketRequest = K1000.getSession().getTicketTemplate(mQueueID, ticketNetListener);
                // Passes a 3000 ms cache duration for the template, unlike the -1 used for the
                // enumeration request.
                getSpiceManager().execute(spiceTicketRequest, spiceTicketRequest.getSpiceKey(), 3000L, ticketNetListener);
            }

            @Override
            protected void onNetUIFailure(Throwable error) {
                uiListener.onNetFailure(error);
            }
        };
        // Start the request
        SpiceTask<Enumerations> spiceRequest = K1000.getSession().getEnumerations(mQueueID, coreListener);
        getSpiceManager().execute(spiceRequest, spiceRequest.getSpiceKey(), -1L, coreListener);
    }

    @Override
    protected boolean handleError(Throwable e) {
        // Removes any partly prepared ticket from app state before showing the template-loading
        // error.
        mAppState.mCurrentTicket = null;
        error(R.string.error, R.string.error_loading_ticket_template, R.string.ok, e, true);
        return false;
    }

    @Override
    public void alertDialogPositiveButtonClicked(Bundle dataBundle) {
        // Ok was clicked on the dialog.
        if (dataBundle.containsKey(REQUEST_CODE_KEY) == false) {
            // Bundles without a request code are handled by the base class unchanged.
            super.alertDialogPositiveButtonClicked(dataBundle);
        } else {
            switch (dataBundle.getInt(REQUEST_CODE_KEY)) {
                case NOTIFY_TITLE_REQUIRED:
                    // Acknowledging the title-required notice makes the detail fragment flag the
                    // title field; any other code is ignored.
                    TicketDetailFragment fragment = (TicketDetailFragment) getEntityFragment();
                    fragment.flagTicketTitleRequiredChange();
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    public boolean saveTicket() {
        // A valid, changed title is required before saving.
        boolean titleChange = mDetailFragment.isTitleValid(((Ticket) mAppState.mCurrentTicket).name) && mChangedTitle;
        // A valid title that was never changed fails here, and so does a changed title that is
        // invalid. The save button stays visible so the user can try again after the alert.
        if (!titleChange) {
            Bundle dataBundle = new Bundle();
            dataBundle.putInt(REQUEST_CODE_KEY, NOTIFY_TITLE_REQUIRED);
            AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(
                    R.string.add_ticket_title_change_required,
                    R.string.error_ticket_title_change_required, R.string.ok,
                    android.R.drawable.ic_dialog_alert, null);
            alertDialogFragment.show(getFragmentManager(), ALERT_DIALOG);
            mSaveMenuItem.setVisible(true);
            return false;
        }
        // The create request is built only when the required fields pass; otherwise false is
        // returned and nothing is sent.
        if (mDetailFragment.meetsRequiredFieldsRequirementsOnSave()) {
            SpiceTask<Long> spiceRequest = K1000.getSession().createTicket(mAppState.mCurrentTicket, getEnumerations(), mDetailFragment.getIsOwner(),
                    mCreateTicketOnResultListener);
            // The key is stored before execute so that onSaveInstanceState can persist it if the
            // activity is recreated while the request runs.
            mCreateTicketNetworkRequestKey = spiceRequest.getSpiceKey();
            // Make a dialog...
            mProgressFragment = ProgressBarDialogFragment.newInstance(getText(R.string.progress_dialog_saving));
            mProgressFragment.startProgress(getFragmentManager(), R.id.fragmentContainer);
            getSpiceManager().execute(spiceRequest, mCreateTicketNetworkRequestKey, -1L,
                    mCreateTicketOnResultListener);
            return true;
        }
        return false;
    }

    @Override
    public boolean isNewTicket() {
        return true;
    }
}
