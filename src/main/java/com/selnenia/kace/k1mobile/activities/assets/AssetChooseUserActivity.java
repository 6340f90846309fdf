package com.selnenia.kace.k1mobile.activities.assets;

import android.app.Activity;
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

/**
 * Activity to browse and select a user
 */
public class AssetChooseUserActivity extends AbstractK1MBaseListActivity<User, User_Paged> {
    /**
     * This prefix names AssetChooseUsersActivity, not this class, so every key built from it
     * carries that spelling; callers must read results through the Get methods here rather than
     * building keys by hand.
     */
    private static final String BASE =
            "com.selnenia.kace.k1mobile.activities.assets.AssetChooseUsersActivity.";

    /**
     * Returned user id
     */
    private static final String USER_ID = BASE + "USER_ID";
    /**
     * Returned result name
     */
    private static final String USER_NAME = BASE + "USER_NAME";
    /**
     * Intent argument Title
     */
    private static final String TITLE = BASE + "TITLE";
    /**
     * Application state
     */
    private static final String APP_STATE = BASE + "AppState";
    /**
     * Sort-By field
     */
    private static final String SORT_BY = BASE + "SORT_BY";
    /**
     * Sort-direction field
     */
    private static final String SORT_DIR = BASE + "SORT_DIR";
    /**
     * Return user full name
     */
    private static final String USER_FULL_NAME = BASE + "USER_FULL_NAME";
    /**
     * Return user email
     */
    private static final String USER_EMAIL = BASE + "USER_EMAIL";
    /**
     * Return user json
     */
    private static final String USER_JSON = BASE + "USER_JSON";

    /**
     * Types of users, each with its stored numeric value.
     */
    public enum UserType {
        USER(0),
        TICKET_OWNER(1),
        TICKET_APPROVER(2),
        TICKET_SUBMITTER(3);

        /**
         * Kept boxed so getEnum can compare it with equals against a Long argument.
         */
        private final Long mIndex;

        UserType(Long id) {
            mIndex = id;
        }

        UserType(int id) {
            mIndex = (long) id;
        }

        public Long asLong() {
            return mIndex;
        }

        /**
         * Convert the int/long from a stored serialized type to its enum
         *
         * @param user_type - The type we're looking for.
         * @return - Matching user type, or USER if none matches.
         */
        public static UserType getEnum(Long user_type) {
            // An unknown value falls back to USER rather than failing; a null argument throws
            // NullPointerException at the equals call.
            UserType ret_val = UserType.USER;
            for (UserType user : UserType.values()) {
                if (user_type.equals(user.asLong())) {
                    ret_val = user;
                    break;
                }
            }
            return ret_val;
        }

        /**
         * Get the friendly name from a stored user type value
         *
         * @param user_type - Stored user type value
         * @return - String resource id of the friendly name
         */
        public static int getFriendlyName(Long user_type) {
            // Unknown stored values show the plain user name, because getEnum maps them to USER.
            return getFriendlyName(getEnum(user_type));
        }

        /**
         * Get the friendly name for a user type
         *
         * @param user_type - User type
         * @return - String resource id of the friendly name
         */
        public static int getFriendlyName(UserType user_type) {
            switch (user_type) {
                case TICKET_OWNER:
                    return R.string.ticket_owner;
                case TICKET_APPROVER:
                    return R.string.ticket_approver;
                case TICKET_SUBMITTER:
                    return R.string.ticket_submitter;
                case USER:
                default:
                    return R.string.user;
            }
        }
    }

    /**
     * Create the intent to provide the activity with arguments that configure it
     *
     * @param context         - Owning context
     * @param title           - Title of the screen
     * @param activity_params - additional arguments
     * @return - Intent describing the activity requested
     */
    public static Intent CreateIntent(Context context, String title, Bundle activity_params) {
        // Caller extras are added last, so a bundle carrying this class's SORT_BY or SORT_DIR keys
        // overrides the default sort by fullName ascending.
        Intent new_intent = new Intent(context, AssetChooseUserActivity.class);
        new_intent.putExtra(TITLE, title);
        new_intent.putExtra(SORT_BY, "fullName");
        new_intent.putExtra(SORT_DIR, "asc");
        new_intent.putExtras(activity_params);

        return new_intent;
    }

    /**
     * Return the JSON regarding the newly selected user
     *
     * @param data - Returned data from the activity indicating its result
     * @return - JSON with the user's id and full name, or null if not present
     */
    public static String GetUserJSON(Intent data) {
        return data.getStringExtra(USER_JSON);
    }


    /**
     * Return the newly selected user's id. If the value is not found 0 is
     * passed back
     *
     * @param data - Returned data from the activity indicating its result
     * @return - User's id or 0 if not present
     */
    public static Long GetUserId(Intent data) {
        // A missing id comes back as 0, which cannot be told apart from a real id of 0.
        return data.getLongExtra(USER_ID, 0);
    }

    /**
     * Return the newly selected user's name. If the value is not found a null is
     * passed back
     *
     * @param data - Returned data from the activity indicating its result
     * @return - User's name or null if not present
     */
    public static String GetUserName(Intent data) {
        return data.getStringExtra(USER_NAME);
    }

    /**
     * Return the newly selected user's full name. If the value is not found a null is
     * passed back
     *
     * @param data - Returned data from the activity indicating its result
     * @return - User's full name or null if not present
     */
    public static String GetUserFullName(Intent data) {
        return data.getStringExtra(USER_FULL_NAME);
    }

    /**
     * Return the newly selected user's email. If the value is not found a null is
     * passed back
     *
     * @param data - Returned data from the activity indicating its result
     * @return - User's email or null if not present
     */
    public static String GetUserEmail(Intent data) {
        return data.getStringExtra(USER_EMAIL);
    }

    public AssetChooseUserActivity() {
        super(User_Paged.class);
    }

    @Override
    protected UserListFragment createListFragment() {
        return new UserListFragment();
    }

    /**
     * Create and setup the activity specified by the intent
     *
     * @param savedInstanceState - Information about any prior instance
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        setTitle(intent.getStringExtra(TITLE));
        final String sortBy = intent.getStringExtra(SORT_BY);
        final String sortDir = intent.getStringExtra(SORT_DIR);

        setOptionsMenu(R.menu.activity_list);
        enableRefresh(R.id.menu_refresh);

        setSubtitleVisibility(View.INVISIBLE);

        // Summary or loading netlistener
        mSummaryNetListener = new OnNetUIListener<User_Paged>(this, OnNetListener.Timeout.DETECT) {
            //Callback for network results.

            @Override
            protected void onNetUISuccess(User_Paged page) {
                // Singular only for exactly 1; zero and larger counts use the plural, e.g. "0
                // items", "1 item", "5 items".
                int nameId = (page.totalCount == 1 ? R.string.item : R.string.items);

                setSubtitleVisibility(View.VISIBLE);
                setSubtitle(page.totalCount + " " + getString(nameId));

                // Forwards the page to the list's own result handler, so the list fills in the
                // same way as with the default listener.
                mOnItemFetchRequestListener.getOnResultListener().onNetSuccess(page);
            }

            @Override
            protected void onNetUIFailure(Throwable error) {
                //propagate the error back out to whoever asked for it.
                mOnItemFetchRequestListener.getOnResultListener().onNetFailure(error);
            }
        };

        // FetchRequest Listener
        mOnItemFetchRequestListener = new OnItemFetchRequestListener<User>() {
            // The sort values from the intent win; the base class sort applies only when the
            // launching intent left them out.
            @Override
            public void onItemFetchRequested(int page, int total) {
                //Run the network request
                SpiceTask task = K1000.getSession().getUsers(
                        page,
                        total,
                        getSearchDomain(),
                        getSearchQuery(),
                        sortBy != null ? sortBy : getSortBy(),
                        sortDir != null ? sortDir : getSortDirection(),
                        mSummaryNetListener
                );
                // The key is kept so a pending request can be matched to this listener again.
                mNetworkRequestKey = task.getSpiceKey();

                // Passing 3000L lets the spice manager reuse a cached result under the same key
                // for that long instead of fetching again.
                getSpiceManager().execute(task, mNetworkRequestKey, 3000L, mSummaryNetListener);
            }
        };

        setOnItemFetchRequestListener(mOnItemFetchRequestListener);

        // Item Listener
        setOnEntitySelectedListener(new OnEntitySelectedListener<User>() {
            @Override
            public void onEntitySelected(User entity, View view) {
                Intent result_intent = new Intent();
                // Store the user id in the result
                result_intent.putExtra(USER_ID, entity.id);
                result_intent.putExtra(USER_NAME, entity.name);
                result_intent.putExtra(USER_FULL_NAME, entity.fullName);
                result_intent.putExtra(USER_EMAIL, entity.email);

                // Create the JSON
                StringBuilder json = new StringBuilder();
                json.append("{");
                json.append("\"id\":").append(entity.id).append(",");
                // For a full name of He said "hi" the field becomes "He said \"hi\"". A null full
                // name yields the text "null" inside quotes, not a JSON null.
                json.append("\"full_name\":").append("\"" + escapeJson(entity.fullName) + "\"");
                json.append("}");

                result_intent.putExtra(USER_JSON, json.toString());
                // Echo all of the original extras into the result
                result_intent.putExtras(getIntent());

                setResult(Activity.RESULT_OK, result_intent);
                //finish as this screen's mission is over.
                finish();
                // Called after finish so the closing screen slides out to the right.
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });
    }

    /**
     * Escape backslashes and quotes so the value can sit inside a JSON string
     *
     * @param value - Raw value, may be null
     * @return - Escaped value, or null if the value was null
     */
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are escaped first; doing quotes first would double the backslash added
        // before each quote. Control characters such as newlines are left as they are.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
