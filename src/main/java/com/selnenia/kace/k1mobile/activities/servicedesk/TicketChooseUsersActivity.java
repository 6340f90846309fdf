/*
 * Shows a paged list of users and hands the one the user taps back to the calling activity as its
 * result. A caller builds the launch intent with CreateIntent and reads the answer with the static
 * Get* helpers and getUserObject. onCreate reads the launch extras and wires two listeners that
 * share fields. The fetch listener picks which user request to send from the user type and REST
 * API version. The network listener then shows the total count in the subtitle and passes the page
 * on to the fetch listener's result listener.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selnenia.kace.common.event.listeners.OnEntitySelectedListener;
import com.selnenia.kace.common.event.listeners.OnItemFetchRequestListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseListActivity;
import com.selnenia.kace.k1mobile.domain.User;
import com.selnenia.kace.k1mobile.domain.User_Paged;
import com.selnenia.kace.k1mobile.fragments.users.UserListFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

public class TicketChooseUsersActivity extends AbstractK1MBaseListActivity<User, User_Paged> {

    /**
     * Each constant carries an explicit number, sent through the intent as a Long and turned back
     * into a constant with getEnum.
     */
    public static enum UserType{
        USER(0),
        TICKET_OWNER(1),
        TICKET_APPROVER(2),
        TICKET_SUBMITTER(3);


        /**
         * The explicit value of this type, passed between activities instead of Java's ordinal-assigned number.
         */
        private final Long mIndex;

        private UserType(final Long index) {
            mIndex = index;
        }

        /**
         * The constants are declared with int literals, so this constructor is the one they use;
         * it widens the value to long.
         */
        private UserType(int index) {
            this.mIndex = (long) index;
        }

        public Long asLong() {
            return mIndex;
        }

        /**
         * Does a linear search and returns USER when nothing matches, so -1, the default used in
         * onCreate, becomes USER. A null index throws NullPointerException, because equals is
         * called on it.
         */
        public static UserType getEnum(Long index) {
            UserType result = USER;
            for(UserType userType : UserType.values()) {
                if(index.equals(userType.asLong())) {
                    result = userType;
                    break;
                }
            }
            return result;
        }

        public static int getFriendlyName(Long index) {
            return getFriendlyName(getEnum(index));
        }

        /**
         * Maps each type to a string resource id; the return after the switch only runs if no case
         * matched.
         */
        public static int getFriendlyName(UserType userType) {
            switch(userType) {
                case USER:
                    return R.string.user;
                case TICKET_OWNER:
                    return R.string.ticket_owner;
                case TICKET_APPROVER:
                    return R.string.ticket_approver;
                case TICKET_SUBMITTER:
                    return R.string.ticket_submitter;
            }
            // We should never get here, unless we didn't get a valid UserType at the beginning.
            return R.string.user;
        }
    }

    /*********************************************************************************************
     * Extra's
     ********************************************************************************************/

    private static final String BASE = "com.selnenia.kace.k1mobile.activities.servicedesk.TicketChooseUsersActivity.";

    /**
     * The shared BASE prefix keeps these keys apart from other extras, which matters because the
     * result intent also gets every incoming extra.
     */
    private static final String TITLE = BASE + "TITLE";
    private static final String SORT_BY = BASE + "SORT_BY";
    private static final String SORT_DIR = BASE + "SORT_DIR";
    private static final String QUEUE_ID = BASE + "QUEUE_ID";
    private static final String USER_TYPE = BASE + "USER_TYPE";

    /**
     * Result keys, written in onEntitySelected and read back by the static getters.
     */
    private static final String USER_ID = BASE + "USER_ID";
    private static final String USER_NAME = BASE + "USER_NAME";
    private static final String USER_FULL_NAME = BASE + "USER_FULL_NAME";
    private static final String USER_EMAIL = BASE + "USER_EMAIL";
    private static final String USER_OBJECT = BASE + "USER_OBJECT";

    private static final String APP_STATE = BASE + "AppState";

    /**
     * Queue -1 with USER sends the plain user list request in onItemFetchRequested.
     */
    public static Intent CreateIntent(final Context context, final String title) {
        return CreateIntent(context, title, -1L, UserType.USER);
    }

    /**
     * Sort is fixed to fullName ascending. Because these extras are non-null, they override the
     * activity's own sort settings when the general user list is fetched.
     */
    public static Intent CreateIntent(final Context context, final String title, final Long queueId,
                                      UserType userType) {

        final Intent intent = new Intent(context, TicketChooseUsersActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(SORT_BY, "fullName");
        intent.putExtra(SORT_DIR, "asc");
        intent.putExtra(QUEUE_ID, queueId);
        intent.putExtra(USER_TYPE, userType.asLong());
        return intent;
    }

    /**
     * Return the chosen user's ID, from an intent produced by TicketChooseUsersActivity
     *
     * @param intent the intent from this activity's onActivityResult
     */
    public static long GetUserId(final Intent intent) {
        // Returns 0 when the result carries no user id.
        return intent.getLongExtra(USER_ID, 0L);
    }

    public static String GetUserName(final Intent intent) {
        return intent.getStringExtra(USER_NAME);
    }

    public static String GetUserFullName(final Intent intent) {
        return intent.getStringExtra(USER_FULL_NAME);
    }

    public static String GetUserEmail(final Intent intent) {
        return intent.getStringExtra(USER_EMAIL);
    }

    public static User getUserObject(final Intent intent) {
        return ((User) intent.getSerializableExtra(USER_OBJECT));
    }

    /*********************************************************************************************
     * Class specific code
     ********************************************************************************************/
    public TicketChooseUsersActivity() {
        super(User_Paged.class);
    }

    @Override
    protected UserListFragment createListFragment() {
        return new UserListFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setTitle(getIntent().getStringExtra(TITLE));
        final String sortBy = getIntent().getStringExtra(SORT_BY);
        final String sortDir = getIntent().getStringExtra(SORT_DIR);
        final Long queueId = getIntent().getLongExtra(QUEUE_ID, -1L);
        // A missing USER_TYPE extra reads as -1, which getEnum maps to USER.
        final UserType userType = UserType.getEnum(getIntent().getLongExtra(USER_TYPE, -1L));

        setOptionsMenu(R.menu.activity_list);
        enableRefresh(R.id.menu_refresh);
        setSubtitleVisibility(View.INVISIBLE);

        // The anonymous class reads mOnItemFetchRequestListener when a callback runs, not when it
        // is built, so assigning that field just below is early enough.
        mSummaryNetListener = new OnNetUIListener<User_Paged>(this, OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(User_Paged result) {
                // A total of 1 gives "1 item"; any other count, including 0, uses the plural, e.g.
                // "0 items".
                final int items = (result.totalCount == 1) ? R.string.item : R.string.items;

                setSubtitleVisibility(View.VISIBLE);
                setSubtitle(result.totalCount + " " + getString(items));
                mOnItemFetchRequestListener.getOnResultListener().onNetSuccess(result);
            }

            @Override
            protected void onNetUIFailure(Throwable e) {
                mOnItemFetchRequestListener.getOnResultListener().onNetFailure(e);
            }
        };

        mOnItemFetchRequestListener = new OnItemFetchRequestListener<User>() {
            @Override
            public void onItemFetchRequested(int offset, int limit) {
                SpiceTask<User_Paged> task;
                // Approver and submitter lists are sent only when the REST API version is 5 or
                // higher; below that those types fall through to the general user list. Owners
                // have no version check.
                if(userType == UserType.TICKET_APPROVER
                        && getRestApiVersion() >= 5) {
                    task = K1000.getSession().getTicketApprovers(offset, limit, queueId, mSummaryNetListener);
                } else if(userType == UserType.TICKET_SUBMITTER
                        && getRestApiVersion() >= 5) {
                    task = K1000.getSession().getTicketSubmitters(offset, limit, queueId, mSummaryNetListener);
                } else if(userType == UserType.TICKET_OWNER) {
                    task = K1000.getSession().getTicketOwners(offset, limit, queueId, mSummaryNetListener);
                } else {
                    // The fallback is the only branch that uses the search domain, the query and
                    // the sort settings; the typed branches send just the offset, limit and queue
                    // id.
                    task = K1000.getSession().getUsers(offset, limit, getSearchDomain(), getSearchQuery(),
                            ((sortBy != null) ? sortBy : getSortBy()), ((sortDir != null) ? sortDir : getSortDirection()),
                            mSummaryNetListener);
                }
                // The key is stored in the shared field before execute, so that field names the
                // request now in flight.
                mNetworkRequestKey = task.getSpiceKey();
                getSpiceManager().execute(task, mNetworkRequestKey, 3000L, mSummaryNetListener);
            }
        };

        setOnItemFetchRequestListener(mOnItemFetchRequestListener);

        setOnEntitySelectedListener(new OnEntitySelectedListener<User>() {
            @Override
            public void onEntitySelected(User domainObject, View view) {
                final Intent intent = new Intent();

                //adding the whole object
                intent.putExtra(USER_OBJECT,domainObject);

                intent.putExtra(USER_ID, domainObject.id);
                intent.putExtra(USER_NAME, domainObject.name);
                intent.putExtra(USER_FULL_NAME, domainObject.fullName);
                intent.putExtra(USER_EMAIL, domainObject.email);

                // Re-add our own extras to the result
                intent.putExtras(getIntent());

                // The incoming keys (title, sort, queue, type) don't overlap the USER_* keys, so
                // the caller gets back both the chosen user and the settings it launched with.
                setResult(RESULT_OK, intent);
                finish();
                // Sets the slide animation for the close that finish starts.
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });
    }
}
