/*
 * Shows the contact details of a service desk ticket's submitter or owner, plus counts of that
 * person's open tickets and ticket history. Create packs ticket and user fields into Intent
 * extras; onCreate binds the views, builds the network listeners, and fillForm fills the rows from
 * those extras. onStart then asks the server for the user, either by id or by a name search. On
 * success mUser is set and getUserTicketSummaries sends two ticket-summary requests, whose
 * listeners enable the count rows. Request keys and displayed values live in a Serializable
 * AppState, which is saved with the instance state so a recreated activity can reattach its
 * listeners to requests still pending.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseActivity;
import com.selnenia.kace.k1mobile.domain.Ticket;
import com.selnenia.kace.k1mobile.domain.TicketSummary_Paged;
import com.selnenia.kace.k1mobile.domain.User;
import com.selnenia.kace.k1mobile.domain.User_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.ui.item.CountValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ImageValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Provides detailed info for a service desk ticket's submitter or owner.
 */
public class TicketSubmitterInfoActivity extends AbstractK1MBaseActivity {
    /**
     * Prefix for every extra key, so the keys are unique to this activity.
     */
    private static final String BASE = "com.selnenia.kace.k1mobile.activities.servicedesk.TicketSubmitterInfoActivity.";
    
    /**
     * State values for the two related-ticket queries; the same values are passed on to
     * SubmitterRelatedTicketsActivity when a count row is tapped.
     */
    private static final String TICKET_STATE_ALL = "all";
    private static final String TICKET_STATE_OPEN = "";
    
    private static final String TICKET_ID = BASE + "TICKET_ID";
    private static final String TICKET_NAME = BASE + "TICKET_NAME";
    private static final String USER_IS_SUBMITTER = BASE + "USER_IS_SUBMITTER";
    private static final String USER_NAME = BASE + "USER_NAME";
    private static final String USER_ID = BASE + "USER_ID";
    private static final String USER_EMAIL = BASE + "USER_EMAIL";
    private static final String USER_HOME_PHONE = BASE + "USER_HOME_PHONE";
    private static final String USER_WORK_PHONE = BASE + "USER_WORK_PHONE";
    private static final String USER_MOBILE_PHONE = BASE + "USER_MOBILE_PHONE";
    private static final String USER_PAGER = BASE + "USER_PAGER";
    
    /**
     * ButterKnife fills these in onCreate; they are null before ButterKnife.bind runs.
     */
    @BindView(R.id.submitterName) ValueItemView mName;
    @BindView(R.id.submitterEmail) ImageValueItemView mEmail;
    @BindView(R.id.submitterHomePhone) ImageValueItemView mHomePhone;
    @BindView(R.id.submitterWorkPhone) ImageValueItemView mWorkPhone;
    @BindView(R.id.submitterMobilePhone) ImageValueItemView mMobilePhone;
    @BindView(R.id.submitterPager) ImageValueItemView mPager;
    @BindView(R.id.relatedHeaderView) TextView mRelatedHeader;
    @BindView(R.id.open_tickets) CountValueItemView mOpenTickets;
    @BindView(R.id.ticket_history) CountValueItemView mTicketHistory;
    
    private static final String APP_STATE = 
            "com.selnenia.kace.k1mobile.activities.servicedesk.TicketSubmitterInfoActivity.AppState";
    /**
     * Holds everything that must survive activity recreation; onSaveInstanceState writes the whole
     * object into the bundle under APP_STATE.
     */
    private static class AppState implements Serializable {
        // Don't forget to bump serialVersionUID if AppState changes in an incompatible way.
        private static final long serialVersionUID = 1L;
        
        /**
         * Each key is set when its request is started, and the matching listener clears it on
         * completion, so onRestoreInstanceState reattaches only to requests that may still be
         * running.
         */
        String mOpenTicketsNetworkRequestKey;
        String mTicketHistoryNetworkRequestKey;
        String mGetUserNetworkRequestKey;
        String mGetUserListNetworkRequestKey;

        Long mTicketId;
        String mTicketName;
        Boolean mUserIsSubmitter;
        String mUserName;
        Long mUserId;
        String mEmail;
        String mHomePhone;
        String mWorkPhone;
        String mMobilePhone;
        String mPager;
    }
    private AppState mAppState;

    /**
     * Built once in setupListeners during onCreate, so they already exist when
     * onRestoreInstanceState reattaches them.
     */
    private OnNetUIListener<TicketSummary_Paged> mOpenTicketsOnResultListener = null;
    private OnNetUIListener<TicketSummary_Paged> mTicketHistoryOnResultListener = null;
    
    private OnNetUIListener<User> mGetUserOnResultListener = null;
    private OnNetUIListener<User_Paged> mGetUserListOnResultListener = null;
    
    /**
     * Server copy of the user; null until a user request succeeds. fillForm and getUserName prefer
     * its fields over the Intent extras.
     */
    private User mUser = null;

    /**
     * The submitter branch copies every contact field, but the owner branch copies only name, id
     * and email, so an owner's phone rows stay empty unless the server record supplies them. The
     * casts require the submitter or owner to be a User at runtime.
     */
    public static Intent Create(Context context, Ticket ticket, boolean userIsSubmitter) {
        Intent intent = new Intent(context, TicketSubmitterInfoActivity.class);
        intent.putExtra(TICKET_ID, ticket.id);
        intent.putExtra(TICKET_NAME, ticket.name);
        intent.putExtra(USER_IS_SUBMITTER, userIsSubmitter);
        if (userIsSubmitter) {
            intent.putExtra(USER_NAME, ((User) ticket.submitter).name);
            intent.putExtra(USER_ID, ticket.submitter.id);
            intent.putExtra(USER_EMAIL, ticket.submitter.email);
            intent.putExtra(USER_HOME_PHONE, ticket.submitter.homePhone);
            intent.putExtra(USER_WORK_PHONE, ticket.submitter.workPhone);
            intent.putExtra(USER_MOBILE_PHONE, ticket.submitter.mobilePhone);
            intent.putExtra(USER_PAGER, ticket.submitter.pager);
        } else {
            intent.putExtra(USER_NAME, ((User) ticket.owner).name);
            intent.putExtra(USER_ID, ticket.owner.id);
            intent.putExtra(USER_EMAIL, ticket.owner.email);
        }

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh state for every creation; when the activity is restored, onRestoreInstanceState
        // replaces it with the saved one.
        mAppState = new AppState();
        setContentViewWithDrawer(R.layout.activity_ticket_submitter);
        // Binding must come before fillForm, which writes into the bound views.
        ButterKnife.bind(this);

        // Create/restore state
        setupListeners();
        fillForm();
    }

    /**
     * Each field takes the server value when mUser and that field are non-null, and the Intent
     * extra otherwise. It runs once from onCreate with mUser null, and again after a successful
     * by-id lookup. A row is updated only when its value is non-empty, so an empty value leaves
     * the row as it was.
     */
    public void fillForm() {
        Intent intent = getIntent();
        // Missing id extras default to 0.
        mAppState.mTicketId = intent.getLongExtra(TICKET_ID, 0);
        mAppState.mTicketName = intent.getStringExtra(TICKET_NAME);
        
        mAppState.mUserId = intent.getLongExtra(USER_ID, 0);
        mAppState.mUserName = mUser != null && mUser.fullName != null ? mUser.fullName
        : intent.getStringExtra(USER_NAME);

        // Without the flag the screen defaults to the submitter title and the submitter side of
        // the ticket queries.
        mAppState.mUserIsSubmitter = intent.getBooleanExtra(USER_IS_SUBMITTER, true);
        mAppState.mEmail =
                mUser != null && mUser.email != null ? mUser.email : intent.getStringExtra(USER_EMAIL);
        mAppState.mHomePhone = mUser != null && mUser.homePhone != null 
                ? mUser.homePhone : intent.getStringExtra(USER_HOME_PHONE);
        mAppState.mWorkPhone = mUser != null && mUser.workPhone != null 
                ? mUser.workPhone : intent.getStringExtra(USER_WORK_PHONE);
        mAppState.mMobilePhone = mUser != null && mUser.mobilePhone != null 
                ? mUser.mobilePhone : intent.getStringExtra(USER_MOBILE_PHONE);
        mAppState.mPager = mUser != null && mUser.pager != null 
                ? mUser.pager : intent.getStringExtra(USER_PAGER);

        setTitle(
                mAppState.mUserIsSubmitter ? R.string.submitter_title : R.string.owner_title);
        setSubtitleVisibility(View.VISIBLE);
        // Zero-pads the id to at least four digits, e.g. 42 gives "TICK:0042" and 12345 gives
        // "TICK:12345".
        setSubtitle("TICK:" + String.format("%04d", mAppState.mTicketId));
        
        mName.setValue(mAppState.mUserName);
        if (!TextUtils.isEmpty(mAppState.mEmail)) {
            mEmail.setValue(mAppState.mEmail);
            mEmail.setImageVisible(true);
            mEmail.setImageOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads mAppState at click time, so the tap uses whatever value the latest
                    // fillForm stored.
                    sendEmail(mAppState.mEmail);
                }
            });
        }
        if (!TextUtils.isEmpty(mAppState.mHomePhone)) {
            mHomePhone.setValue(mAppState.mHomePhone);
            mHomePhone.setImageVisible(true);
            mHomePhone.setImageOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callPhone(mAppState.mHomePhone);
                }
            });
        }
        if (!TextUtils.isEmpty(mAppState.mWorkPhone)) {
            mWorkPhone.setValue(mAppState.mWorkPhone);
            mWorkPhone.setImageVisible(true);
            mWorkPhone.setImageOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callPhone(mAppState.mWorkPhone);
                }
            });
        }
        if (!TextUtils.isEmpty(mAppState.mMobilePhone)) {
            mMobilePhone.setValue(mAppState.mMobilePhone);
            mMobilePhone.setImageVisible(true);
            mMobilePhone.setImageOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callPhone(mAppState.mMobilePhone);
                }
            });
        }
        if (!TextUtils.isEmpty(mAppState.mPager)) {
            mPager.setValue(mAppState.mPager);
            mPager.setImageVisible(true);
            mPager.setImageOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callPhone(mAppState.mPager);
                }
            });
        }
    }

    /**
     * Setup network callback listeners.
     */
    private void setupListeners() {
        // Each ticket-count listener clears its own request key on success, failure and
        // request-not-found, so a later restore does not try to reattach to a finished request.
        mOpenTicketsOnResultListener =
                new OnNetUIListener<TicketSummary_Paged>(this, OnNetListener.Timeout.DETECT) {
                    @Override
                    protected void onNetUISuccess(TicketSummary_Paged tickets) {
                        // Handle the request.
                        mAppState.mOpenTicketsNetworkRequestKey = null;

                        // A zero count leaves the row disabled, as onStart set it, so the
                        // related-tickets screen cannot be opened for an empty list.
                        if (tickets.totalCount > 0) {
                            mOpenTickets.setEnabled(true);
                            mOpenTickets.setValue(tickets.totalCount);
                        }
                    }

                    @Override
                    protected void onNetUIFailure(Throwable t) {
                        mAppState.mOpenTicketsNetworkRequestKey = null;

                        error(R.string.error, R.string.error_bad_server, android.R.string.ok, t, false);
                    }

                    @Override
                    protected void onNetUIRequestNotFound() {
                        mAppState.mOpenTicketsNetworkRequestKey = null;
                    }
                };

        mTicketHistoryOnResultListener =
                new OnNetUIListener<TicketSummary_Paged>(this, OnNetListener.Timeout.DETECT) {
                    @Override
                    protected void onNetUISuccess(TicketSummary_Paged tickets) {
                        // Handle the request.
                        mAppState.mTicketHistoryNetworkRequestKey = null;

                        if (tickets.totalCount > 0) {
                            mTicketHistory.setEnabled(true);
                            mTicketHistory.setValue(tickets.totalCount);
                        }
                    }

                    @Override
                    protected void onNetUIFailure(Throwable t) {
                        mAppState.mTicketHistoryNetworkRequestKey = null;

                        error(R.string.error, R.string.error_bad_server, android.R.string.ok, t, false);
                    }

                    @Override
                    protected void onNetUIRequestNotFound() {
                        mAppState.mTicketHistoryNetworkRequestKey = null;
                    }
                };

        // Picks the search result whose id equals the id from the Intent. If none matches, mUser
        // stays null and getUserTicketSummaries reports the error. fillForm is not called here, so
        // the rows keep the values from the extras.
        mGetUserListOnResultListener = new OnNetUIListener<User_Paged>(this, OnNetListener.Timeout.DETECT) {

            @Override
            protected void onNetUISuccess(User_Paged u) {
                if (u != null && u.totalCount > 0) {
                    for (User user : u.result) {
                        // Long.equals compares values; a null id in a result would throw here.
                        if (user.id.equals(mAppState.mUserId)) {
                            mUser = user;
                            break;
                        }
                    }
                }

                getUserTicketSummaries();
            }

            @Override
            protected void onNetUIFailure(Throwable error) {
                TicketSubmitterInfoActivity.this.error(R.string.error, 
                        R.string.error_users, 
                        android.R.string.ok, 
                        error, 
                        false);
                
                DebugLog.e("Error finding userId = " + mAppState.mUserId + ", error = " + error.toString());
            }
        };
        
        // The by-id path: stores the server record, refills the rows with its fields, then
        // requests the ticket counts.
        mGetUserOnResultListener = new OnNetUIListener<User>(this, OnNetListener.Timeout.DETECT) {

            @Override
            protected void onNetUISuccess(User u) {
                mUser = u;
                fillForm();

                getUserTicketSummaries();
            }

            @Override
            protected void onNetUIFailure(Throwable error) {
                TicketSubmitterInfoActivity.this.error(R.string.error, 
                        R.string.error_users, 
                        android.R.string.ok, 
                        error, 
                        false);
                
                DebugLog.e("Error finding userId = " + mAppState.mUserId + ", error = " + error.toString());
            }
        };
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The state is written after the superclass has saved the view hierarchy, under a single
        // key.
        super.onSaveInstanceState(outState);

        // Save out our data from here
        outState.putSerializable(APP_STATE, mAppState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // In the Android lifecycle this runs after onStart, so the saved state replaces the one
        // whose keys getUserDetails has just set.
        super.onRestoreInstanceState(savedInstanceState);

        // Restore our saved data from the savedInstanceState.
        mAppState = (AppState) savedInstanceState.getSerializable(APP_STATE);

        // Each pending request found in the saved state gets this instance's fresh listener,
        // because the previous instance's listeners belonged to the destroyed activity.
        if (mAppState.mOpenTicketsNetworkRequestKey != null) {
            getSpiceManager().addListenerIfPending(
                    TicketSummary_Paged.class,
                    mAppState.mOpenTicketsNetworkRequestKey,
                    mOpenTicketsOnResultListener);
        }

        if (mAppState.mTicketHistoryNetworkRequestKey != null) {
            getSpiceManager().addListenerIfPending(
                    TicketSummary_Paged.class,
                    mAppState.mTicketHistoryNetworkRequestKey,
                    mTicketHistoryOnResultListener);
        }
        
        if (mAppState.mGetUserNetworkRequestKey != null) {
            getSpiceManager().addListenerIfPending(User.class, mAppState.mGetUserNetworkRequestKey, mGetUserOnResultListener);
        }
        
        if (mAppState.mGetUserListNetworkRequestKey != null) {
            getSpiceManager().addListenerIfPending(User_Paged.class, mAppState.mGetUserListNetworkRequestKey, mGetUserListOnResultListener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Related tickets are only shown for REST API version 3 and up.
        if (getRestApiVersion() >= 3) {
            mRelatedHeader.setVisibility(View.VISIBLE);
            mOpenTickets.setVisibility(View.VISIBLE);
            mTicketHistory.setVisibility(View.VISIBLE);
            // The count rows start disabled on every start and are enabled only when a positive
            // count arrives.
            mOpenTickets.setEnabled(false);
            mTicketHistory.setEnabled(false);
        } else {
            mRelatedHeader.setVisibility(View.GONE);
            mOpenTickets.setVisibility(View.GONE);
            mTicketHistory.setVisibility(View.GONE);
        }
        
        // The lookup runs on every start, so returning to the screen refreshes the user and the
        // counts.
        getUserDetails();
    }
    
    private void getUserDetails() {
        // The by-id lookup is used only with REST API version 5 or later and permission to view
        // user details; otherwise the user is found by a name search.
        if (getRestApiVersion() < 5 || !getCanViewUserDetails()) {
                // A null name is replaced so the search call always receives a non-null string.
                String userName = getIntent().getStringExtra(USER_NAME);
                if (TextUtils.isEmpty(userName)) {
                    userName = "";
                }
    
                // Search users by user name
                SpiceTask task = K1000.getSession().getUsers(0, 2, "searchString", userName, "", "", mGetUserListOnResultListener);
    
                // The key is stored before execute, so if the state is saved mid-request, the
                // restored activity can reattach to it.
                mAppState.mGetUserListNetworkRequestKey = task.getSpiceKey();
                getSpiceManager().execute(task, mAppState.mGetUserListNetworkRequestKey, 3000L,
                        mGetUserListOnResultListener);
            } else {
                // -1 is passed when the id extra is missing.
                Long userId = getIntent().getLongExtra(USER_ID, -1);

                // Same pattern as the search branch: the key is stored in AppState before the
                // request is executed.
                SpiceTask task = K1000.getSession().getUser(userId, mGetUserOnResultListener);

                mAppState.mGetUserNetworkRequestKey = task.getSpiceKey();
                getSpiceManager().execute(task, mAppState.mGetUserNetworkRequestKey, 3000L,
                        mGetUserOnResultListener);
            }
    }

    /**
     * Requests the open and total ticket counts for the user as owner or submitter, by user name.
     */

    protected void getUserTicketSummaries() {
        // Reached from the search path when no result matched the user id.
        if (mUser == null) {
            error(R.string.error, 
                    R.string.error_users, 
                    android.R.string.ok, 
                    (Throwable) null, 
                    false);
            DebugLog.e("Error finding userId = " + mAppState.mUserId + ", in search results ");
        } else {

            // Get Open Ticket Count.
            SpiceTask task =
                    K1000.getSession().getOwnerOrSubmitterTicketSummaries(getOwnerUserName(),getSubmitterUserName(), TICKET_STATE_OPEN,
                            0, 0, "", "", "", "", mOpenTicketsOnResultListener);
            getSpiceManager().execute(task, mAppState.mOpenTicketsNetworkRequestKey, 3000L,
                    mOpenTicketsOnResultListener);

            // Get Ticket History Count.
            task = K1000.getSession().getOwnerOrSubmitterTicketSummaries(getOwnerUserName(), getSubmitterUserName(), TICKET_STATE_ALL,
                    0, 0, "", "", "", "", mTicketHistoryOnResultListener);
            getSpiceManager().execute(task, mAppState.mTicketHistoryNetworkRequestKey, 3000L,
                    mTicketHistoryOnResultListener);

        }
    }
    
    /**
     * Before server data arrives, this uses the name from AppState. Afterwards it uses the full
     * name, or falls back to the login name when the full name is empty.
     */
    private String getUserName() {
        return mUser == null 
                ? mAppState.mUserName 
                : TextUtils.isEmpty(mUser.fullName) ? mUser.name : mUser.fullName;
    }
    
    /**
     * Exactly one of the owner and submitter names is non-null. On a submitter screen the owner
     * name is null and the submitter name is getUserName(); on an owner screen it is the reverse.
     */
    private String getOwnerUserName() {
        return mAppState.mUserIsSubmitter ? null : getUserName();
    }
    
    private String getSubmitterUserName() {
        return mAppState.mUserIsSubmitter ? getUserName() : null;
    }

    @OnClick(R.id.open_tickets)
    public void onOpenTicketsClicked(View v) {
        // The title comes from a format string filled with the user's name and the queue's plural
        // ticket label.
        startActivity(SubmitterRelatedTicketsActivity.CreateAppropriate(
                this, 
                String.format(getString(R.string.open_tickets_title), getUserName(), K1MobileApplication
                            .getQueuesSettings().getTicketPluralLabel()),
                    getOwnerUserName(),
                    getSubmitterUserName(),
                TICKET_STATE_OPEN));
    }
    
    @OnClick(R.id.ticket_history)
    public void onTicketHistoryClicked(View v) {
        startActivity(SubmitterRelatedTicketsActivity.CreateAppropriate(this, String.format(getString(R.string.history_tickets_title),
                    getUserName(),
                K1MobileApplication.getQueuesSettings().getTicketPluralLabel()),
                getOwnerUserName(),
                getSubmitterUserName(),
                TICKET_STATE_ALL));
    }

    /**
     * Creates an Intent to send an email message to an email address.
     * 
     * @param emailAddress The recipient's email address.
     */
    protected void sendEmail(String emailAddress) {
        // Empty or null addresses do nothing; fillForm only wires this click for non-empty emails
        // anyway.
        if (!TextUtils.isEmpty(emailAddress)) {
            final String[] recipients = new String[] {
                    emailAddress
            };
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The subject is the formatted new-ticket label, then ": " and the ticket name from
            // the Intent.
            final String subject = String.format(getString(R.string.new_ticket),
                            K1MobileApplication.getQueuesSettings().getTicketLabel())
                    + ":" + " " + getIntent().getStringExtra(TICKET_NAME);
            intent.setType("plain/text");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            // The chooser lets the user pick which app sends the message.
            Intent chooser = Intent.createChooser(intent, getString(R.string.send_message));
            startActivity(chooser);
        }
    }
    
    private void callPhone(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + phoneNumber));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(callIntent);
        }
    }
}
