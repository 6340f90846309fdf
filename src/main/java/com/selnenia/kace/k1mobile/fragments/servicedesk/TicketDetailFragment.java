/*
 * Shows and edits one service-desk ticket. fill() renders the listener's current ticket into bound
 * item views, applies per-field visibility and required rules from the Enumerations, and builds
 * the custom-field rows at runtime. Most edits open a dialog or chooser activity under a request
 * code. onActivityResult then compares the returned value with the current ticket and, only on a
 * difference, clones the ticket, hands the clone to the listener's doChange and updates the
 * matching view. Required-field state is kept in two label-keyed maps, filled while custom rows
 * are built and read by meetsRequiredFieldsRequirementsOnSave. setEnumerations, setPermissions and
 * setNewTicket must run before fill, with a listener attached, because most paths dereference them
 * directly.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AbstractEntityFragment;
import com.selnenia.kace.common.ui.AlertDialogFragment;
import com.selnenia.kace.common.ui.ChoiceDialogFragment;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.common.ui.WrappingViewPager;
import com.selnenia.kace.common.utilities.DateUtilities;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.assets.AssetActivity;
import com.selnenia.kace.k1mobile.activities.assets.AssetChooseAssetActivity;
import com.selnenia.kace.k1mobile.activities.common.AbstractEntityActivity;
import com.selnenia.kace.k1mobile.activities.inventory.MachineActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.ExistingTicketActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.RelatedKnowledgeBaseArticlesActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.RelatedKnowledgeBaseArticlesMasterDetailActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.RelatedTicketsActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.RelatedTicketsMasterDetailActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.TicketAssetInfoActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.TicketChooseUsersActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.TicketMachineChoiceActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.TicketSubmitterInfoActivity;
import com.selnenia.kace.k1mobile.domain.AssetSummary;
import com.selnenia.kace.k1mobile.domain.Enumerations;
import com.selnenia.kace.k1mobile.domain.MachineSummary;
import com.selnenia.kace.k1mobile.domain.PermissionsPolicy;
import com.selnenia.kace.k1mobile.domain.SessionInformation;
import com.selnenia.kace.k1mobile.domain.Ticket;
import com.selnenia.kace.k1mobile.domain.TicketQueue;
import com.selnenia.kace.k1mobile.domain.TicketQueue_Paged;
import com.selnenia.kace.k1mobile.domain.User;
import com.selnenia.kace.k1mobile.domain.User_Paged;
import com.selnenia.kace.k1mobile.event.FillTicketCommentFragment;
import com.selnenia.kace.k1mobile.event.HidePickerView;
import com.selnenia.kace.k1mobile.event.PickerViewHidden;
import com.selnenia.kace.k1mobile.event.RefreshTicketCommentFragment;
import com.selnenia.kace.k1mobile.event.SelectArticleForComment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.ui.AlertDialogListItemDialogFragment;
import com.selnenia.kace.k1mobile.ui.DateEditDialogFragment;
import com.selnenia.kace.k1mobile.ui.NumberEditDialogFragment;
import com.selnenia.kace.k1mobile.ui.SelectDialogFragment;
import com.selnenia.kace.k1mobile.ui.TextEditDialogFragment;
import com.selnenia.kace.k1mobile.ui.TimestampEditDialogFragment;
import com.selnenia.kace.k1mobile.ui.item.CheckboxItemView;
import com.selnenia.kace.k1mobile.ui.item.CountValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ImageValueItemView;
import com.selnenia.kace.k1mobile.ui.item.IntegerCountValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ItemView;
import com.selnenia.kace.k1mobile.ui.item.MultilineImageValueItemView;
import com.selnenia.kace.k1mobile.ui.item.MultilineValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Abstract: a subclass supplies the detail layout through onCreateDetailView. The generic
 * parameters tie the shared entity fragment to Ticket and to the EventListener contract declared
 * at the end of this class.
 */
public abstract class TicketDetailFragment extends AbstractEntityFragment<Ticket, TicketDetailFragment.EventListener> {
    private static final String BASE = "com.selnenia.kace.k1mobile.fragments.servicedesk.TicketDetailFragment.";
    
    /**
     * Fragment-manager tags for the dialogs shown here. Several dialogs share one tag: every text
     * editor uses DIALOG_EDIT_TEXT, both due-date editors use DIALOG_EDIT_DATE, and every error
     * alert uses DIALOG_ALERT.
     */
    private static final String DIALOG_ALERT = "AlertDialog";
    private static final String DIALOG_CHOICE = "ChoiceDialog";
    private static final String DIALOG_EDIT_NUMBER = "EditNumberDialog";
    private static final String DIALOG_EDIT_TEXT = "EditTextDialog";
    private static final String DIALOG_EDIT_DATE = "EditDateDialog";
    private static final String DIALOG_EDIT_SELECTION = "EditSelectDialog";
    private static final String DIALOG_EDIT_TIMESTAMP = "EditTimeStampDialog";
    
    /**
     * Request codes for chooser activities and for target-fragment dialogs. Together with the
     * codes below they cover 1 to 29 with no repeats, because one onActivityResult switch
     * dispatches every result, whether it comes from an activity or a dialog. A new code must not
     * reuse any of these values. PICK_CATEGORY is protected and has no case in this class's
     * switch.
     */
    protected static final int PICK_CATEGORY = 23;
    private static final int PICK_IMPACT = 22;
    private static final int PICK_STATUS = 24;
    private static final int PICK_PRIORITY = 25;
    private static final int SELECT_TICKET_OWNER = 1;
    private static final int SELECT_MACHINE = 2;
    private static final int SELECT_ARTICLE_FOR_COMMENT = 3;
    private static final int SELECT_TICKET_SUBMITTER = 4;
    private static final int SELECT_USER_FOR_CUSTOM_FIELD = 5;
    private static final int SELECT_TICKET_ASSET = 29;
    
    /**
     * Codes for the edit dialogs. Each one pairs with a single case in onActivityResult, which
     * reads the dialog's result extras under fixed key strings.
     */
    private static final int REQUEST_EDIT_TITLE = 13;
    private static final int REQUEST_EDIT_SUMMARY = 26;
    private static final int REQUEST_EDIT_RESOLUTION = 14;
    private static final int REQUEST_EDIT_DUE_DATE = 7;
    private static final int REQUEST_EDIT_DUE_DATE_TIME = 27;
    private static final int REQUEST_EDIT_CUSTOM_NUMBER = 9;
    private static final int REQUEST_EDIT_CUSTOM_TEXT = 16;
    private static final int REQUEST_EDIT_CUSTOM_LINK = 15;
    private static final int REQUEST_EDIT_CUSTOM_SINGLE_SELECTION = 10;
    private static final int REQUEST_EDIT_CUSTOM_MULTIPLE_SELECTION = 11;
    private static final int REQUEST_EDIT_CC_LIST = 12;
    private static final int REQUEST_EDIT_CUSTOM_DATE = 6;
    private static final int REQUEST_EDIT_CUSTOM_TIMESTAMP = 8;
    
    /**
     * Codes aimed at the error alerts shown after invalid input. When such an alert returns result
     * 0, the matching case reopens the editor with the field data that was copied into the alert's
     * extras.
     */
    private static final int INVALID_NUMBER_ENTERED_ALERT_USER = 17;
    private static final int INVALID_LINK_ENTERED_ALERT_USER = 18;
    private static final int INVALID_TITLE_ENTERED_ALERT_USER = 19;
    private static final int INVALID_TEXT_ENTERED_ALERT_USER = 20;
    private static final int INVALID_CC_LIST_ENTERED_ALERT_USER = 28;
    
    /**
     * REQUIRED_FIELDS_ALERT_USER targets the missing-fields list dialog. LIST_ITEMS is the bundle
     * key under which the array of missing labels is sent with the dialog and read back from its
     * result.
     */
    private static final int REQUIRED_FIELDS_ALERT_USER = 21;
    private static final String LIST_ITEMS = "com.selnenia.kace.k1mobile.fragments.servicedesk.TicketDetailFragment.AlertDialogListItems";
    /**
     * Bundle keys that go with custom-field editors. They let the field's key, label, value before
     * editing, required flag and multiline flag come back in the result, so a rejected entry can
     * reopen the same editor.
     */
    private static final String FIELD_ID_KEY = "com.selnenia.kace.k1mobile.fragments.servicedesk.TicketDetailFragment.FIELD_ID";
    private static final String FIELD_LABEL = "com.selnenia.kace.k1mobile.fragments.servicedesk.TicketDetailFragment.FIELD_LABEL";
    private static final String FIELD_VALUE = "com.selnenia.kace.k1mobile.fragments.servicedesk.TicketDetailFragment.FIELD_VALUE";
    private static final String FIELD_REQUIRED = "com.selnenia.kace.k1mobile.fragments.servicedesk.TicketDetailFragment.FIELD_REQUIRED";
    private static final String FIELD_MULTILINE = "com.selnenia.kace.k1mobile.fragments.servicedesk.TicketDetailFragment.FIELD_MULTILINE";
    
    /**
     * Pager positions of the lower tabs. getCount returns 1, 2 or 3, so the work tab at position 2
     * exists only when the count is 3. SINGLE_TAB_ONLY leaves just the comments tab.
     */
    private static final int TICKET_COMMENTS_TAB = 0;
    private static final int TICKET_HISTORY_TAB = 1;
    private static final int TICKET_WORK_TAB = 2;
    private static final int NUMBER_OF_COMMENT_TABS = 2;
    private static final int NUMBER_OF_COMMENT_TABS_WITH_WORK = 3;
    private static final int SINGLE_TAB_ONLY = 1;

    /**
     * Ids cached by setOwner, setSubmitter and setMachine for the required-field check. mOwner and
     * mSubmitter hold null when unset, while setMachine stores 0 instead. That check treats null
     * and 0 alike.
     */
    private Long mOwner;
    private Long mSubmitter;
    protected Long mMachine;
    
    /**
     * The long-press action modes that drawerOpenedSaveOptionsMenu can close and
     * drawerClosedRestoreOptionsMenu can reopen.
     */
    public static enum ActionModeType {
        MACHINE, OWNER, DUE_DATE, SUBMITTER;
    }
    
    /**
     * The action mode that was open when the drawer opened, or null if there was none.
     */
    private ActionModeType mActionModeRestoreEnum;

    /**
     * Changes defaults, tab count and required rules. It is set from outside through setNewTicket.
     */
    protected boolean mNewTicket = false;
    protected Enumerations mEnumerations;
    private PermissionsPolicy.Permissions mPermsInventory;
    private PermissionsPolicy.Permissions mPermsAsset;
    private PermissionsPolicy.Permissions mPermsTickets;
    /**
     * Not assigned in this class.
     */
    protected ViewCollectionPagerAdapter mPagerAdapter;
    /**
     * Scroll offset saved by the HidePickerView handler and applied again by the PickerViewHidden
     * handler.
     */
    private int mScrollRecover = 0;
    /**
     * Number of CC addresses last shown by setCC. A value of 0 makes a required CC list count as
     * missing.
     */
    private int mCcCount = 0;

    /**
     * Required custom-field views keyed by label, filled by processRequiredCustomFields while the
     * rows are created. The TreeMap keeps labels sorted, and when two fields share a label only
     * the later view stays. Fields needed only on close go in the first map, fields that are
     * always required go in the second.
     */
    private Map<String, ItemView> mRequiredOnCloseCustomFields = new TreeMap<>();
    private Map<String, ItemView> mAlwaysRequiredCustomFields = new TreeMap<>();
    /**
     * Open clear-value action mode per custom user field, keyed by field key and created lazily in
     * createCustomUserView. While a key is present, that row ignores clicks and long presses,
     * until onDestroyActionMode removes the key.
     */
    private Map<String, ActionMode> mCustomUserActionModes;
    
    /**
     * Whether the user counts as owner for the visibility and required rules. Only fill assigns
     * it, and only for admins. Otherwise it keeps its earlier value, which is false at first.
     */
    private boolean mIsOwner = false;
    public boolean getIsOwner() {
        return mIsOwner;
    }

    /**
     * The instance is retained, so fields such as mIsOwner, mCurrentTabSelection and the view maps
     * outlive configuration changes. Event-bus registration and the queue listener are therefore
     * set up once per instance, not once per view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        registerForEventBus();
        setupListeners();
    }

    /**
     * Listener for the ticket-queue request that fill starts. On success it finds the current
     * ticket's queue by id and shows its name, or an empty value when no queue matches. A failure
     * is only logged, and the not-found callback does nothing.
     */
    private OnNetUIListener<TicketQueue_Paged> mTicketQueuesOnResultListener;
    private void setupListeners() {
        mTicketQueuesOnResultListener = new OnNetUIListener<TicketQueue_Paged>(getActivity(), OnNetListener.Timeout.DETECT) {

            @Override
            protected void onNetUISuccess(TicketQueue_Paged result) {
                if (getEventListener() != null && getEventListener().getCurrentTicket() != null){
                    long queueId = getEventListener().getCurrentTicket().queueId;
                    String ticketQueue = "";
                    // Linear search by id. queue.id is compared with equals against the unboxed
                    // long, which is autoboxed for the call.
                    for (TicketQueue queue : result.result){
                        if (queue.id.equals(queueId)) {
                            ticketQueue = queue.name;
                            break;
                        }
                    }

                    setTicketQueue(ticketQueue);
                }
            }

            @Override
            protected void onNetUIFailure(Throwable e) {
                DebugLog.e(e);
            }

            @Override
            public void onNetUIRequestNotFound() {

            }
        };
    }

    /**
     * Fetches the whole queue list through the server session. fill calls this on every render, so
     * the queue name shows up only once the response arrives.
     */
    private void getTicketQueuesFromServer() {
        SpiceTask task = K1000.getSession().getTicketQueues(mTicketQueuesOnResultListener);
        getSpiceManager().execute(task, task.getSpiceKey(), 60000, mTicketQueuesOnResultListener);
    }

    /**
     * EventBus handler, found by the onEvent naming convention. It stores the current scroll
     * offset before a picker hides, so the PickerViewHidden handler can return to it.
     */
    public void onEvent(HidePickerView event) {
        mScrollRecover = mScroll.getScrollY();
    }
    
    /**
     * Restores the offset saved on HidePickerView. The scroll is posted to the main looper instead
     * of run at once, so it happens after the messages already queued there.
     */
    public void onEvent(PickerViewHidden event) {
        (new Handler()).post(new Runnable(){
            @Override
            public void run() {
                mScroll.scrollTo(0, mScrollRecover);
            }
        });
    }

    /**
     * Supplies the lower tabs. A new fragment is built for each position requested. The comments
     * and work tabs receive the ticket permissions before they are returned.
     */
    public class ViewCollectionPagerAdapter extends FragmentStatePagerAdapter {

        public ViewCollectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 and any position not named below give the comments tab.
         */
        @Override
        public Fragment getItem(int i) {
            Fragment fragment;
            switch (i) {
            case TICKET_HISTORY_TAB:
                fragment = new TicketHistoryFragment();
                break;

            // Only created when getCount allows three tabs.
            case TICKET_WORK_TAB:
                fragment = new TicketWorkFragment();
                ((TicketWorkFragment)fragment).setPermissions(mPermsTickets);
                break;

            default:
                // Ticket comments and default
                fragment = new TicketCommentsFragment();
                ((TicketCommentsFragment)fragment).setPermissions(mPermsTickets);
                break;
            }
            return fragment;
        }

        /**
         * Tab count by case: a REST API below 3 gives 2 tabs (comments and history), even for a
         * new ticket. On 3 or newer a new ticket gets only comments, an end user gets 2, and
         * anyone else gets 3, with the work tab included.
         */
        @Override
        public int getCount() {
            if (getRestApiVersion() < 3){
                return NUMBER_OF_COMMENT_TABS;
            }
            else if (mNewTicket) {
                return SINGLE_TAB_ONLY;
            } else if (getIsEndUser()) {
                return NUMBER_OF_COMMENT_TABS;
            } else {
                return NUMBER_OF_COMMENT_TABS_WITH_WORK;
            }
        }
        
        /**
         * Titles follow the same position mapping as getItem.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            int title;
            switch (position) {
            case TICKET_HISTORY_TAB:
                title = R.string.ticket_history;
                break;

            case TICKET_WORK_TAB:
                title = R.string.ticket_work;
                break;

            default:
                // Ticket comments and default
                title = R.string.ticket_comments;
                break;
            }
            return getString(title);
        }
    }
    
    /**
     * The inflated layout must contain every view bound with BindView below, because the handlers
     * and setters use those fields without null checks.
     */
    @Override
    protected abstract View onCreateDetailView(LayoutInflater inflater,
            ViewGroup parent, Bundle savedInstanceState);
    
    /**
     * Pager position at the last state save. MAX_VALUE means no save has happened yet. It is kept
     * in this field instead of the bundle, and the retained instance preserves it.
     */
    protected int mCurrentTabSelection = Integer.MAX_VALUE;
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // mViewPager is bound, so this runs only while a view exists.
        mCurrentTabSelection = mViewPager.getCurrentItem();
    }

    /**
     * Finishes any open owner, machine, due-date or submitter action mode and records which one it
     * was. Finishing triggers onDestroyActionMode, which nulls the mode field. If several are
     * open, the last one checked (submitter) is the one recorded. The asset and custom-user modes
     * are not touched here.
     */
    public void drawerOpenedSaveOptionsMenu(){
        if (mMachineItemActionMode != null){
            mActionModeRestoreEnum = ActionModeType.MACHINE;
            mMachineItemActionMode.finish();
        }

        if (mOwnerItemActionMode != null){
            mActionModeRestoreEnum = ActionModeType.OWNER;
            mOwnerItemActionMode.finish();
        }

        if (mDueDateItemActionMode != null){
            mActionModeRestoreEnum = ActionModeType.DUE_DATE;
            mDueDateItemActionMode.finish();
        }

        if (mSubmitterItemActionMode != null){
            mActionModeRestoreEnum = ActionModeType.SUBMITTER;
            mSubmitterItemActionMode.finish();
        }
    }

    /**
     * Reopens the recorded mode by simulating a long press. That press goes through the same
     * long-click handler and its guards, so a row that now shows its default value opens no mode.
     * The recorded type is not reset here.
     */
    public void drawerClosedRestoreOptionsMenu(){
        if (mActionModeRestoreEnum != null){
            switch (mActionModeRestoreEnum) {
                case MACHINE:
                    mMachineItem.performLongClick();
                    break;
                case OWNER:
                    mOwnerItem.performLongClick();
                    break;
                case DUE_DATE:
                    mDueDateItem.performLongClick();
                    break;
                case SUBMITTER:
                    mSubmitterItem.performLongClick();
                    break;
            }
        }
    }
    
    /**
     * Bound by ButterKnife from the subclass layout. Fields that are not bound stay null, so each
     * setter assumes its row exists.
     */
    @BindView(R.id.scroll) ScrollView mScroll;
    @BindView(R.id.ticketTitle) ValueItemView mTitleItem;
    @BindView(R.id.ticketSummary) ValueItemView mSummaryItem;
    @BindView(R.id.ticketViewPager) WrappingViewPager mViewPager;
    
    /**
     * Every row handler requests focus on the tapped view first and then acts. The title editor
     * opens only while a listener is attached.
     */
    @OnClick(R.id.ticketTitle)
    public void onClickTicketTitle(View view){
        view.requestFocus();
        if (getEventListener() != null) {
            editTitle();
        }
    }
    
    @OnClick(R.id.ticketSummary)
    public void onClickTicketSummary(View view){
        view.requestFocus();
        if (getEventListener() != null) {
            editSummary();
        }
    }
    
    @BindView(R.id.ticketImpact) ValueItemView mImpactItem;

    /**
     * pickImpact checks for the listener and the enumerations itself, so no check is needed here.
     */
    @OnClick(R.id.ticketImpact)
    public void onClickTicketImpact(View view) {
        view.requestFocus();
        pickImpact();
    }
    
    @BindView(R.id.ticketStatus) ValueItemView mStatusItem;

    @OnClick(R.id.ticketStatus)
    public void onClickTicketStatus(View view){
        view.requestFocus();
        pickStatus();
    }
    
    @BindView(R.id.ticketPriority) ValueItemView mPriorityItem;

    @OnClick(R.id.ticketPriority)
    public void onClickTicketPriority(View view){
        view.requestFocus();
        pickPriority();
    }
    
    /**
     * mOwnerItemActionMode is non-null while the clear-owner contextual bar is showing. Clicks on
     * the row are ignored during that time.
     */
    @BindView(R.id.ticketAssignedTo) ImageValueItemView mOwnerItem;
    private ActionMode mOwnerItemActionMode;

    /**
     * Opens the owner chooser unless the row is not clickable or the clear mode is open.
     */
    @OnClick(R.id.ticketAssignedTo)
    public void onClickTicketAssignedTo(View view){
        view.requestFocus();
        if (view.isClickable() && mOwnerItemActionMode == null){
            pickOwner(mOwner);
        }
    }
    
    /**
     * A long press offers one contextual action that clears the owner. It appears only when the
     * row shows a value (isSetToDefault false) and no mode is already open. The action finishes
     * the mode and then calls unpickOwner. Returning false leaves the long press unconsumed.
     */
    @OnLongClick(R.id.ticketAssignedTo)
    public boolean onLongClickTicketAssignedTo(View view){
        view.requestFocus();
        if (!mOwnerItem.isSetToDefault() && mOwnerItemActionMode == null) {
            mOwnerItemActionMode = getActivity().startActionMode(new ActionMode.Callback() {
                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Nulling the field here is what lets a later click or long press act again.
                    mOwnerItemActionMode = null;
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.context_ticket_detail_owner, menu);
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    mode.finish();
                    unpickOwner();
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // The menu is never changed after creation, so false reports that no update
                    // was made.
                    return false;
                }
            });
        }
        return false;
    }
    
    @BindView(R.id.ticketCategory) ValueItemView mCategoryItem;
    @BindView(R.id.ticketSubmitter) ImageValueItemView mSubmitterItem;
    private ActionMode mSubmitterItemActionMode;

    /**
     * A submitter can be picked when the enumerations allow any user as submitter, or when the
     * REST API is 5 or newer. mEnumerations must already be set.
     */
    @OnClick(R.id.ticketSubmitter)
    public void onClickTicketSubmitter(View view){
        view.requestFocus();
        if (view.isClickable() && mSubmitterItemActionMode == null && (mEnumerations.allowAllUsersAsSubmitters || getRestApiVersion() >= 5)){
            pickSubmitter(mSubmitter);
        }
    }

    /**
     * Same access rule as the click handler. The menu action finishes the mode and calls
     * unpickSubmitter.
     */
    @OnLongClick(R.id.ticketSubmitter)
    public boolean onLongClickTicketSubmitter(View view){
        view.requestFocus();
        if (!mSubmitterItem.isSetToDefault() && mSubmitterItemActionMode == null && (mEnumerations.allowAllUsersAsSubmitters || getRestApiVersion() >= 5)) {
            mSubmitterItemActionMode = getActivity().startActionMode(new ActionMode.Callback() {
                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    mSubmitterItemActionMode = null;
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.context_ticket_detail_submitter, menu);
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    mode.finish();
                    unpickSubmitter();
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }
            });
        }
        return false;
    }
    
    @BindView(R.id.ticketMachine) ImageValueItemView mMachineItem;
    private ActionMode mMachineItemActionMode;

    /**
     * Three early exits, in this order: the row is not clickable, the clear-machine mode is open,
     * or no listener is attached.
     */
    @OnClick(R.id.ticketMachine)
    public void onClickTicketMachine(View view){
        view.requestFocus();
        if(!view.isClickable()){
            return;
        }

        if(mMachineItemActionMode != null){
            return;
        }

        if (getEventListener() != null) {
            pickMachine(mMachine);
        }
    }

    /**
     * The same clear pattern as the owner row, ending in unpickMachine.
     */
    @OnLongClick(R.id.ticketMachine)
    public boolean onLongClickTicketMachine(View view){
        view.requestFocus();
        if (!mMachineItem.isSetToDefault() && mMachineItemActionMode == null) {
            mMachineItemActionMode = getActivity().startActionMode(new ActionMode.Callback() {
                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    mMachineItemActionMode = null;
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.context_ticket_detail_machine, menu);
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    mode.finish();
                    unpickMachine();
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }
            });
        }
        return false;
    }
    
    @BindView(R.id.ticketRelatedKBArticles) ItemView mRelatedArticlesItem;

    /**
     * Opens the tickets listed as related to this one.
     */
    @OnClick(R.id.ticketSeeAlso)
    public void onClickTicketSeeAlso(View view){
        view.requestFocus();
        if (getEventListener() != null) {
            visitSeeAlsoList();
        }
    }
    
    @BindView(R.id.ticketSeeAlso) CountValueItemView mSeeAlsoItem;

    /**
     * Opens the tickets that refer to this one.
     */
    @OnClick(R.id.ticketReferrers)
    public void onClickTicketReferrers(View view){
        view.requestFocus();
        if (getEventListener() != null) {
            visitReferrersList();
        }
    }

    @BindView(R.id.ticketReferrers) CountValueItemView mReferrersItem;
    @BindView(R.id.ticketAsset) ImageValueItemView mAssetItem;
    private ActionMode mAssetItemActionMode;
    @BindView(R.id.ticketDueDate) ValueItemView mDueDateItem;
    private ActionMode mDueDateItemActionMode;

    /**
     * Assets can be picked only with REST API 5 or newer; on older servers the tap does nothing.
     * The current asset id, or 0 when there is none, marks the selection in the chooser.
     */
    @OnClick(R.id.ticketAsset)
    public void onClickTicketAsset(View view){
        view.requestFocus();
        if (view.isClickable() && mAssetItemActionMode == null && getEventListener() != null) {
            Ticket currentTicket = getEventListener().getCurrentTicket();

            if (getRestApiVersion() >= 5) {
                pickAsset(currentTicket.asset != null ? currentTicket.asset.id : 0L);
            }
        }
    }

    /**
     * Clears the asset through unpickAsset. The mode field keeps the click handler from opening
     * the chooser meanwhile.
     */
    @OnLongClick(R.id.ticketAsset)
    public boolean onLongClickAsset(View view){
        view.requestFocus();
        if (!mAssetItem.isSetToDefault() && mAssetItemActionMode == null) {
            mAssetItemActionMode = getActivity().startActionMode(new ActionMode.Callback() {
                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    mAssetItemActionMode = null;
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.context_ticket_detail_asset, menu);
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    mode.finish();
                    unpickAsset();
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }
            });
        }
        return false;
    }

    @OnClick(R.id.ticketRelatedKBArticles)
    public void onClickTicketRelatedKBArticles(View view){
        view.requestFocus();
        if (getEventListener() != null) {
            visitRelatedKBTickets();
        }
    }
    
    @BindView(R.id.ticketQueue) ValueItemView mTicketQueue;
    @BindView(R.id.ticketCreated) ValueItemView mCreatedItem;
    @BindView(R.id.ticketModified) ValueItemView mModifiedItem;
    @BindView(R.id.ticketResolution) MultilineImageValueItemView mResolutionItem;
    @BindView(R.id.ticketCCList) ImageValueItemView mCCListItem;
    @BindView(R.id.ticketCustomFieldsGroup) LinearLayout mTicketCustomFieldsGroup;
    

    /**
     * Opens the due-date editor unless the clear mode is open.
     */
    @OnClick(R.id.ticketDueDate)
    public void onClickTicketDueDate(View view){
        view.requestFocus();
        if (view.isClickable() && getEventListener() != null && mDueDateItemActionMode == null){
           pickDueDate();
        }
    }

    /**
     * The clear-due-date mode depends on the displayed text rather than on the ticket. An SLA
     * duration shown in the row therefore also enables it.
     */
    @OnLongClick(R.id.ticketDueDate)
    public boolean onLongClickTicketDueDate(View view){
        view.requestFocus();
        if (mDueDateItem.getValue() != null && !mDueDateItem.getValue().isEmpty() && mDueDateItemActionMode == null) {
            mDueDateItemActionMode = getActivity().startActionMode(new ActionMode.Callback() {
                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    mDueDateItemActionMode = null;
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.context_ticket_detail_due_date, menu);
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    mode.finish();
                    unpickDueDate();
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }
            });
        }
        return false;
    }
    
    /**
     * Opens the resolution editor while a listener is attached.
     */
    @OnClick(R.id.ticketResolution)
    public void onClickTicketResolution(View view){
        view.requestFocus();
        if (getEventListener() != null) {
            editResolution();
        }
    }
    
    /**
     * Passing null makes editCCList start from the ticket's stored CC list.
     */
    @OnClick(R.id.ticketCCList)
    public void onClickTicketCCList(View view){
        view.requestFocus();
        editCCList(null);
    }

    /**
     * Moves the ticket to the status whose state is "closed" and then saves. If the ticket already
     * has that status, only the save runs. Setting mTicketSetToCloseStatus makes later
     * required-field checks include fields required on close, and their hints appear at once. A
     * listener must be attached and the enumerations must contain a closed status.
     */
    public void setTicketToClosedAndSave() {
        //Set status to closed
        Enumerations.Status status = mEnumerations.getStatusByState("closed");
        Ticket currentTicket = getEventListener().getCurrentTicket();
        if (currentTicket.status.id != status.id) {
            currentTicket = (Ticket) currentTicket.clone();
            currentTicket.status.id = status.id;
            getEventListener().doChange(currentTicket);
            setStatus(status.id, status.name);
            mTicketSetToCloseStatus = true;
            
            //toggle required fields in the UI
            displayHintForRequiredFieldsOnCloseTickets(true);
        }
        getEventListener().saveTicket();
    }
        
    /**
     * Opens a chooser for a send intent addressed to every CC entry. The subject is built from the
     * new-ticket format string, the configured ticket label and the ticket's title.
     */
    protected void sendEmailToCCList() {
        if (getEventListener() != null) {
            Ticket currentTicket = getEventListener().getCurrentTicket();
            
            // EXTRA_EMAIL takes a String array, so the list is copied into one of exactly its
            // size.
            String[] addresses = Arrays.copyOf(currentTicket.ccList.toArray(), currentTicket.ccList.size(), String[].class);
        
            String subject = String.format(getString(R.string.new_ticket), K1MobileApplication.getQueuesSettings().getTicketLabel()) + ": " + currentTicket.name;
            
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("plain/text");
            i.putExtra(android.content.Intent.EXTRA_EMAIL, addresses);
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
    
            startActivity(Intent.createChooser(i, getString(R.string.send_message)));
        }
    }
    
    /**
     * showOwnerInfo passes false and showSubmitterInfo passes true to the same info-screen
     * factory, with the whole current ticket.
     */
    protected void showOwnerInfo() {
        if (getEventListener() != null) {
            Ticket currentTicket = getEventListener().getCurrentTicket();
            
            startActivity(TicketSubmitterInfoActivity.Create(getActivity(), currentTicket, false));
        }
    }
    
    protected void showSubmitterInfo() {
        if (getEventListener() != null) {
            Ticket currentTicket = getEventListener().getCurrentTicket();
            
            startActivity(TicketSubmitterInfoActivity.Create(getActivity(), currentTicket, true));
        }
    }
    
    /**
     * Shows a single-choice dialog of every impact, with the current impact id preselected (0 when
     * there is none). The choice comes back in onActivityResult under PICK_IMPACT.
     */
    protected void pickImpact() {
        if (getEventListener() != null && mEnumerations != null) {
            Ticket currentTicket = getEventListener().getCurrentTicket();
            ChoiceDialogFragment newFragment = ChoiceDialogFragment.newInstance(
                    getString(R.string.ticket_choose_impact),
                    ChoiceDialogFragment.entitiesToStrings(mEnumerations.impact),
                    currentTicket.impact != null ? currentTicket.impact.id : 0,
                    null
            );
            newFragment.setTargetFragment(TicketDetailFragment.this, PICK_IMPACT);
            newFragment.show(getActivity().getFragmentManager(), DIALOG_CHOICE);
        }
    }
    
    /**
     * Same pattern for status. The answer arrives under PICK_STATUS, where a closed state also
     * switches the close-only required hints.
     */
    protected void pickStatus() {
        if (getEventListener() != null && mEnumerations != null) {
            Ticket currentTicket = getEventListener().getCurrentTicket();
            ChoiceDialogFragment newFragment = ChoiceDialogFragment.newInstance(
                    getString(R.string.ticket_choose_status),
                    ChoiceDialogFragment.entitiesToStrings(mEnumerations.status),
                    currentTicket.status != null ? currentTicket.status.id : 0,
                    null
            );
            newFragment.setTargetFragment(this, PICK_STATUS);
            newFragment.show(getActivity().getFragmentManager(), DIALOG_CHOICE);
        }
    }
    
    /**
     * Same pattern for priority. The answer arrives under PICK_PRIORITY, which can also refresh
     * the SLA-based due-date text.
     */
    public void pickPriority() {
        if (getEventListener() != null && mEnumerations != null) {
            Ticket currentTicket = getEventListener().getCurrentTicket();
            ChoiceDialogFragment newFragment = ChoiceDialogFragment.newInstance(
                    getString(R.string.ticket_choose_priority),
                    ChoiceDialogFragment.entitiesToStrings(mEnumerations.priority),
                    currentTicket.priority != null ? currentTicket.priority.id : 0,
                    null
            );
            newFragment.setTargetFragment(this, PICK_PRIORITY);
            newFragment.show(getActivity().getFragmentManager(), DIALOG_CHOICE);
        }
    }
    
    /**
     * The value handed to the editor is the displayed text, which may be an SLA duration instead
     * of a date. A null display is passed as empty.
     */
    public void pickDueDate() {
        // Due date editing:  date for choices before version 3.x, date and time for 3.x+
        String title = K1MobileApplication.getAppContext().getString(R.string.ticket_due_date);

        String currentValue;
        if(mDueDateItem.getValue() == null) {
            currentValue = "";
        } else {
            currentValue = mDueDateItem.getValue();
        }

        // On API 3 and newer the timestamp dialog is flagged as a due-date editor through an
        // argument key and answers under REQUEST_EDIT_DUE_DATE_TIME. Older servers use the plain
        // date dialog and REQUEST_EDIT_DUE_DATE.
        if (getRestApiVersion() >= 3) {
            Bundle args = new Bundle();
            args.putBoolean("com.selnenia.kace.k1mobile.ui.TimestampEditDialogFragment.isDueDate", true);

            TimestampEditDialogFragment newFragment = TimestampEditDialogFragment.newInstance(title, currentValue, args);
            newFragment.setTargetFragment(this, REQUEST_EDIT_DUE_DATE_TIME);
            newFragment.show(getActivity().getFragmentManager(), DIALOG_EDIT_DATE);
        } else {
            DateEditDialogFragment newFragment = DateEditDialogFragment.newInstance(title, currentValue, false, null);
            newFragment.setTargetFragment(this, REQUEST_EDIT_DUE_DATE);
            newFragment.show(getActivity().getFragmentManager(), DIALOG_EDIT_DATE);

        }
    }

    /**
     * DatePicker months count from 0, hence the +1. Fields are zero-padded as year-month-day, so
     * month index 0 and day 5 end in "-01-05". Locale.US keeps the digits ASCII whatever the
     * device locale is.
     */
    protected String getDateInStringFormat(DatePicker newValue) {
        return String.format(Locale.US, "%04d-%02d-%02d", newValue.getYear(),
                (newValue.getMonth() + 1), newValue.getDayOfMonth());
    }

    /**
     * Clears the due date on a clone only when one is set. setDueDate("") may still show an SLA
     * duration or SLA-list value, because that method derives its own text when the due date is
     * not manual.
     */
    public void unpickDueDate() {
        if (getEventListener() != null) {
            Ticket currentTicket = getEventListener().getCurrentTicket();
            if (currentTicket.dueDate != null) {
                currentTicket = (Ticket) currentTicket.clone();
                currentTicket.dueDate = null;
                getEventListener().doChange(currentTicket);
                setDueDate("");
            }
        }
    }
    
    /**
     * Starts the machine chooser with the selected id. The answer comes back as ChosenMachineId
     * and ChosenMachineObject under SELECT_MACHINE.
     */
    public void pickMachine(final Long machine) {
        Ticket currentTicket = getEventListener().getCurrentTicket();
        // The submitter's name and id filter the machine list; a ticket without one offers no filter.
        String assignedUser = currentTicket.submitter == null ? "" : ((User)currentTicket.submitter).name;
        Long assignedUserId = currentTicket.submitter == null ? 0L : currentTicket.submitter.id;

        Intent intent = new Intent(getActivity(), TicketMachineChoiceActivity.class);

        intent.putExtra("FilterAssignedUser", assignedUser);
        intent.putExtra("FilterAssignedUserID", assignedUserId);
        intent.putExtra("SelectedMachineID", machine);

        startActivityForResult(intent, SELECT_MACHINE);
    }
    
    /**
     * Clears only when a machine is set, so repeated clears do not call doChange. setMachine(null)
     * caches 0 and empties the row.
     */
    public void unpickMachine() {
        if (getEventListener() != null) {
            Ticket currentTicket = getEventListener().getCurrentTicket();
            if (currentTicket.machine != null) {
                currentTicket = (Ticket) currentTicket.clone();
                currentTicket.machine = null;
                getEventListener().doChange(currentTicket);
                setMachine(null);
            }
        }
    }
    
    /**
     * The owner argument is not forwarded. The chooser is scoped to the ticket's queue and the
     * owner user type, and answers under SELECT_TICKET_OWNER.
     */
    public void pickOwner(final Long owner) {
        if (getEventListener() != null) {
            Ticket currentTicket = getEventListener().getCurrentTicket();
            Intent intent = TicketChooseUsersActivity.CreateIntent(getActivity(), getString(R.string.title_owner_choice), currentTicket.queueId, TicketChooseUsersActivity.UserType.TICKET_OWNER);
            startActivityForResult(intent, SELECT_TICKET_OWNER);
        }
    }
    
    public void unpickOwner() {
        if (getEventListener() != null) {
            Ticket currentTicket = getEventListener().getCurrentTicket();
            if (currentTicket.owner != null) {
                currentTicket = (Ticket) currentTicket.clone();
                currentTicket.owner = null;
                getEventListener().doChange(currentTicket);
                setOwner(null);
            }
        }
    }
    
    /**
     * Same chooser scoped to the queue with the submitter user type. It answers under
     * SELECT_TICKET_SUBMITTER.
     */
    public void pickSubmitter(final Long submitter) {
        if (getEventListener() != null) {
            Ticket currentTicket = getEventListener().getCurrentTicket();
            Intent intent = TicketChooseUsersActivity.CreateIntent(getActivity(), getString(R.string.title_submitter_choice), currentTicket.queueId, TicketChooseUsersActivity.UserType.TICKET_SUBMITTER);
            startActivityForResult(intent, SELECT_TICKET_SUBMITTER);
        }
    }
    
    public void unpickSubmitter() {
        if (getEventListener() != null) {
            Ticket currentTicket = getEventListener().getCurrentTicket();
            if (currentTicket.submitter != null) {
                currentTicket = (Ticket) currentTicket.clone();
                currentTicket.submitter = null;
                getEventListener().doChange(currentTicket);
                setSubmitter(null, null);
            }
        }
    }
    
    /**
     * asset is unboxed by putLong, so it must be non-null; the click handler passes 0 when there
     * is none. The answer arrives under SELECT_TICKET_ASSET.
     */
    public void pickAsset(Long asset) {
        if (getEventListener() != null) {
            Ticket currentTicket = getEventListener().getCurrentTicket();

            Bundle bundle = new Bundle();

            // The submitter filters the assets as well, when there is one.
            bundle.putLong("SelectedAssetID", asset);
            bundle.putString("FilterAssignedUser", currentTicket.submitter == null ? "" : ((User)currentTicket.submitter).name);
            bundle.putLong("FilterAssignedUserID", currentTicket.submitter == null ? 0L : currentTicket.submitter.id);

            Intent i = AssetChooseAssetActivity.CreateIntent(getActivity(), getString(R.string.title_asset_choice), bundle);
            startActivityForResult(i, SELECT_TICKET_ASSET);
        }
    }
    
    /**
     * Clears the asset on a clone only when one is set, then empties the row through
     * setAsset(null).
     */
    public void unpickAsset() {
        if (getEventListener() != null) {
            Ticket currentTicket = getEventListener().getCurrentTicket();

            if (currentTicket.asset != null) {
                currentTicket = (Ticket) currentTicket.clone();
                currentTicket.asset = null;
                getEventListener().doChange(currentTicket);
                setAsset(null);
            }
        }
    }

    /**
     * Rejects titles that are only whitespace; a single space is one such case. The
     * REQUEST_EDIT_TITLE case uses it before applying a new title.
     */
    public boolean isTitleValid(String newValue){
        return !(newValue.contentEquals(" ") || Utilities.isAllWhitespace(newValue));
    }
    
    /**
     * Single-line editor seeded with the displayed title. It answers under REQUEST_EDIT_TITLE.
     */
    public void editTitle(){
        FragmentManager fm = getActivity().getFragmentManager();
        
        TextEditDialogFragment dialog = TextEditDialogFragment.newSingleLineInstance(TicketDetailFragment.this, REQUEST_EDIT_TITLE, getString(R.string.ticket_edit_title), mTitleItem.getValue(), null);
        dialog.show(fm, DIALOG_EDIT_TEXT);
    }
    
    /**
     * Single-line editor for the summary. Its answer is applied without validation.
     */
    public void editSummary(){
        FragmentManager fm = getActivity().getFragmentManager();

        TextEditDialogFragment dialog = TextEditDialogFragment.newSingleLineInstance(TicketDetailFragment.this, REQUEST_EDIT_SUMMARY, getString(R.string.ticket_edit_summary), mSummaryItem.getValue(), null);
        dialog.show(fm, DIALOG_EDIT_TEXT);
    }
    
    /**
     * Multi-line editor for the resolution, answered under REQUEST_EDIT_RESOLUTION.
     */
    public void editResolution(){
        FragmentManager fm = getActivity().getFragmentManager();
        
        TextEditDialogFragment dialog = TextEditDialogFragment.newMultiLineInstance(TicketDetailFragment.this, REQUEST_EDIT_RESOLUTION, getString(R.string.ticket_edit_resolution), mResolutionItem.getValue(), null);
        dialog.show(fm, DIALOG_EDIT_TEXT);
    }

    /**
     * The email editor is seeded either with the ticket's CC addresses joined by ", " or with
     * given text. The REQUEST_EDIT_CC_LIST case passes text when the dialog returns result code 3.
     */
    public void editCCList(String text) {
        FragmentManager fm = getActivity().getFragmentManager();

        String ccList;
        if(text == null) {
            ccList = Utilities.createCharacterDelimitedStringFromList(getEventListener().getCurrentTicket().ccList, ", ");
        } else {
            ccList = text;
        }

        TextEditDialogFragment dialog = TextEditDialogFragment.newEmailInstance(TicketDetailFragment.this, REQUEST_EDIT_CC_LIST, getString(R.string.ticket_edit_cc_list), ccList, true, null);
        dialog.show(fm, DIALOG_EDIT_TEXT);
    }
    
    /**
     * Opens the machine screen with the id and name encoded by the shared entity-activity helper.
     */
    public void visitMachine(Long id, String name){
        Intent intent = new Intent(getActivity(), MachineActivity.class);

        AbstractEntityActivity.encodeArguments(intent,
                id, name
        );
        
        startActivity(intent);
    }
    
    /**
     * A single referrer opens that ticket directly. Any other count, zero included, opens a list
     * of the referrer ids, shown as master-detail on tablets.
     */
    public void visitReferrersList(){
        if (getEventListener() != null) {
            Ticket currentTicket = getEventListener().getCurrentTicket();
            
            if (currentTicket.referrers.size() == 1){
                ExistingTicketActivity.startActivity(getActivity(), currentTicket.referrers.get(0).id, "");
            }
            else{
                long[] ticketIds = new long[currentTicket.referrers.size()];

                for (int i = 0; i < currentTicket.referrers.size(); i++) {
                    ticketIds[i] = currentTicket.referrers.get(i).id;
                }

                String ticketTitle;
                ticketTitle = getString(R.string.referrers_tickets_title);

                if (VersionDependent.deviceIsTablet(getActivity())) {
                    RelatedTicketsMasterDetailActivity.startActivity(getActivity(), ticketIds, ticketTitle);
                } else {
                    RelatedTicketsActivity.startActivity(getActivity(), ticketIds, ticketTitle);
                }
            }
        }
    }

    /**
     * Same routing as visitReferrersList, for the related "see also" tickets.
     */
    public void visitSeeAlsoList(){
        if (getEventListener() != null) {
            Ticket currentTicket = getEventListener().getCurrentTicket();

            if (currentTicket.relatedTickets.size() == 1){
                ExistingTicketActivity.startActivity(getActivity(), currentTicket.relatedTickets.get(0).id, "");
            } else {
                long[] ticketIds = new long[currentTicket.relatedTickets.size()];

                for (int i = 0; i < currentTicket.relatedTickets.size(); i++) {
                    ticketIds[i] = currentTicket.relatedTickets.get(i).id;
                }

                String ticketTitle;
                ticketTitle = getString(R.string.see_also_tickets_title);

                if (VersionDependent.deviceIsTablet(getActivity())) {
                    RelatedTicketsMasterDetailActivity.startActivity(getActivity(), ticketIds, ticketTitle);
                } else {
                    RelatedTicketsActivity.startActivity(getActivity(), ticketIds, ticketTitle);
                }
            }
        }
    }

    /**
     * The ticket must have an asset. REST API 5 or newer opens the asset screen; older servers get
     * the ticket asset-info screen, with id and name passed as extras.
     */
    public void visitAsset(){
        if (getEventListener() != null) {
            Ticket currentTicket = getEventListener().getCurrentTicket();

            if (getRestApiVersion() >= 5){
                AssetActivity.startActivity(getActivity()
                        , currentTicket.asset.id
                        , ((AssetSummary)currentTicket.asset).name
                );
            } else {
                Intent launchIntent = new Intent(getActivity(), TicketAssetInfoActivity.class);
                launchIntent.putExtra("com.selnenia.kace.k1mobile.activities.servicedesk.TicketAssetInfoActivity.ASSET_ID", currentTicket.asset.id);
                launchIntent.putExtra("com.selnenia.kace.k1mobile.activities.servicedesk.TicketAssetInfoActivity.ASSET_NAME", ((AssetSummary) currentTicket.asset).name);
                startActivity(launchIntent);
            }
        }
    }
    
    /**
     * Searches knowledge-base articles by the ticket title and passes the ticket id along. An
     * article picked there returns under SELECT_ARTICLE_FOR_COMMENT and is forwarded to the
     * comments tab as an event.
     */
    public void visitRelatedKBTickets(){
        if (getEventListener() != null) {
            Ticket currentTicket = getEventListener().getCurrentTicket();
            
            Intent intent;

            if (VersionDependent.deviceIsTablet(getActivity())) {
                intent = new Intent(getActivity(), RelatedKnowledgeBaseArticlesMasterDetailActivity.class);
            } else {
                intent = new Intent(getActivity(), RelatedKnowledgeBaseArticlesActivity.class);
            }
            
            intent.putExtra("KBArticleSearchString", currentTicket.name);
            intent.putExtra("OriginatingTicket", currentTicket.id);
            
            startActivityForResult(intent, SELECT_ARTICLE_FOR_COMMENT);
        }
    }
    
    /**
     * "1" means checked and any other value unchecked. Only a real change reaches doChange.
     * Checking resets the label colour, but unchecking leaves it alone, so a red required label
     * stays red until the box is checked again.
     */
    public void editCustomCheckboxField(String key, String value, ItemView item){
        if (getEventListener() != null) {
            Ticket currentTicket = getEventListener().getCurrentTicket();
            
            boolean oldValue = currentTicket.getCustomBool(key);
            boolean newValue = value.equals("1") ? true : false;
            if (oldValue != newValue){
                currentTicket = (Ticket) currentTicket.clone();
                currentTicket.setCustomBool(key, newValue);
                getEventListener().doChange(currentTicket);
                if (newValue) {
                    resetRequiredLabel(item);
                }
            }
        }
    }

    /**
     * The bundle carries key, label, value before editing and required flag. The URL dialog
     * returns them, so the result case can validate the entry and, on rejection, reopen this
     * editor with the same data.
     */
    public void editCustomLinkField(String key, String label, String currentValue, boolean fieldRequired){
        String title = K1MobileApplication.getAppContext().getString(R.string.edit) + " " + label;
        
        Bundle bundle = new Bundle();
        bundle.putString(FIELD_ID_KEY, key);
        bundle.putString(FIELD_LABEL, label);
        bundle.putString(FIELD_VALUE, currentValue);
        bundle.putBoolean(FIELD_REQUIRED, fieldRequired);
        

        FragmentManager fm = getActivity().getFragmentManager();
        TextEditDialogFragment dialog = TextEditDialogFragment.newUrlInstance(TicketDetailFragment.this, REQUEST_EDIT_CUSTOM_LINK, title, currentValue, false, bundle);
        dialog.show(fm, DIALOG_EDIT_TEXT);
    }

    /**
     * Like the link editor, but also records the multiline flag, so a reopened editor keeps its
     * layout.
     */
    public void editCustomTextField(String key, String label, String currentValue, boolean isMultiLine, boolean fieldRequired){
        String title = K1MobileApplication.getAppContext().getString(R.string.edit) + " " + label;
        
        Bundle bundle = new Bundle();
        bundle.putString(FIELD_ID_KEY, key);
        bundle.putString(FIELD_LABEL, label);
        bundle.putString(FIELD_VALUE, currentValue);
        bundle.putBoolean(FIELD_REQUIRED, fieldRequired);
        bundle.putBoolean(FIELD_MULTILINE, isMultiLine);
        

        FragmentManager fm = getActivity().getFragmentManager();
        TextEditDialogFragment dialog = TextEditDialogFragment.newInstance(TicketDetailFragment.this, REQUEST_EDIT_CUSTOM_TEXT, title, currentValue, isMultiLine, bundle);
        dialog.show(fm, DIALOG_EDIT_TEXT);
    }

    /**
     * Only the key goes in the bundle. The REQUEST_EDIT_CUSTOM_DATE case reads it back to find
     * both the ticket field and its row.
     */
    public void editCustomDateField(String key, String label, String currentValue){
        String title = K1MobileApplication.getAppContext().getString(R.string.edit) + " " + label;

        Bundle bundle = new Bundle();
        bundle.putString(FIELD_ID_KEY, key);

        DateEditDialogFragment newFragment = DateEditDialogFragment.newInstance(title, currentValue, false, bundle);
        newFragment.setTargetFragment(TicketDetailFragment.this, REQUEST_EDIT_CUSTOM_DATE);
        newFragment.show(getActivity().getFragmentManager(), DIALOG_EDIT_DATE);
    }

    /**
     * Same as the date editor, answered under REQUEST_EDIT_CUSTOM_TIMESTAMP.
     */
    public void editCustomTimeStampField(String key, String label, String currentValue){
        String title = K1MobileApplication.getAppContext().getString(R.string.edit) + " " + label;

        Bundle bundle = new Bundle();
        bundle.putString(FIELD_ID_KEY, key);

        TimestampEditDialogFragment newFragment = TimestampEditDialogFragment.newInstance(title, currentValue, bundle);
        newFragment.setTargetFragment(TicketDetailFragment.this, REQUEST_EDIT_CUSTOM_TIMESTAMP);
        newFragment.show(getActivity().getFragmentManager(), DIALOG_EDIT_TIMESTAMP);
    }

    /**
     * Starts the user chooser with the field id, label and displayed value as extras. The
     * SELECT_USER_FOR_CUSTOM_FIELD case reads fieldId back from the result intent.
     */
    public void editCustomUserField(String fieldKey, String fieldName, String value){
        String title = K1MobileApplication.getAppContext().getString(R.string.edit) + " " + fieldName;

        Intent intent = TicketChooseUsersActivity.CreateIntent(getActivity(), title);
        intent.putExtra("fieldId", fieldKey);
        intent.putExtra("fieldLabel", fieldName);
        intent.putExtra("fieldValue", value);
        startActivityForResult(intent, SELECT_USER_FOR_CUSTOM_FIELD);
    }

    /**
     * Resets a custom user field to unassigned, stored as the text "0".
     */
    public void unpickCustomUserField(String customUserKey) {
        if (getEventListener() != null) {
            String customUserId = Long.toString(0);
            Ticket currentTicket = getEventListener().getCurrentTicket();
            // The stored value is compared as the string "0", which is the unassigned id. A field
            // without a stored value counts as changed.
            if (!Objects.equals(currentTicket.customFields.get(customUserKey), customUserId)) {
                currentTicket = (Ticket) currentTicket.clone();
                currentTicket.customFields.put(customUserKey, customUserId);
                getEventListener().doChange(currentTicket);
                // The row shows the unassigned text. Id 0 leaves the label colour as it was, so a
                // required field stays flagged.
                setCustomUser(customUserKey, 0L, getString(R.string.unassigned_custom_user));
            }
        }
    }
    
    /**
     * Opens a selection dialog for a custom select field; the answer arrives under the single- or
     * multi-selection request code.
     */
    public void editCustomSelectionField(String fieldKey, String fieldName, String value, String allowedValues, boolean singleSelect){
        String title = K1MobileApplication.getAppContext().getString(R.string.edit) + " " + fieldName;
        
        Bundle bundle = new Bundle();
        bundle.putString(FIELD_ID_KEY, fieldKey);

        if (singleSelect) {
            // Allowed values come as one comma-separated string. The regex also strips spaces
            // around commas, so "a , b,c" yields a, b and c.
            SelectDialogFragment newFragment = SelectDialogFragment.newInstance(title, value, Utilities.createArrayList(allowedValues, "\\s*,\\s*"), bundle);
            newFragment.setTargetFragment(TicketDetailFragment.this, REQUEST_EDIT_CUSTOM_SINGLE_SELECTION);
            newFragment.show(getActivity().getFragmentManager(), DIALOG_EDIT_SELECTION);
        } else {
            // Multi-select expects the value as a JSON array string. A parse failure is only
            // logged, and no dialog opens.
            List<String> customFieldNames;
            try {
                customFieldNames = Utilities.toList(new JSONArray(value));
                SelectDialogFragment newFragment = SelectDialogFragment.newInstance(title,customFieldNames ,
                        Utilities.createArrayList(allowedValues, "\\s*,\\s*"), singleSelect, bundle);
                newFragment.setTargetFragment(TicketDetailFragment.this, REQUEST_EDIT_CUSTOM_MULTIPLE_SELECTION);
                newFragment.show(getActivity().getFragmentManager(), DIALOG_EDIT_SELECTION);
            } catch (JSONException e) {
                DebugLog.e("error converting to json" , e);
            }
        }
    }

    /**
     * The number dialog also gets the required flag. Its answer arrives under
     * REQUEST_EDIT_CUSTOM_NUMBER, and result code 10000 leads to an alert whose dismissal reopens
     * this editor from the same bundle.
     */
    public void editCustomIntField(String key, String label, String currentValue, boolean fieldRequired){
        String title = K1MobileApplication.getAppContext().getString(R.string.edit) + " " + label;

        Bundle bundle = new Bundle();
        bundle.putString(FIELD_ID_KEY, key);
        bundle.putString(FIELD_LABEL, label);
        bundle.putString(FIELD_VALUE, currentValue);
        bundle.putBoolean(FIELD_REQUIRED, fieldRequired);

        NumberEditDialogFragment newFragment = NumberEditDialogFragment.newInstance(
                title,
                currentValue,
                fieldRequired,
                bundle
        );
        newFragment.setTargetFragment(TicketDetailFragment.this, REQUEST_EDIT_CUSTOM_NUMBER);
        newFragment.show(getActivity().getFragmentManager(), DIALOG_EDIT_NUMBER);
    }
    
    /**
     * Single dispatcher for every chooser activity and target-fragment dialog. Editing cases share
     * one order: compare the returned value with the current ticket, and only on a difference
     * clone it, pass the clone to doChange, then update the view. The listener's ticket is not
     * modified in place here. Nothing happens when no listener is attached.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);
        Ticket newTicket;
        if (getEventListener() != null) {

            Ticket currentTicket = getEventListener().getCurrentTicket();
            switch (requestCode) {
            
            // An unset owner counts as id 0, so choosing id 0 when there is no owner is not a
            // change.
            case SELECT_TICKET_OWNER:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    long newOwnerId = TicketChooseUsersActivity.GetUserId(returnIntent);
                    long existingOwnerId = (currentTicket != null && currentTicket.owner != null) ? currentTicket.owner.id : 0;
                    if (existingOwnerId != newOwnerId){
                        newTicket = (Ticket) currentTicket.clone();
                        newTicket.owner = TicketChooseUsersActivity.getUserObject(returnIntent);
                        getEventListener().doChange(newTicket);
                        setOwner(newTicket.owner);
                    }
                }
                break;
                
            // getLongExtra falls back to 0 when the extra is absent. With no machine,
            // existingMachineId is null and equals(null) is false, so any choice then counts as a
            // change, 0 included.
            case SELECT_MACHINE:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    Long newMachineId = returnIntent.getLongExtra("ChosenMachineId", 0);
                    Long existingMachineId = currentTicket.machine != null ? currentTicket.machine.id : null;

                    if (!newMachineId.equals(existingMachineId)) {
                        MachineSummary newMachine = (MachineSummary) returnIntent.getSerializableExtra("ChosenMachineObject");
                        newTicket = (Ticket) currentTicket.clone();
                        newTicket.machine = newMachine;
                        getEventListener().doChange(newTicket);
                        setMachine(newTicket.machine);
                    }
                }
                break;
                
            // Switches to the comments tab if needed and adds a newline to the article note.
            case SELECT_ARTICLE_FOR_COMMENT:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    if (mViewPager.getCurrentItem() != TICKET_COMMENTS_TAB) {
                        mViewPager.setCurrentItem(TICKET_COMMENTS_TAB);
                    }

                    final SelectArticleForComment msg = new SelectArticleForComment(returnIntent.getStringExtra("ChosenArticleNote") + "\n");

                    // The event is posted 50 ms later rather than at once, which gives the tab
                    // switch time to take effect before the comments tab receives the note.
                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            EventBus.getDefault().post(msg);
                        }
                    }, 50);
                }
                break;
                
            // Same comparison as for the owner. The view shows the new submitter's full name and
            // caches the id.
            case SELECT_TICKET_SUBMITTER:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    long newSubmitterId = TicketChooseUsersActivity.GetUserId(returnIntent);
                    long existingSubmitterId = (currentTicket.submitter != null) ? currentTicket.submitter.id : 0;
                    if (existingSubmitterId != newSubmitterId) {
                        newTicket = (Ticket) currentTicket.clone();
                        newTicket.submitter = TicketChooseUsersActivity.getUserObject(returnIntent);
                        getEventListener().doChange(newTicket);
                        setSubmitter(newTicket.submitter.id, newTicket.submitter.fullName);
                    }
                }
                break;

            // Compares ids, using the ticket's stored custom user (0 when there is none). The row
            // shows the full name, or the user name when the full name is empty.
            case SELECT_USER_FOR_CUSTOM_FIELD:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    String customUserKey = returnIntent.getStringExtra("fieldId");
                    long newCustomUserId = TicketChooseUsersActivity.GetUserId(returnIntent);
                    String userName = TicketChooseUsersActivity.GetUserName(returnIntent);
                    String userFullName = TicketChooseUsersActivity.GetUserFullName(returnIntent);
                    User newCustomUser = TicketChooseUsersActivity.getUserObject(returnIntent);
                    User existingCustomUser = currentTicket.getCustomUser(customUserKey);
                    long existingCustomUserId = existingCustomUser != null ? existingCustomUser.id : 0;
                    if (existingCustomUserId != newCustomUserId){
                        newTicket = (Ticket) currentTicket.clone();
                        newTicket.setCustomUser(customUserKey, newCustomUser);
                        getEventListener().doChange(newTicket);
                        setCustomUser(customUserKey, newCustomUserId, !TextUtils.isEmpty(userFullName) ? userFullName : userName);
                    }
                }
                break;

            // Objects.equals treats two nulls as equal and a missing stored value as different
            // from any non-null date. The label colour is reset only for a non-empty value.
            case REQUEST_EDIT_CUSTOM_DATE:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    String newValue = returnIntent.getStringExtra("com.selnenia.kace.k1mobile.ui.DateEditDialogFragment.userInputDateString");
                    String key = returnIntent.getStringExtra(FIELD_ID_KEY);
                    if (!Objects.equals(currentTicket.customFields.get(key), newValue)){
                        newTicket = (Ticket) currentTicket.clone();
                        newTicket.customFields.put(key, newValue);
                        getEventListener().doChange(newTicket);
                        if (mCustomViews.containsKey(key)) {
                            ValueItemView textView = (ValueItemView)mCustomViews.get(key);
                            textView.setValue(newValue);
                            if (newValue != null && !newValue.isEmpty()) {
                                resetRequiredLabel(textView);
                            }
                        }
                    }
                }
                break;

            // Result of the date-only editor used before REST API 3. The stored value is the
            // editor's date string; the row shows it formatted for the device.
            case REQUEST_EDIT_DUE_DATE:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    String newValue = returnIntent.getStringExtra("com.selnenia.kace.k1mobile.ui.DateEditDialogFragment.userInputDateString");
                    // A ticket without a due date counts as changed by any picked date.
                    if (!TextUtils.equals(currentTicket.dueDate, newValue)) {
                        newTicket = (Ticket) currentTicket.clone();
                        newTicket.dueDate = newValue;
                        getEventListener().doChange(newTicket);
                        //set due date if date-only editing
                        setDueDate(DateUtilities.getDeviceFormattedDate(newValue, false));
                    }
                }
                break;

            // Same comparison and row update as the custom date case, reading the timestamp
            // editor's key.
            case REQUEST_EDIT_CUSTOM_TIMESTAMP:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    String newValue = returnIntent.getStringExtra("com.selnenia.kace.k1mobile.ui.TimestampEditDialogFragment.userInputDate");
                    String key = returnIntent.getStringExtra(FIELD_ID_KEY);
                    if (!Objects.equals(currentTicket.customFields.get(key), newValue)){
                        newTicket = (Ticket) currentTicket.clone();
                        newTicket.customFields.put(key, newValue);
                        getEventListener().doChange(newTicket);
                        if (mCustomViews.containsKey(key)) {
                            ValueItemView textView = (ValueItemView)mCustomViews.get(key);
                            textView.setValue(newValue);
                            if (newValue != null && !newValue.isEmpty()) {
                                resetRequiredLabel(textView);
                            }
                        }
                    }
                }
                break;
            // Three outcomes. A non-empty timestamp that differs becomes the due date and is shown
            // with date and time. An empty timestamp, or any result other than OK, turns off a
            // manual due date, and setDueDate(null) then derives the display, for example SLA
            // text.
            case REQUEST_EDIT_DUE_DATE_TIME:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    String newValue = returnIntent.getStringExtra("com.selnenia.kace.k1mobile.ui.TimestampEditDialogFragment.userInputDate");
                    
                    if (!newValue.isEmpty()){ 
                        // Note: empty indicates GO BACK TO USING SYSTEM-COMPUTED DUE DATE
                        if (!TextUtils.equals(currentTicket.dueDate, newValue)) {
                            newTicket = (Ticket) currentTicket.clone();
                            newTicket.dueDate = newValue;
                            getEventListener().doChange(newTicket);
                            newTicket.isManualDueDate = true;
                            //set due date if date-and-time editing
                            setDueDate(DateUtilities.getDeviceFormattedDate(newValue, true));
                        }
                    } else {
                        // GO BACK TO USING SYSTEM-COMPUTED DUE DATE
                        if (currentTicket.isManualDueDate != null && currentTicket.isManualDueDate) {
                            newTicket = (Ticket) currentTicket.clone();
                            newTicket.isManualDueDate = false;
                            getEventListener().doChange(newTicket);
                        }
                        setDueDate(null);
                    }
                } else {
                    // GO BACK TO USING SYSTEM-COMPUTED DUE DATE
                    if (currentTicket.isManualDueDate != null && currentTicket.isManualDueDate) {
                        newTicket = (Ticket) currentTicket.clone();
                        newTicket.isManualDueDate = false;
                        getEventListener().doChange(newTicket);
                    }
                    setDueDate(null);
                }
                break;
                
            // Long.valueOf throws NumberFormatException for text that is not a whole number within
            // long range, and for null. Such input becomes null, which clears the field.
            case REQUEST_EDIT_CUSTOM_NUMBER:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    String value = returnIntent.getStringExtra("com.selnenia.kace.k1mobile.ui.NumberEditDialogFragment.inputValue");
                    String fieldKey = returnIntent.getStringExtra(FIELD_ID_KEY);
                    Long newValue = null;
                    try {
                        newValue = Long.valueOf(value);
                    } catch (NumberFormatException ex) {
                        // Nothing to do here since newValue is explicitly set to null
                    }
                    
                    // getCustomLong gives null when the field holds no number, which pairs with
                    // the null-input case below.
                    Long existingValue = currentTicket.getCustomLong(fieldKey);

                    //the integers are wrapped in Long objects and thus cannot be simply compared
                    //since they aren't autounwrapped in the equality check but instead are compared
                    //by reference, the objects must be compared using their equals method
                    boolean customNullAndInputNull = existingValue == null && newValue == null;
                    boolean customEqualsInput = existingValue != null && newValue != null && existingValue.equals(newValue);

                    if (!customNullAndInputNull && !customEqualsInput){
                        newTicket = (Ticket) currentTicket.clone();
                        newTicket.setCustomLong(fieldKey, newValue);
                        getEventListener().doChange(newTicket);
                        if (mCustomViews.containsKey(fieldKey)) {
                            ValueItemView intItem = (ValueItemView)mCustomViews.get(fieldKey);
                            if (newValue != null) {
                                intItem.setValue(newValue.toString());
                                resetRequiredLabel(intItem);
                            } else{ intItem.setValue(""); }
                        }
                    }
                }else if (resultCode == 10000){
                    AlertDialogFragment dialog = AlertDialogFragment.newInstance(
                            R.string.error,
                            R.string.error_ticket_custom_int_value_invalid,
                            R.string.ok,
                            android.R.drawable.ic_dialog_alert,
                            new Bundle(returnIntent.getExtras()));

                    dialog.setTargetFragment(this, INVALID_NUMBER_ENTERED_ALERT_USER);
                    dialog.show(getFragmentManager(), DIALOG_ALERT);
                }
                break;
            // Selections are joined with ", ". A missing stored value counts as empty, so choosing
            // nothing for an unset field is not a change.
            case REQUEST_EDIT_CUSTOM_SINGLE_SELECTION:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    String key = returnIntent.getStringExtra(FIELD_ID_KEY);
                    ArrayList<String> selectableFields = returnIntent.getStringArrayListExtra("com.selnenia.kace.k1mobile.ui.SelectDialogFragment.selected");
                    String newValue = Utilities.createCharacterDelimitedStringFromList(selectableFields, ", ");
                    String existingValue = (String)currentTicket.customFields.get(key);
                    if(existingValue == null){
                        existingValue = "";
                    }

                    if (!newValue.equals(existingValue)){
                        newTicket = (Ticket) currentTicket.clone();
                        newTicket.customFields.put(key, newValue);
                        getEventListener().doChange(newTicket);
                        if (mCustomViews.containsKey(key)) {
                            ValueItemView selectItem = (ValueItemView)mCustomViews.get(key);
                            selectItem.setValue(newValue);
                            if (newValue != null && !newValue.isEmpty()) {
                                resetRequiredLabel(selectItem);
                            }
                        }
                    }
                }
                break;

            // The value is stored as a JSON array string built from the selection, but shown as a
            // ", "-separated list. It is compared against the stored string, with a missing value
            // treated as empty.
            case REQUEST_EDIT_CUSTOM_MULTIPLE_SELECTION:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    String key = returnIntent.getStringExtra(FIELD_ID_KEY);
                    ArrayList<String> selectableFields = returnIntent.getStringArrayListExtra("com.selnenia.kace.k1mobile.ui.SelectDialogFragment.selected");
                    String newValue = Utilities.fromArrayListToJSONArrayString(selectableFields);
                    String existingValue = (String)currentTicket.customFields.get(key);
                    if(existingValue == null){
                        existingValue = "";
                    }

                    if (!existingValue.equals(newValue)){
                        newTicket = (Ticket) currentTicket.clone();
                        newTicket.customFields.put(key, newValue);
                        getEventListener().doChange(newTicket);
                        if (mCustomViews.containsKey(key)) {
                            ValueItemView selectItem = (ValueItemView)mCustomViews.get(key);
                            selectItem.setValue(Utilities.fromJSONArrayStringToCharacterDelimitedString(newValue,", "));
                            if (newValue != null && !newValue.isEmpty()) {
                                resetRequiredLabel(selectItem);
                            }
                        }
                    }
                }
                break;

            // The text is validated as an email list first. Invalid input brings up an alert;
            // dismissing it reopens the editor from the ticket's stored list, and the rejected
            // text is not kept.
            case REQUEST_EDIT_CC_LIST:
                List<String> newCCList;
                if (resultCode == android.app.Activity.RESULT_OK){
                    String text = returnIntent.getStringExtra("com.selnenia.kace.k1mobile.ui.TextEditDialogFragment.inputValue");
                    boolean validCCList = Utilities.isValidEmailAddressList(text);
                    if (!validCCList){
                        AlertDialogFragment dialog = AlertDialogFragment.newInstance(
                                R.string.error,
                                R.string.error_ticket_custom_url_invalid,
                                R.string.ok,
                                android.R.drawable.ic_dialog_alert,
                                new Bundle(returnIntent.getExtras()));
                        dialog.setTargetFragment(this, INVALID_CC_LIST_ENTERED_ALERT_USER);
                        dialog.show(getFragmentManager(), DIALOG_ALERT);
                    } else {
                        newCCList = Utilities.createArrayListRegex(text);

                        newCCList = Utilities.removeEmptyStrings(newCCList);

                        // The cleaned list is compared with the stored one, and an equal list
                        // leaves the switch without calling doChange.
                        if (currentTicket.ccList != null && currentTicket.ccList.equals(newCCList)){
                            break;
                        }

                        newTicket = (Ticket) currentTicket.clone();
                        newTicket.ccList = newCCList;
                        getEventListener().doChange(newTicket);
                        setCCList(newCCList);
                    }
                } else if (resultCode == 3) {
                    String text = returnIntent.getStringExtra("com.selnenia.kace.k1mobile.ui.TextEditDialogFragment.inputValue");
                    editCCList(text);
                }
                break;
            // An invalid title brings up an alert. Dismissing it calls editTitle, which seeds the
            // editor from the displayed title, which is still unchanged.
            case REQUEST_EDIT_TITLE:
                String title;
                if (resultCode == android.app.Activity.RESULT_OK){
                    title = returnIntent.getStringExtra("com.selnenia.kace.k1mobile.ui.TextEditDialogFragment.inputValue");
                    if (!isTitleValid(title)){
                        AlertDialogFragment dialog = AlertDialogFragment.newInstance(
                                R.string.error,
                                R.string.error_ticket_title_invalid,
                                R.string.ok,
                                android.R.drawable.ic_dialog_alert,
                                new Bundle(returnIntent.getExtras()));
                        dialog.setTargetFragment(this, INVALID_TITLE_ENTERED_ALERT_USER);
                        dialog.show(getFragmentManager(), DIALOG_ALERT);
                    } else {
                        if (!currentTicket.name.equals(title)){
                            newTicket = (Ticket) currentTicket.clone();
                            newTicket.name = title;
                            getEventListener().doChange(newTicket);
                            setTitle(title);
                        }
                    }
                }
                break;
                
            // A stored null summary always counts as a change, even when the result is null too.
            case REQUEST_EDIT_SUMMARY:
                String summary;
                if (resultCode == android.app.Activity.RESULT_OK){
                    summary = returnIntent.getStringExtra("com.selnenia.kace.k1mobile.ui.TextEditDialogFragment.inputValue");
                    if (currentTicket.summary != null && currentTicket.summary.equals(summary)){
                        break;
                    }
                    newTicket = (Ticket) currentTicket.clone();
                    newTicket.summary = summary;
                    getEventListener().doChange(newTicket);
                    setSummary(summary);
                }
                break;
            
            // Same rule as the summary: the resolution is skipped only when the stored value is
            // non-null and equal.
            case REQUEST_EDIT_RESOLUTION:
                String resolution;
                if (resultCode == android.app.Activity.RESULT_OK){
                    resolution = returnIntent.getStringExtra("com.selnenia.kace.k1mobile.ui.TextEditDialogFragment.inputValue");
                    if (currentTicket.resolution != null && currentTicket.resolution.equals(resolution)){
                        break;
                    }
                    newTicket = (Ticket) currentTicket.clone();
                    newTicket.resolution = resolution;
                    getEventListener().doChange(newTicket);
                    setResolution(resolution);
                }
                break;
                
            // On OK the value is validated and stored; on result code 2 the editor is reopened
            // with the typed value.
            case REQUEST_EDIT_CUSTOM_LINK:
                String key;
                String label;
                String value;
                boolean required;

                if (resultCode == android.app.Activity.RESULT_OK){
                    key = returnIntent.getStringExtra(FIELD_ID_KEY);
                    value = returnIntent.getStringExtra("com.selnenia.kace.k1mobile.ui.TextEditDialogFragment.inputValue");
                    required = returnIntent.getBooleanExtra(FIELD_REQUIRED, false);

                    boolean validURL = isValidK1Url(value);
                    // An optional field may be cleared: an empty value is accepted there even
                    // without "://".
                    if(!required && value != null && value.isEmpty()){
                        validURL = true;
                    }

                    if(!validURL){
                        AlertDialogFragment dialog = AlertDialogFragment.newInstance(
                                R.string.error,
                                R.string.error_ticket_custom_url_invalid,
                                R.string.ok,
                                android.R.drawable.ic_dialog_alert,
                                new Bundle(returnIntent.getExtras()));

                        dialog.setTargetFragment(this, INVALID_LINK_ENTERED_ALERT_USER);
                        dialog.show(getFragmentManager(), DIALOG_ALERT);
                    } else {
                        if (!Objects.equals(currentTicket.customFields.get(key), value)){
                            newTicket = (Ticket) currentTicket.clone();
                            newTicket.customFields.put(key, value);
                            getEventListener().doChange(newTicket);
                            if (mCustomViews.containsKey(key)) {
                                ImageValueItemView textView = (ImageValueItemView)mCustomViews.get(key);
                                textView.setValue(value);

                                // The row's image and permitted state follow Utilities.isValidUrl.
                                // A value accepted by isValidK1Url can therefore still show
                                // without a link image.
                                if(Utilities.isValidUrl(value)){
                                    textView.setActive(true, true);
                                    textView.setImageVisible(true);
                                    textView.setPermitted(true,true);
                                } else {
                                    textView.setActive(true, false);
                                    textView.setImageVisible(false);
                                    textView.setPermitted(true,false);
                                }
                                if (value != null && !value.isEmpty()) {
                                    resetRequiredLabel(textView);
                                }
                            }
                        }
                    }
                } else if(resultCode == 2){
                    key = returnIntent.getStringExtra(FIELD_ID_KEY);
                    label = returnIntent.getStringExtra(FIELD_LABEL);
                    value = returnIntent.getStringExtra("com.selnenia.kace.k1mobile.ui.TextEditDialogFragment.inputValue");
                    required = returnIntent.getBooleanExtra(FIELD_REQUIRED, false);

                    editCustomLinkField(key, label, value, required);
                }
                break;

            case REQUEST_EDIT_CUSTOM_TEXT:
                String textKey;
                if (resultCode == android.app.Activity.RESULT_OK){
                    textKey = returnIntent.getStringExtra(FIELD_ID_KEY);
                    value = returnIntent.getStringExtra("com.selnenia.kace.k1mobile.ui.TextEditDialogFragment.inputValue");
                    required = returnIntent.getBooleanExtra(FIELD_REQUIRED, false);
                    // Only a required field with an empty, non-null value is rejected. A null
                    // value passes.
                    boolean validText = !required || value == null || !value.isEmpty();

                    if(!validText){
                        AlertDialogFragment dialog = AlertDialogFragment.newInstance(
                                R.string.error,
                                R.string.error_ticket_text_invalid,
                                R.string.ok,
                                android.R.drawable.ic_dialog_alert,
                                new Bundle(returnIntent.getExtras()));

                        dialog.setTargetFragment(this, INVALID_TEXT_ENTERED_ALERT_USER);
                        dialog.show(getFragmentManager(), DIALOG_ALERT);
                    } else {
                        if (!Objects.equals(currentTicket.customFields.get(textKey), value)){
                            newTicket = (Ticket) currentTicket.clone();
                            newTicket.customFields.put(textKey, value);
                            getEventListener().doChange(newTicket);
                            if (mCustomViews.containsKey(textKey)) {
                                ValueItemView textView = (ValueItemView)mCustomViews.get(textKey);
                                textView.setValue(value);
                                if (value != null && !value.isEmpty()) {
                                    resetRequiredLabel(textView);
                                }
                            }
                        }
                    }
                }
                break;
                
            // Dismissing the alert (result 0) reopens the number editor. Label, key, value before
            // editing and required flag come from the alert's extras, which were copied from the
            // editor's bundle.
            case INVALID_NUMBER_ENTERED_ALERT_USER:
                if(resultCode == 0){
                    label = returnIntent.getStringExtra(FIELD_LABEL);
                    key = returnIntent.getStringExtra(FIELD_ID_KEY);
                    value = returnIntent.getStringExtra(FIELD_VALUE);
                    required = returnIntent.getBooleanExtra(FIELD_REQUIRED, false);

                    editCustomIntField(key, label, value, required);
                }
                break;

            // Same reopening for links, with the value that was in place before the rejected edit.
            case INVALID_LINK_ENTERED_ALERT_USER:
                if(resultCode == 0){
                    label = returnIntent.getStringExtra(FIELD_LABEL);
                    key = returnIntent.getStringExtra(FIELD_ID_KEY);
                    value = returnIntent.getStringExtra(FIELD_VALUE);
                    required = returnIntent.getBooleanExtra(FIELD_REQUIRED, false);

                    editCustomLinkField(key, label, value, required);
                }
                break;
            // Reopens the title editor, seeded from the displayed title.
            case INVALID_TITLE_ENTERED_ALERT_USER:
                if(resultCode == 0){
                    editTitle();
                }
                break;

            // Reopens the CC editor from the ticket's stored list.
            case INVALID_CC_LIST_ENTERED_ALERT_USER:
                if(resultCode == 0){
                    editCCList(null);
                }
                break;

            // Reopens the text editor with its multiline flag as well as label, key, value and
            // required flag.
            case INVALID_TEXT_ENTERED_ALERT_USER:
                if(resultCode == 0){
                    label = returnIntent.getStringExtra(FIELD_LABEL);
                    key = returnIntent.getStringExtra(FIELD_ID_KEY);
                    value = returnIntent.getStringExtra(FIELD_VALUE);
                    required = returnIntent.getBooleanExtra(FIELD_REQUIRED, false);
                    boolean multiline = returnIntent.getBooleanExtra(FIELD_MULTILINE, false);

                    editCustomTextField(key, label, value, multiline, required);
                }
                break;

            // Result 1 does nothing. Otherwise the always-required custom fields are checked
            // again, so emptyFields here holds only custom entries.
            case REQUIRED_FIELDS_ALERT_USER:
                if (resultCode != 1) {
                    Map<String, ItemView> emptyFields = processRequiredFields(mAlwaysRequiredCustomFields);
                    if (resultCode == 2) {
                        // A label in the list was clicked: scroll to that field
                        int clickedIndex = returnIntent.getIntExtra("com.selnenia.kace.k1mobile.ui.AlertDialogListItemDialogFragment.clickedItemIndex", 0);
                        // Result 2 carries the index of the clicked row, which maps back to a
                        // label through the LIST_ITEMS array sent with the dialog.
                        String clickedItemLabel = returnIntent.getCharSequenceArrayExtra(LIST_ITEMS)[clickedIndex].toString();
                        if (clickedItemLabel != null) {
                            processRequiredFieldsAlertDialogClicks(clickedItemLabel, emptyFields);
                        }
                    } else if (resultCode == 0) {
                        // Result 0 scrolls to the first listed label. That is the alphabetically
                        // first missing label, since the list was built from a TreeMap.
                        processRequiredFieldsAlertDialogClicks(returnIntent.getCharSequenceArrayExtra(LIST_ITEMS)[0].toString(), emptyFields);
                    }
                }
                break;
                
            // The three choice cases return on other results instead of breaking, which has the
            // same effect because nothing follows the switch. The display name is read from the
            // enumeration's impact collection by the chosen id.
            case PICK_IMPACT:
                if (resultCode != android.app.Activity.RESULT_OK) return;
                long newId = returnIntent.getLongExtra("com.selnenia.kace.k1mobile.ui.ChoiceDialogFragment.selected", 0);
                long currentId = currentTicket.impact != null ? currentTicket.impact.id : 0;
                if (currentId != newId){
                    newTicket = (Ticket) currentTicket.clone();
                    newTicket.impact = mEnumerations.getImpact(newId);
                    getEventListener().doChange(newTicket);
                    setImpact(mEnumerations.impact.get(newId).id, mEnumerations.impact.get(newId).name);
                }
                break;
            // A new status whose state is "closed" sets mTicketSetToCloseStatus and shows required
            // hints on empty close-only fields; any other status clears both. If the id has no
            // enumeration entry, doChange still runs but the view and the flag stay as they were.
            case PICK_STATUS:
                if (resultCode != android.app.Activity.RESULT_OK) return;
                newId = returnIntent.getLongExtra("com.selnenia.kace.k1mobile.ui.ChoiceDialogFragment.selected", 0);
                currentId = currentTicket.status != null ? currentTicket.status.id : 0;
                if (currentId != newId){
                    newTicket = (Ticket) currentTicket.clone();
                    newTicket.status = mEnumerations.getStatus(newId);
                    getEventListener().doChange(newTicket);
                    Enumerations.Status status = mEnumerations.status.get(newId);
                    if (status != null){
                        setStatus(status.id, status.name);
                        if (status.state.equals("closed")) {
                            mTicketSetToCloseStatus = true;
                            displayHintForRequiredFieldsOnCloseTickets(true);
                        } else {
                            mTicketSetToCloseStatus = false;
                            displayHintForRequiredFieldsOnCloseTickets(false);
                        }
                    }
                }
                break;

            // When a changed priority's ticket has a due date flagged as not manual (false, not
            // null), setDueDate(null) is called so the due-date text is derived again from the
            // current ticket's priority.
            case PICK_PRIORITY:
                if (resultCode != android.app.Activity.RESULT_OK) return;
                newId = returnIntent.getLongExtra("com.selnenia.kace.k1mobile.ui.ChoiceDialogFragment.selected", 0);
                currentId = currentTicket.priority != null ? currentTicket.priority.id : 0;
                if (currentId != newId){
                    newTicket = (Ticket) currentTicket.clone();
                    newTicket.priority = mEnumerations.getPriority(newId);
                    getEventListener().doChange(newTicket);
                    Enumerations.Priority priority = mEnumerations.getPriority(newId);
                    setPriority(priority.id, priority.name);
                    // A null isManualDueDate skips the refresh.
                    if (newTicket.isManualDueDate != null && !newTicket.isManualDueDate) {
                        setDueDate(null);
                    }
                }
                break;
            // Compared by asset id. With no current asset the comparison is with null and always
            // reports a change.
            case SELECT_TICKET_ASSET:
                    if (resultCode == android.app.Activity.RESULT_OK) {
                        AssetSummary newAsset =  AssetChooseAssetActivity.GetAsset(returnIntent);
                        Long newAssetId = newAsset.id;
                        Long existingMachineId = currentTicket.asset != null ? currentTicket.asset.id : null;

                        if (!newAssetId.equals(existingMachineId)) {
                            newTicket = (Ticket) currentTicket.clone();
                            newTicket.asset = newAsset;
                            getEventListener().doChange(newTicket);
                            setAsset(newTicket.asset);
                        }
                    }
                    break;
            }
        }
    }
    
    /**
     * True while the ticket is closed or has just been set to closed. fill, PICK_STATUS and
     * setTicketToClosedAndSave keep it up to date, and meetsRequiredFieldsRequirementsOnSave and
     * checkFieldRequirement read it.
     */
    private boolean mTicketSetToCloseStatus;
    
    /**
     * Renders an entity. Every row is made actionable first, because applyFieldCustomization can
     * only take that away. mIsOwner is settled before any customization reads it, the required
     * maps are cleared before the custom rows refill them, and the sticky comment event is posted
     * last. fill also changes the entity: always-required choice fields of a new ticket are
     * nulled, and multi-select custom keys are marked as arrays.
     */
    @Override
    protected void fill(Ticket entity) {
        SessionInformation sessionInfo = K1000.getSessionInfo();

        // Local affordances
        mTitleItem.setActionable(true);
        mSummaryItem.setActionable(true);
        mImpactItem.setActionable(true);
        mCategoryItem.setActionable(true);
        mStatusItem.setActionable(true);
        mPriorityItem.setActionable(true);
        mDueDateItem.setActionable(true);
        mTicketQueue.setActionable(false);
        mOwnerItem.setActionable(true);
        mMachineItem.setActionable(true);
        mRelatedArticlesItem.setActionable(true);
        mSeeAlsoItem.setActionable(true);
        mReferrersItem.setActionable(true);
        mAssetItem.setActionable(true);
        mCreatedItem.setActionable(false);
        mModifiedItem.setActionable(false);
        mSubmitterItem.setActionable(true);
        mCCListItem.setActionable(true);
        mResolutionItem.setActionable(true);

        // For admins, owning the ticket (same user name as the session user) counts as owner. A
        // non-owner on REST API 2 or newer counts as owner when the ticket allows admin edits. On
        // older APIs every admin counts as owner, and the real owner reaches the else branch and
        // stays true.
        if (getIsAdmin()){
            mIsOwner =  (entity.owner != null && (((User)entity.owner).name.equals(((User)sessionInfo.user).name)));

            if(getRestApiVersion() >= 2 && !mIsOwner){
                mIsOwner = entity.canAdminEdit;
            } else {
                mIsOwner = true;
            }
        }

        // Cleared here because setCustomFields at the end of fill fills them again from this
        // entity.
        mRequiredOnCloseCustomFields.clear();
        mAlwaysRequiredCustomFields.clear();

        // Entity values
        if (entity.name != null){
            setTitle(entity.name);
        }

        // Apply customized field options
        Enumerations.Field field = mEnumerations.fieldsMap.get("title");
        // A field missing from the server's field map hides its row. Otherwise the label, required
        // hint and visibility rules come from that entry; the same pattern repeats for each
        // standard field below.
        if (field == null) {
            mTitleItem.setVisibility(View.GONE);
        } else {
            if (field.requiredState == Enumerations.FieldRequiredStateType.ALWAYS_REQUIRED) {
                mTitleItem.setHint(getString(R.string.required_field));
            }

            setTitleLabel(field.fieldLabel);

            applyFieldCustomization(mTitleItem, field.visible, field.requiredState);
        }

        if (!TextUtils.isEmpty(entity.summary)){
            setSummary(entity.summary);
        }
        // Apply customized field options
        field = mEnumerations.fieldsMap.get("summary");
        if (field == null) {
            mSummaryItem.setVisibility(View.GONE);
        } else {
            if (field.requiredState == Enumerations.FieldRequiredStateType.ALWAYS_REQUIRED) {
                mSummaryItem.setHint(getString(R.string.required_field));
            }

            setSummaryLabel(field.fieldLabel);

            applyFieldCustomization(mSummaryItem, field.visible, field.requiredState);
        }

        // Apply customized field options
        field = mEnumerations.fieldsMap.get("impact");
        if (field == null) {
            mImpactItem.setVisibility(View.GONE);
        } else {
            long selectedImpact = entity.impact != null ? entity.impact.id : 0;
            String impactName = entity.impact != null ? ((Enumerations.Impact)entity.impact).name : "";
            // For a new ticket whose impact is always required, the row starts blank and the
            // entity's impact is nulled. The save check then reports it as missing until one is
            // chosen. Category, status and priority follow the same rule.
            setImpact(selectedImpact, (field.requiredState == Enumerations.FieldRequiredStateType.ALWAYS_REQUIRED && mNewTicket) ? "" : impactName);
            entity.impact = field.requiredState == Enumerations.FieldRequiredStateType.ALWAYS_REQUIRED && mNewTicket ? null : entity.impact;

            setImpactLabel(field.fieldLabel);

            applyFieldCustomization(mImpactItem, field.visible, field.requiredState);
        }

        // Apply customized field options
        field = mEnumerations.fieldsMap.get("category");
        if (field == null) {
            mCategoryItem.setVisibility(View.GONE);
        } else {
            long selectedCat = entity.category != null ? entity.category.id : 0;
            String catName = entity.category != null ? ((Enumerations.Category)entity.category).name : "";
            setCategory(selectedCat, (field.requiredState == Enumerations.FieldRequiredStateType.ALWAYS_REQUIRED && mNewTicket) ? "" : catName);
            entity.category = field.requiredState == Enumerations.FieldRequiredStateType.ALWAYS_REQUIRED && mNewTicket ? null : entity.category;

            setCategoryLabel(field.fieldLabel);

            applyFieldCustomization(mCategoryItem, field.visible, field.requiredState);
        }

        //Tracks whether the ticket is in a closed status
        mTicketSetToCloseStatus = entity.status != null && entity.status.state.equals("closed");

        // Apply customized field options
        field = mEnumerations.fieldsMap.get("status");
        // The closed flag is set from the status both before and after this block, and the later
        // value wins. It is false when a new ticket's always-required status was just nulled.
        if (field == null) {
            mStatusItem.setVisibility(View.GONE);
        } else {
            long selectedStatusId = entity.status != null ? entity.status.id : 0;
            String statusName = entity.status != null ? ((Enumerations.Status)entity.status).name : "";
            setStatus(selectedStatusId, (field.requiredState == Enumerations.FieldRequiredStateType.ALWAYS_REQUIRED && mNewTicket) ? "" : statusName);
            entity.status = field.requiredState == Enumerations.FieldRequiredStateType.ALWAYS_REQUIRED && mNewTicket ? null : entity.status;

            setStatusLabel(field.fieldLabel);

            applyFieldCustomization(mStatusItem, field.visible, field.requiredState);
        }

        //Tracks whether the ticket is in a closed status
        mTicketSetToCloseStatus = entity.status != null ? entity.status.state.equals("closed") : false;

        // Apply customized field options
        field = mEnumerations.fieldsMap.get("priority");
        if (field == null) {
            mPriorityItem.setVisibility(View.GONE);
        } else {
            long selectedPriority = entity.priority != null ? entity.priority.id : 0;
            String priorityName = entity.priority != null ? ((Enumerations.Priority)entity.priority).name : "";
            setPriority(selectedPriority, (field.requiredState == Enumerations.FieldRequiredStateType.ALWAYS_REQUIRED && mNewTicket) ? "" : priorityName);
            entity.priority = field.requiredState == Enumerations.FieldRequiredStateType.ALWAYS_REQUIRED && mNewTicket ? null : entity.priority;

            setPriorityLabel(field.fieldLabel);

            applyFieldCustomization(mPriorityItem, field.visible, field.requiredState);
        }

        // The label uses the configured queue label in a format string. The value arrives later
        // from the queue request.
        setTicketQueueLabel(String.format(getString(R.string.ticket_queue), K1MobileApplication.getQueuesSettings().getQueueLabel()));

        //Need to call this for SLA
        field = mEnumerations.fieldsMap.get("due_date");
        if (field == null) {
            mDueDateItem.setVisibility(View.GONE);
        } else {
            // dueDateDisplay goes through setDueDate, which may replace it with SLA text.
            setDueDate(entity.dueDateDisplay);
            setDueDateLabel(field.fieldLabel);

            applyFieldCustomization(mDueDateItem, field.visible, field.requiredState);
        }

        // Started on every fill. The response is handled by mTicketQueuesOnResultListener.
        getTicketQueuesFromServer();
        
        field = mEnumerations.fieldsMap.get("owner");
        if (field == null) {
            mOwnerItem.setVisibility(View.GONE);
        } else {
            setOwner(entity.owner);

            setOwnerLabel(field.fieldLabel);

            applyFieldCustomization(mOwnerItem, field.visible, field.requiredState);

        }
        field = mEnumerations.fieldsMap.get("machine");
        if (field == null) {
            mMachineItem.setVisibility(View.GONE);
        } else {
            setMachine(entity.machine);

            setMachineLabel(field.fieldLabel);

            applyFieldCustomization(mMachineItem, field.visible, field.requiredState);

        }
        field = mEnumerations.fieldsMap.get("related_tickets");
        if (field == null) {
            mSeeAlsoItem.setVisibility(View.GONE);
        } else {
            // The related and referring rows show only counts; the ticket lists are opened on
            // click.
            setSeeAlso(entity.relatedTickets.size());

            setSeeAlsoLabel(field.fieldLabel);

            applyFieldCustomization(mSeeAlsoItem, field.visible, field.requiredState);

        }
        field = mEnumerations.fieldsMap.get("referring_tickets");
        if (field == null) {
            mReferrersItem.setVisibility(View.GONE);
        } else {
            setReferrers(entity.referrers.size());

            setReferrersLabel(field.fieldLabel);

            applyFieldCustomization(mReferrersItem, field.visible, field.requiredState);
        }
        field = mEnumerations.fieldsMap.get("asset");
        if (field == null) {
            mAssetItem.setVisibility(View.GONE);
        } else {
            setAsset(entity.asset);

            setAssetLabel(field.fieldLabel);

            applyFieldCustomization(mAssetItem, field.visible, field.requiredState);
            // The asset hide permission overrides a row that customization left permitted.
            if (mAssetItem.isPermitted()){
                mAssetItem.setPermitted(mPermsAsset == PermissionsPolicy.Permissions.Hide ? false : true);
            }
        }

        field = mEnumerations.fieldsMap.get("created");
        if (field == null) {
            mCreatedItem.setVisibility(View.GONE);
        } else {
            setCreatedLabel(field.fieldLabel);

            setCreated(entity.timeCreated);

            applyFieldCustomization(mCreatedItem, field.visible, field.requiredState);

        }

        field = mEnumerations.fieldsMap.get("modified");
        if (field == null) {
            mModifiedItem.setVisibility(View.GONE);
        } else {
            setModifiedLabel(field.fieldLabel);

            setModified(entity.timeModified);

            applyFieldCustomization(mModifiedItem, field.visible, field.requiredState);

        }

        field = mEnumerations.fieldsMap.get("submitter");
        if (field == null) {
            mSubmitterItem.setVisibility(View.GONE);
        } else {
            setSubmitterLabel(field.fieldLabel);

            // entity.submitter is dereferenced directly, so a ticket rendered with a submitter
            // field needs a submitter object.
            setSubmitter(entity.submitter.id, entity.submitter.fullName);

            applyFieldCustomization(mSubmitterItem, field.visible, field.requiredState);

        }
        field = mEnumerations.fieldsMap.get("cc_list");
        if (field == null) {
            mCCListItem.setVisibility(View.GONE);
        } else {
            setCCLabel(field.fieldLabel);

            setCC(entity.ccList.size());

            applyFieldCustomization(mCCListItem, field.visible, field.requiredState);

        }

        field = mEnumerations.fieldsMap.get("resolution");
        if (field == null) {
            mResolutionItem.setVisibility(View.GONE);
        } else {
            setResolutionLabel(field.fieldLabel);

            setResolution(entity.resolution);

            applyFieldCustomization(mResolutionItem, field.visible, field.requiredState);
            // A resolution row that customization made read-only also loses its edit image.
            if (!mResolutionItem.isActionable()){
                mResolutionItem.setImageVisible(false);
            }
        }

        // Rebuilds the custom rows from the field map. This also fills both required maps.
        setCustomFields(generateCustomFieldList(entity, mEnumerations));

        // The old sticky event is removed and a new one posted, so comment tabs that register
        // later still receive the fill signal.
        EventBus.getDefault().removeStickyEvent(FillTicketCommentFragment.class);
        EventBus.getDefault().postSticky(new FillTicketCommentFragment());

        // Reports to the listener that rendering has finished.
        if (getEventListener() != null) {
            getEventListener().ticketRendered();
        }
    }

    /**
     * Scrolls the form back to the top.
     */
    public void flagTicketTitleRequiredChange(){
        mScroll.smoothScrollTo(0, 0);
    }

    /**
     * Undoes the red colour set by meetsRequiredFieldsRequirementsOnSave. Setters and result cases
     * call it once a field has a value.
     */
    void resetRequiredLabel(ItemView item){
        item.setLabelColor(getResources().getColor(R.color.black_text));
    }

    /**
     * Returns the entries of the given label-to-view map whose views are empty: value rows with an
     * empty value, or unchecked checkboxes. Views of other types never count as empty. The result
     * is a new TreeMap, so callers can merge into it without changing the given map.
     */
    public Map<String, ItemView> processRequiredFields(Map<String, ItemView> requiredList){
        Map<String, ItemView> emptyFields = new TreeMap<>();
        for (Map.Entry<String, ItemView> field : requiredList.entrySet()){
            ItemView viewItem = field.getValue();
            if (viewItem instanceof ValueItemView) {
                ValueItemView value = (ValueItemView) viewItem;
                String fieldValue = value.getValue();
                if (fieldValue.isEmpty()) {
                    emptyFields.put(field.getKey(), field.getValue());
                }
            } else if (viewItem instanceof ImageValueItemView){
                ImageValueItemView value = (ImageValueItemView) viewItem;
                String fieldValue = value.getValue();
                if (fieldValue.isEmpty()) {
                    emptyFields.put(field.getKey(), field.getValue());
                }
            } else if (viewItem instanceof CheckboxItemView) {
                CheckboxItemView value = (CheckboxItemView) viewItem;
                if (!value.isChecked()) {
                    emptyFields.put(field.getKey(), field.getValue());
                }
            }
        }

        return emptyFields;
    }

    /**
     * Decides whether a standard field, looked up by field-map id, is required at this moment; a
     * missing field never is. Always-required fields depend on visibility and ownership, and
     * USER_CREATE needs an admin or a new ticket. Required-on-close fields count only while
     * mTicketSetToCloseStatus is set: for owners with any editable visibility, for others only
     * with USER_MODIFY.
     */
    public boolean checkFieldRequirement(String id) {
        Enumerations.Field field = mEnumerations.fieldsMap.get(id);

        if(field == null){
            return false;
        }

        if(field.requiredState == Enumerations.FieldRequiredStateType.ALWAYS_REQUIRED){
            if(mIsOwner && (field.visible == Enumerations.FieldVisibilityStateType.OWNERS_ONLY_HIDDEN_FROM_USERS ||
                    field.visible == Enumerations.FieldVisibilityStateType.OWNERS_ONLY_VISIBLE_TO_USERS ||
                    (field.visible == Enumerations.FieldVisibilityStateType.USER_CREATE &&
                            (getIsAdmin() || mNewTicket )) || field.visible == Enumerations.FieldVisibilityStateType.USER_MODIFY)){
                return true;
            } else if(!mIsOwner && (field.visible == Enumerations.FieldVisibilityStateType.USER_CREATE &&
                    (getIsAdmin() || mNewTicket )) || field.visible == Enumerations.FieldVisibilityStateType.USER_MODIFY){
                return true;
            }
        } else{
            if(mTicketSetToCloseStatus && field.requiredState == Enumerations.FieldRequiredStateType.REQUIRED_ON_CLOSE) {
                if (mIsOwner && (field.visible == Enumerations.FieldVisibilityStateType.OWNERS_ONLY_HIDDEN_FROM_USERS ||
                        field.visible == Enumerations.FieldVisibilityStateType.OWNERS_ONLY_VISIBLE_TO_USERS ||
                        field.visible == Enumerations.FieldVisibilityStateType.USER_CREATE ||
                        field.visible == Enumerations.FieldVisibilityStateType.USER_MODIFY)) {
                    return true;
                } else if (!mIsOwner && (field.visible == Enumerations.FieldVisibilityStateType.USER_MODIFY)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Applies the same visibility and ownership rules as checkFieldRequirement to a custom field
     * and files its view under its label. Close-only fields are filed whether or not the ticket is
     * closed now; the closed state is checked at save time. It must run after mIsOwner and
     * mNewTicket are settled, which fill ensures.
     */
    private void processRequiredCustomFields(CustomField customField, String label, ItemView customView){
        if(customField.fieldInfo.requiredState == Enumerations.FieldRequiredStateType.ALWAYS_REQUIRED){
            if(mIsOwner && (customField.fieldInfo.visible == Enumerations.FieldVisibilityStateType.OWNERS_ONLY_HIDDEN_FROM_USERS ||
                    customField.fieldInfo.visible == Enumerations.FieldVisibilityStateType.OWNERS_ONLY_VISIBLE_TO_USERS ||
                    (customField.fieldInfo.visible == Enumerations.FieldVisibilityStateType.USER_CREATE &&
                            (getIsAdmin() || mNewTicket )) || customField.fieldInfo.visible == Enumerations.FieldVisibilityStateType.USER_MODIFY)){
                mAlwaysRequiredCustomFields.put(label, customView);
            } else if(!mIsOwner && (customField.fieldInfo.visible == Enumerations.FieldVisibilityStateType.USER_CREATE &&
                    (getIsAdmin() || mNewTicket )) || customField.fieldInfo.visible == Enumerations.FieldVisibilityStateType.USER_MODIFY){
                mAlwaysRequiredCustomFields.put(label, customView);
            }
        } else {
            if(customField.fieldInfo.requiredState == Enumerations.FieldRequiredStateType.REQUIRED_ON_CLOSE ){
                if(mIsOwner && (customField.fieldInfo.visible == Enumerations.FieldVisibilityStateType.OWNERS_ONLY_HIDDEN_FROM_USERS ||
                        customField.fieldInfo.visible == Enumerations.FieldVisibilityStateType.OWNERS_ONLY_VISIBLE_TO_USERS ||
                        customField.fieldInfo.visible == Enumerations.FieldVisibilityStateType.USER_CREATE ||
                        customField.fieldInfo.visible == Enumerations.FieldVisibilityStateType.USER_MODIFY)){
                    mRequiredOnCloseCustomFields.put(label, customView);
                } else if(!mIsOwner && customField.fieldInfo.visible == Enumerations.FieldVisibilityStateType.USER_MODIFY ){
                    mRequiredOnCloseCustomFields.put(label, customView);
                }
            }
        }
    }

    /**
     * Collects every missing required field, custom and standard, keyed by label. If any are
     * missing it paints their labels red, lists them in an alert and returns false; otherwise it
     * returns true. Close-only custom fields are added only while the ticket is closed. A standard
     * and a custom field with the same label are listed once.
     */
    public boolean meetsRequiredFieldsRequirementsOnSave(){
        Map<String, ItemView> emptyFields = processRequiredFields(mAlwaysRequiredCustomFields);

        if(mTicketSetToCloseStatus) {
            emptyFields.putAll(processRequiredFields(mRequiredOnCloseCustomFields));
        }

        //Editable fields
        if(checkFieldRequirement("summary") && TextUtils.isEmpty(mSummaryItem.getValue())){
            emptyFields.put(mEnumerations.fieldsMap.get("summary").fieldLabel, mSummaryItem);
        }
        if(checkFieldRequirement("category") && TextUtils.isEmpty(mCategoryItem.getValue())){
            emptyFields.put(mEnumerations.fieldsMap.get("category").fieldLabel, mCategoryItem);
        }
        if(checkFieldRequirement("status") && TextUtils.isEmpty(mStatusItem.getValue())){
            emptyFields.put(mEnumerations.fieldsMap.get("status").fieldLabel, mStatusItem);
        }
        if(checkFieldRequirement("priority") && TextUtils.isEmpty(mPriorityItem.getValue())){
            emptyFields.put(mEnumerations.fieldsMap.get("priority").fieldLabel, mPriorityItem);
        }
        if(checkFieldRequirement("impact") && TextUtils.isEmpty(mImpactItem.getValue())){
            emptyFields.put(mEnumerations.fieldsMap.get("impact").fieldLabel, mImpactItem);
        }
        // Owner, submitter and machine are checked through the ids cached by their setters, where
        // null and 0 both mean unset.
        if(checkFieldRequirement("owner") && (mOwner == null || mOwner == 0)){
            emptyFields.put(mEnumerations.fieldsMap.get("owner").fieldLabel, mOwnerItem);
        }
        if(checkFieldRequirement("submitter") && (mSubmitter == null || mSubmitter == 0)){
            emptyFields.put(mEnumerations.fieldsMap.get("submitter").fieldLabel, mSubmitterItem);
        }
        if(checkFieldRequirement("machine") && (mMachine == null || mMachine == 0)){
            emptyFields.put(mEnumerations.fieldsMap.get("machine").fieldLabel, mMachineItem);
        }
        if(checkFieldRequirement("due_date") && (mDueDateItem.getValue() == null || mDueDateItem.getValue().isEmpty())){
            emptyFields.put(mEnumerations.fieldsMap.get("due_date").fieldLabel, mDueDateItem);
        }
        // The CC list is checked through the count from setCC, not the row text.
        if(checkFieldRequirement("cc_list") && mCcCount == 0){
            emptyFields.put(mEnumerations.fieldsMap.get("cc_list").fieldLabel, mCCListItem);
        }
        if(checkFieldRequirement("resolution") && mResolutionItem.getValue().isEmpty()){
            emptyFields.put(mEnumerations.fieldsMap.get("resolution").fieldLabel, mResolutionItem);
        }

        if(emptyFields.size() > 0){
            Set<String> labels = emptyFields.keySet();
            // Labels come out sorted from the TreeMap. The same array goes into the dialog and,
            // under LIST_ITEMS, into its arguments, so the result case can map a clicked index
            // back to a label.
            CharSequence arr[] = labels.toArray(new String[labels.size()]);

            for(ItemView item: emptyFields.values()){
                item.setLabelColor(getResources().getColor(R.color.red_text));
            }

            Bundle args = new Bundle();
            args.putCharSequenceArray(LIST_ITEMS, arr);

            AlertDialogListItemDialogFragment dialog = AlertDialogListItemDialogFragment.newInstance(
                    getString(R.string.error_required_fields),
                    arr,
                    R.string.ok,
                    android.R.drawable.ic_dialog_alert,
                    args);

            dialog.setTargetFragment(this, REQUIRED_FIELDS_ALERT_USER);
            dialog.show(getFragmentManager(), DIALOG_ALERT);
            return false;
        }

        return true;
    }

    /**
     * Scrolls to the field behind a label. Close-only custom fields are looked up first, then
     * always-required ones. Custom rows sit in a FrameLayout inside mTicketCustomFieldsGroup, so
     * the target is the group's top plus the frame's top; rows with another parent type are not
     * scrolled to. Labels found only in emptyFields scroll to the view's own top.
     */
    void processRequiredFieldsAlertDialogClicks(String clickedItemLabel, Map<String, ItemView> emptyFields){
        if(mRequiredOnCloseCustomFields.containsKey(clickedItemLabel)){
            ItemView viewItem = mRequiredOnCloseCustomFields.get(clickedItemLabel);
            ViewParent parent = viewItem.getParent();
            if(parent instanceof FrameLayout){
                FrameLayout frame = (FrameLayout)parent;
                mScroll.smoothScrollTo(0, mTicketCustomFieldsGroup.getTop() + frame.getTop());
            }
        } else if(mAlwaysRequiredCustomFields.containsKey(clickedItemLabel)){
            ItemView viewItem = mAlwaysRequiredCustomFields.get(clickedItemLabel);
            ViewParent parent = viewItem.getParent();
            if(parent instanceof FrameLayout){
                FrameLayout frame = (FrameLayout)parent;
                mScroll.smoothScrollTo(0, mTicketCustomFieldsGroup.getTop() + frame.getTop());
            }
        } else if(emptyFields.containsKey(clickedItemLabel)){
            ItemView item = emptyFields.get(clickedItemLabel);
            mScroll.smoothScrollTo(0, item.getTop());
        }
    }

    /**
     * Sets or clears the required hint on close-only custom fields that are still empty. Filled
     * fields and checkboxes keep their state.
     */
    public void displayHintForRequiredFieldsOnCloseTickets(boolean required){
        Collection<ItemView> requiredFieldsView = mRequiredOnCloseCustomFields.values();

        for(ItemView viewItem: requiredFieldsView){
            if (viewItem instanceof ValueItemView) {
                ValueItemView value = (ValueItemView) viewItem;
                if (value.getValue().isEmpty()) {
                    if(required){
                        value.setHint(getString(R.string.required_field));
                    } else {
                        value.setHint("");
                    }
                }
            } else if (viewItem instanceof ImageValueItemView){
                ImageValueItemView value = (ImageValueItemView) viewItem;
                if (value.getValue().isEmpty()) {
                    if(required){
                        value.setHint(getString(R.string.required_field));
                    } else {
                        value.setHint("");
                    }
                }
            }
        }
    }

    /**
     * Needed before fill and before the pager first asks for its count.
     */
    public void setNewTicket(boolean newTicket) {
        this.mNewTicket = newTicket;
    }
    
    /**
     * Inventory permission controls the machine link image, asset permission the asset row, and
     * ticket permission both read-only mode and the comment and work tabs.
     */
    public void setPermissions(PermissionsPolicy.Permissions perms_inventory, PermissionsPolicy.Permissions perms_asset, PermissionsPolicy.Permissions perms_tickets){ 
        mPermsInventory = perms_inventory;
        mPermsAsset = perms_asset;
        mPermsTickets = perms_tickets;
    }

    /**
     * Stores the field definitions and makes the submitter row actionable only on REST API 2 or
     * newer with all users allowed as submitters. The views must be bound first. fill later makes
     * the row actionable again before applying field customization.
     */
    public void setEnumerations(Enumerations enumerations) {
        mEnumerations = enumerations;
        if(getRestApiVersion() >= 2) {
            if (!mEnumerations.allowAllUsersAsSubmitters) {
                mSubmitterItem.setActionable(false);
            } else{
                mSubmitterItem.setActionable(true);
            }
        } else {
            mSubmitterItem.setActionable(false);
        }
    }

    /**
     * Stores the required-state text as the view's tag, then narrows the row by visibility. HIDDEN
     * removes it and READ_ONLY disables it. Owner-only types hide or disable it for non-owners,
     * and owner-only-visible is also hidden on new tickets. USER_CREATE disables it for non-owners
     * on existing tickets. It never makes a row visible or actionable again.
     */
    void applyFieldCustomization(ItemView item, Enumerations.FieldVisibilityStateType visible, Enumerations.FieldRequiredStateType required){
        item.setTag(required.asText());

        switch (visible) {
            case HIDDEN:
                item.setVisibility(View.GONE);
                break;
            case READ_ONLY:
                item.setActionable(false);
                break;
            case OWNERS_ONLY_HIDDEN_FROM_USERS:
                if (!mIsOwner) {
                    item.setVisibility(View.GONE);
                }
                break;
            case OWNERS_ONLY_VISIBLE_TO_USERS:
                if(!mIsOwner){
                    item.setActionable(false);
                    if (mNewTicket) {
                        item.setVisibility(View.GONE);
                    }
                }
                break;
            case USER_CREATE:
                if (!mIsOwner && !mNewTicket) {
                    item.setActionable(false);
                }
                // otherwise field is permitted
                break;
            default:
                // USER_MODIFY
        }

        // A read-only ticket permission disables the row whatever its visibility.
        if(mPermsTickets == PermissionsPolicy.Permissions.Read) {
            item.setActionable(false);
        }
    }

    /**
     * The same visibility decisions as applyFieldCustomization, given as yes or no for menu items;
     * READ_ONLY and HIDDEN both give false. The required parameter does not affect the result.
     */
    public boolean shouldMenuItemBeVisible(Enumerations.FieldVisibilityStateType type, Enumerations.FieldRequiredStateType required){
        boolean visible = true;
        switch (type){
            case HIDDEN:
                visible = false;
                break;
            case READ_ONLY:
                visible = false;
                break;
            case OWNERS_ONLY_HIDDEN_FROM_USERS:
                if (!mIsOwner) {
                    visible = false;
                }
                break;
            case OWNERS_ONLY_VISIBLE_TO_USERS:
                if (!mIsOwner) {
                    visible = false;
                }
                break;
            case USER_CREATE:
                if (!mIsOwner && !mNewTicket) {
                    visible = false;
                }
                break;
        }

        //Without permissions it's not valid for interaction
        if(mPermsTickets == PermissionsPolicy.Permissions.Read) {
            visible = false;
        }
        return visible;
    }

    /**
     * Thin setters for the bound rows. Setters for value fields also reset the red required colour
     * once a value is present.
     */
    void setTitleLabel(String label) {
        mTitleItem.setLabel(label);
    }
    
    void setTitle(String title) {
        mTitleItem.setValue(title);
    }
    
    void setSummaryLabel(String label) {
        mSummaryItem.setLabel(label);
    }
    
    void setSummary(String summary) {
        mSummaryItem.setValue(summary);
        if (!TextUtils.isEmpty(summary)) {
            resetRequiredLabel(mSummaryItem);
        }
    }

    void setImpactLabel(String label) {
        mImpactItem.setLabel(label);
    }
    
    /**
     * The id parameter is not used; only the name is shown. setCategory, setStatus and setPriority
     * work the same way.
     */
    void setImpact(Long id, String impactName) {
        mImpactItem.setValue(impactName);
    }

    void setCategoryLabel(String label) {
        mCategoryItem.setLabel(label);
    }
    
    void setCategory(Long id, String categoryName) {
        mCategoryItem.setValue(categoryName);
    }

    void setStatusLabel(String label) {
        mStatusItem.setLabel(label);
    }
    
    void setStatus(Long id, String statusName) {
        mStatusItem.setValue(statusName);
    }

    void setPriorityLabel(String label) {
        mPriorityItem.setLabel(label);
    }
    
    void setPriority(Long id, String priorityName) {
        mPriorityItem.setValue(priorityName);
    }

    void setOwnerLabel(String label) {
        mOwnerItem.setLabel(label);
    }
    
    /**
     * Caches the owner id, null when there is no owner, for the required check. The name is shown
     * only for ids above 0, and the mail image only when an email address is present. Any non-zero
     * id resets the label colour.
     */
    public void setOwner(User owner){
        mOwner = owner != null ? owner.id : null;
        mOwnerItem.setValue(owner != null && owner.id > 0 ? owner.name : null);
        mOwnerItem.setImageVisible(owner != null && owner.email != null && !owner.email.isEmpty());
        mOwnerItem.setActive(true, true);
        if (mOwner != null && mOwner != 0){
            resetRequiredLabel(mOwnerItem);
        }
    }

    void setMachineLabel(String label) {
        mMachineItem.setLabel(label);
    }

    /**
     * Updates the row for a custom user key, if one was built. An id of 0 or null leaves the label
     * colour, so an unassigned required user stays flagged.
     */
    public void setCustomUser(String key, Long value, String name){
        if (mCustomViews.containsKey(key)) {
            ValueItemView textItem = (ValueItemView)mCustomViews.get(key);
            textItem.setValue(name);
            if (value != null && value != 0){
                resetRequiredLabel(textItem);
            }
        }
    }

    /**
     * Fetches a user by id and shows the full name; on failure the row shows the unassigned text
     * with id 0. The answer arrives asynchronously, after the row was built.
     */
    private void setUserDetails(String key, Long value){
        //support for user id
        getUserDetails(value, new OnNetUIListener<User>(getActivity(), OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(User user) {
                setCustomUser(key, user.id, user.fullName);
            }

            @Override
            protected void onNetUIFailure(Throwable e) {

                setCustomUser(key, 0L, getString(R.string.unassigned_custom_user));

                // Deal with an error
                DebugLog.e("Error retrieving users " + e.toString());
            }
        });
    }

    /**
     * Custom-field rows keyed by field key. Result cases look them up here to update the row after
     * an edit. Entries are overwritten when rows are rebuilt and cleared in onDestroyView.
     */
    private Map<String, ItemView> mCustomViews = new TreeMap<>();
    
    /**
     * Caches the id, 0 when there is no machine. The link image shows only for a positive id, and
     * only when inventory is not hidden.
     */
    public void setMachine(MachineSummary machine){
        mMachine = machine != null ? machine.id : 0;
        mMachineItem.setValue(machine != null && machine.id > 0 ? machine.name : null);
        mMachineItem.setImageVisible(machine != null && machine.id != null && machine.id > 0 && mPermsInventory != PermissionsPolicy.Permissions.Hide);
        mMachineItem.setActive(true, true);
        if (mMachine != null && mMachine != 0){
            resetRequiredLabel(mMachineItem);
        }
    }

    void setSeeAlsoLabel(String label) {
        mSeeAlsoItem.setLabel(label);
    }
    
    void setSeeAlso(int seeAlsoCount) {
        mSeeAlsoItem.setValue(seeAlsoCount);
    }

    void setReferrersLabel(String label) {
        mReferrersItem.setLabel(label);
    }
    
    void setReferrers(int referrersCount) {
        mReferrersItem.setValue(referrersCount);
    }

    void setAssetLabel(String label) {
        mAssetItem.setLabel(label);
    }

    /**
     * The image shows for a positive asset id. The asset permission is applied separately in fill.
     */
    void setAsset(AssetSummary asset) {
        mAssetItem.setValue(asset != null ? asset.name : null);
        mAssetItem.setActive(true, true);
        mAssetItem.setImageVisible(asset != null && asset.id > 0);
    }

    void setDueDateLabel(String label) {
        mDueDateItem.setLabel(label);
    }

    void setTicketQueueLabel(String label) {
        mTicketQueue.setLabel(label);
    }

    /**
     * Called from the queue listener with the queue name, or empty when no queue matched.
     */
    void setTicketQueue(String queue) {

        mTicketQueue.setValue(queue);
    }
    
    /**
     * Needs an attached listener and loaded enumerations, because both are read right away.
     */
    public void setDueDate(String dueDate){
        // Unless the due date was set manually, show the SLA duration or the SLA value of the priority
        Ticket ticket = getEventListener().getCurrentTicket();
        // A ticket without a priority is looked up as priority id 1.
        Long priorityId = ticket.priority != null ? ticket.priority.id : 1L;
        Enumerations.Priority priority = mEnumerations.getPriority(priorityId);


        // SLA applies when the priority exists, has SLA enabled and a positive minute count.
        boolean isSLAPopulated = priority != null && priority.slaEnabled && priority.slaMinutes > 0;
        boolean isManualDueDate = (ticket.isManualDueDate != null && ticket.isManualDueDate);

        String result = null;

        // SLA duration text is used when the due date is not manual and SLA applies, for a new
        // ticket or a ticket without an SLA list. Zero parts are left out, and "day", "hour" and
        // "minute" take a plural form above 1.
        if (!isManualDueDate && isSLAPopulated && (mNewTicket || ticket.slaList == null)) {
            // Example: 1565 minutes gives days = 1, hours = (1565 - 1440) / 60 = 2 and minutes =
            // 1565 - (1440 + 120) = 5, so the text reads "1 day 2 hours 5 minutes".
            Long days = priority.slaMinutes / 1440;
            Long hours = (priority.slaMinutes - (days * 1440)) / 60;
            Long minutes = priority.slaMinutes - (days * 1440 + hours * 60);

            result = String.format("%1$s%2$s%3$s",
                    days > 0    ? String.format("%1$d %2$s", days,      days > 1? "days " : "day ") : "",
                    hours > 0   ? String.format("%1$d %2$s", hours,     hours > 1? "hours " : "hour ") : "",
                    minutes > 0 ? String.format("%1$d %2$s", minutes,   minutes > 1? "minutes" : "minute") : "");
        } else {
            result = dueDate;
            // When the due date is not manual, the given text is replaced by the SLA list entry
            // whose id equals the ticket's priority id, if such an entry exists.
            if (!isManualDueDate && ticket.slaList != null) {
                for(int i = 0; i < ticket.slaList.size(); i++) {
                    if (ticket.slaList.get(i).id.equals(ticket.priority.id)) {
                        result = ticket.slaList.get(i).slaValue;
                        break;
                    }
                }
            }
        }

        mDueDateItem.setActive(true);
        // An empty result shows no value but leaves the row active and clickable, so a due date
        // can still be picked.
        if(!TextUtils.isEmpty(result)){
            mDueDateItem.setValue(result);
            resetRequiredLabel(mDueDateItem);
        } else {
            mDueDateItem.setValue(null);
            mDueDateItem.setActive(true);
            mDueDateItem.setClickable(true);
        }
    }

    void setCreatedLabel(String label) {
        mCreatedItem.setLabel(label);
    }
    
    /**
     * Hides the row when there is no creation time and shows it again otherwise.
     */
    void setCreated(String created) {
        if (created == null || created.isEmpty()) {
            mCreatedItem.setVisibility(View.GONE);
        } else {
            mCreatedItem.setVisibility(View.VISIBLE);
            mCreatedItem.setValue(created);
        }
    }

    void setModifiedLabel(String label) {
        mModifiedItem.setLabel(label);
    }

    void setModified(String modified) {
        if (modified == null || modified.isEmpty()) {
            mModifiedItem.setVisibility(View.GONE);
        } else {
            mModifiedItem.setVisibility(View.VISIBLE);
            mModifiedItem.setValue(modified);
        }
    }

    void setSubmitterLabel(String label) {
        mSubmitterItem.setLabel(label);
    }
    
    /**
     * Stores the id even when it is null. The name and info image appear only for ids above 0.
     */
    public void setSubmitter(Long submitter, String fullName) {
        mSubmitter = submitter;
        mSubmitterItem.setValue(mSubmitter != null && mSubmitter > 0 ? fullName : null);
        mSubmitterItem.setImageVisible(mSubmitter != null && mSubmitter > 0);
        mSubmitterItem.setActive(true, true);
        if (mSubmitter != null && mSubmitter != 0){
            resetRequiredLabel(mSubmitterItem);
        }
    }

    void setCCLabel(String label) {
        mCCListItem.setLabel(label);
    }
    
    /**
     * Updates the count and, when at least one address is present, clears the red colour.
     */
    void setCCList(List<String> cc) {
        setCC(cc.size());
        if (cc.size() > 0){
            resetRequiredLabel(mCCListItem);
        }
    }
    
    /**
     * Shows the count through a format string, or no value at 0. The row is active only on REST
     * API 2 or newer, and its image shows when the count is positive.
     */
    void setCC(int count) {
        mCcCount = count;
        mCCListItem.setValue(mCcCount > 0 ? String.format(getString(R.string.ticket_cclist_members_format), mCcCount) : null);
        if(getRestApiVersion() >= 2){
            mCCListItem.setActive(true, true);
        } else {
            mCCListItem.setActive(false, false);
        }
        mCCListItem.setImageVisible(mCcCount > 0);
    }

    void setResolutionLabel(String label) {
        mResolutionItem.setLabel(label);
    }
    
    /**
     * The row is always made active, even when the resolution is empty.
     */
    void setResolution(String resolution) {
        mResolutionItem.setValue(resolution);
        mResolutionItem.setActive(true);
        // A null or empty resolution keeps the current label colour.
        if (!TextUtils.isEmpty(resolution)){
            resetRequiredLabel(mResolutionItem);
        }
    }
    
    /**
     * The last list passed to setCustomFields.
     */
    private List<CustomField> mCustomFields;
    
    /**
     * One custom field as prepared by generateCustomFieldList: its field-map key, its current
     * value as text, and its definition.
     */
    private class CustomField{
        public String key, ticketText;
        public Enumerations.Field fieldInfo;
    }
    
    /**
     * Clears the previous list, then rebuilds every row. With an empty list the group is left as
     * it is. Rows are built in list order, and list index 0 gets the head layout.
     */
    void setCustomFields(List<CustomField> customFields){
        if (mCustomFields != null){
            mCustomFields.clear();
        }
        mCustomFields = customFields;
        if (customFields.size() > 0){
            mTicketCustomFieldsGroup.setVisibility(View.VISIBLE);
            mTicketCustomFieldsGroup.removeAllViews();
            for (int i = 0; i < customFields.size(); i++){
                CustomField customField = customFields.get(i);
                
                String allowedValues = customField.fieldInfo.allowedValues;
                // Fields whose allowed values start with "query:", in any case, get no row.
                if (allowedValues == null || !allowedValues.toLowerCase(Locale.US).startsWith("query:")){
                    View customView = createCustomView(customField, i == 0);
                    if(customView != null) {
                        mTicketCustomFieldsGroup.addView(customView);
                    }
                }
            }
        }
    }
    
    /**
     * Picks a builder by field type. HIDDEN fields and types without a branch return null, and the
     * caller skips them. SELECT passes singleSelect true and MULTISELECT passes false.
     */
    private View createCustomView(final CustomField field, boolean firstView){
        if (field.fieldInfo.visible == Enumerations.FieldVisibilityStateType.HIDDEN){
            return null;
        }
        View view = null;
        if (field.fieldInfo.type == Enumerations.FieldType.CHECKBOX) {
            view = createCustomCheckboxView(field, firstView);
        } else if (field.fieldInfo.type == Enumerations.FieldType.TEXT){
            view = createCustomTextView(field, firstView);
        } else if (field.fieldInfo.type == Enumerations.FieldType.NOTES){
            view = createCustomMultilineTextView(field,firstView);
        } else if (field.fieldInfo.type == Enumerations.FieldType.LINK){
            view = createCustomLinkView(field, firstView, true);
        } else if (field.fieldInfo.type == Enumerations.FieldType.INTEGER){
            view = createCustomIntegerView(field, firstView);
        } else if (field.fieldInfo.type == Enumerations.FieldType.SELECT){
            view = createCustomSingleSelectView(field, firstView, true);
        } else if (field.fieldInfo.type == Enumerations.FieldType.MULTISELECT){
            view = createCustomMultiSelectView(field, firstView, false);
        } else if (field.fieldInfo.type == Enumerations.FieldType.DATE){
            view = createCustomDateView(field, firstView);
        } else if (field.fieldInfo.type == Enumerations.FieldType.TIMESTAMP){
            view = createCustomTimeStampView(field, firstView);
        } else if (field.fieldInfo.type == Enumerations.FieldType.USER){
            view = createCustomUserView(field, firstView);
        }
        return view;
    }

    /**
     * Builds a checkbox row and registers it for required checks, where unchecked counts as
     * missing. Each click writes "1" or "0" through editCustomCheckboxField.
     */
    private View createCustomCheckboxView(final CustomField field, boolean firstView){
        LayoutInflater li = getActivity().getLayoutInflater();
        View customCheckboxView = li.inflate(firstView ? R.layout.item_ticket_custom_checkbox_field_head :  R.layout.item_ticket_custom_checkbox_field_tail, null);
        final CheckboxItemView customCheckboxItemView = (CheckboxItemView) customCheckboxView.findViewById(R.id.customCheckboxField);
        
        mCustomViews.put(field.key, customCheckboxItemView);

        // generateCustomFieldList encodes a true checkbox as "1" and false as "", so only "1"
        // checks the box.
        boolean valueForCheckbox = field.ticketText.equals("1");
        customCheckboxItemView.setLabel(field.fieldInfo.fieldLabel);

        if (mNewTicket) {
            if (field.fieldInfo.defaultValues != null && ! field.fieldInfo.defaultValues.isEmpty()) {

                //"1" means checked, any other default value leaves the checkbox unchecked
                customCheckboxItemView.setChecked(field.fieldInfo.defaultValues.equals("1") ? true : false);
            }
        } else {
            customCheckboxItemView.setChecked(valueForCheckbox);
        }
        // The label read back from the view is the key in the required maps.
        processRequiredCustomFields(field,
                customCheckboxItemView.getLabel(),
                customCheckboxItemView);

        // The click listener sits on the checkbox itself, so the tapped view can be cast to
        // CheckBox.
        customCheckboxItemView.setCheckboxClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View item) {
                item.requestFocus();
                if (getEventListener() != null) {

                    CheckBox checkedItem = (CheckBox)item;
                    //0 is a special value indicating the customCheckbox is unselected
                    
                    String newValue = checkedItem.isChecked() ? "1" : "0";
                    editCustomCheckboxField(field.key, newValue, customCheckboxItemView);
                }
            }
        });

        applyFieldCustomization(customCheckboxItemView, field.fieldInfo.visible, field.fieldInfo.requiredState);

        return customCheckboxView;
    }

    /**
     * Builds a single-line text row: the default value for a new ticket, the stored text
     * otherwise, blank when neither is set. Clicks open the editor with the displayed value.
     */
    private View createCustomTextView(final CustomField field, boolean firstView){
        LayoutInflater li = getActivity().getLayoutInflater();
        View customTextView = li.inflate(firstView ? R.layout.item_ticket_custom_text_field_head :  R.layout.item_ticket_custom_text_field_tail, null);
        final ValueItemView customTextItemView = (ValueItemView)customTextView.findViewById(R.id.customTextField);
        
        mCustomViews.put(field.key, customTextItemView);

        customTextItemView.setLabel(field.fieldInfo.fieldLabel);
        customTextItemView.setValue("");

        if (mNewTicket) {
            if (field.fieldInfo.defaultValues != null && ! field.fieldInfo.defaultValues.isEmpty()) {
                customTextItemView.setValue(field.fieldInfo.defaultValues);
            }
        } else {
            if(field.ticketText != null && !field.ticketText.isEmpty()){
                customTextItemView.setValue(field.ticketText);
            }
        }
        processRequiredCustomFields(field,
                customTextItemView.getLabel(),
                customTextItemView);

        // Must follow processRequiredCustomFields, because the hint depends on the always-required
        // map it fills.
        if(mAlwaysRequiredCustomFields.containsKey(customTextItemView.getLabel())){
            customTextItemView.setHint(getString(R.string.required_field));
        }


        customTextItemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View item) {
                item.requestFocus();
                // Any required state other than NOT_REQUIRED makes the editor reject an empty
                // entry; required-on-close fields count too.
                boolean fieldRequired = field.fieldInfo.requiredState != Enumerations.FieldRequiredStateType.NOT_REQUIRED;
                editCustomTextField(field.key, field.fieldInfo.fieldLabel, customTextItemView.getValue(), false, fieldRequired);
            }
        });

        applyFieldCustomization(customTextItemView, field.fieldInfo.visible, field.fieldInfo.requiredState);

        return customTextView;
    }

    /**
     * The same shape as the text row, but clicks open the date editor. Default and stored values
     * are shown as given, without reformatting.
     */
    private View createCustomDateView(final CustomField field, boolean firstView){
        LayoutInflater li = getActivity().getLayoutInflater();
        View customTextView = li.inflate(firstView ? R.layout.item_ticket_custom_text_field_head :  R.layout.item_ticket_custom_text_field_tail, null);
        final ValueItemView customTextItemView = (ValueItemView)customTextView.findViewById(R.id.customTextField);

        mCustomViews.put(field.key, customTextItemView);

        customTextItemView.setLabel(field.fieldInfo.fieldLabel);
        customTextItemView.setValue("");

        if (mNewTicket) {
            if (field.fieldInfo.defaultValues != null && !field.fieldInfo.defaultValues.isEmpty()) {
                customTextItemView.setValue(field.fieldInfo.defaultValues);
            }
        } else {
            if(field.ticketText != null && !field.ticketText.isEmpty()){
                customTextItemView.setValue(field.ticketText);
            }
        }
        processRequiredCustomFields(field,
                customTextItemView.getLabel(),
                customTextItemView);

        if(mAlwaysRequiredCustomFields.containsKey(customTextItemView.getLabel())){
            customTextItemView.setHint(getString(R.string.required_field));
        }

        customTextItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View item) {
                item.requestFocus();
                editCustomDateField(field.key, field.fieldInfo.fieldLabel, customTextItemView.getValue());
            }
        });

        applyFieldCustomization(customTextItemView, field.fieldInfo.visible, field.fieldInfo.requiredState);

        return customTextView;
    }

    /**
     * The same shape again; clicks open the timestamp editor, answered under
     * REQUEST_EDIT_CUSTOM_TIMESTAMP.
     */
    private View createCustomTimeStampView(final CustomField field, boolean firstView){
        LayoutInflater li = getActivity().getLayoutInflater();
        View customTextView = li.inflate(firstView ? R.layout.item_ticket_custom_text_field_head :  R.layout.item_ticket_custom_text_field_tail, null);
        final ValueItemView customTextItemView = (ValueItemView)customTextView.findViewById(R.id.customTextField);

        mCustomViews.put(field.key, customTextItemView);

        customTextItemView.setLabel(field.fieldInfo.fieldLabel);
        customTextItemView.setValue("");

        if (mNewTicket) {
            if(field.fieldInfo.defaultValues != null && !field.fieldInfo.defaultValues.isEmpty()){
                customTextItemView.setValue(field.fieldInfo.defaultValues);
            }
        } else {
            if(field.ticketText != null && !field.ticketText.isEmpty()){
                customTextItemView.setValue(field.ticketText);
            }
        }
        processRequiredCustomFields(field,
                customTextItemView.getLabel(),
                customTextItemView);

        if(mAlwaysRequiredCustomFields.containsKey(customTextItemView.getLabel())){
            customTextItemView.setHint(getString(R.string.required_field));
        }

        customTextItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View item) {
                item.requestFocus();
                editCustomTimeStampField(field.key, field.fieldInfo.fieldLabel, customTextItemView.getValue());
            }
        });

        applyFieldCustomization(customTextItemView, field.fieldInfo.visible, field.fieldInfo.requiredState);

        return customTextView;
    }

    /**
     * Like the text row but with a multi-line layout. Clicks also need a listener, and they open
     * the editor in multi-line mode.
     */
    private View createCustomMultilineTextView(final CustomField field, boolean firstView){
        LayoutInflater li = getActivity().getLayoutInflater();
        View customMultiTextView = li.inflate(firstView ? R.layout.item_ticket_custom_multitext_field_head :  R.layout.item_ticket_custom_multitext_field_tail, null);
        final MultilineValueItemView customMultiTextItemView = (MultilineValueItemView)customMultiTextView.findViewById(R.id.customTextField);
        
        mCustomViews.put(field.key, customMultiTextItemView);

        customMultiTextItemView.setLabel(field.fieldInfo.fieldLabel);
        customMultiTextItemView.setValue("");

        if (mNewTicket) {
            if(field.fieldInfo.defaultValues != null && !field.fieldInfo.defaultValues.isEmpty()){
                customMultiTextItemView.setValue(field.fieldInfo.defaultValues);
            }
        } else {
            if(field.ticketText != null && !field.ticketText.isEmpty()){
                customMultiTextItemView.setValue(field.ticketText);
            }
        }
        processRequiredCustomFields(field,
                customMultiTextItemView.getLabel(),
                customMultiTextItemView);

        if(mAlwaysRequiredCustomFields.containsKey(customMultiTextItemView.getLabel())){
            customMultiTextItemView.setHint(getString(R.string.required_field));
        }


        customMultiTextItemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View item) {
                item.requestFocus();
                if (getEventListener() != null) {
                    boolean fieldRequired = field.fieldInfo.requiredState != Enumerations.FieldRequiredStateType.NOT_REQUIRED;
                    editCustomTextField(field.key, field.fieldInfo.fieldLabel, customMultiTextItemView.getValue(), true, fieldRequired);
                }
            }
        });

        applyFieldCustomization(customMultiTextItemView, field.fieldInfo.visible, field.fieldInfo.requiredState);

        return customMultiTextView;
    }
    
    /**
     * Selection row. The singleSelect flag from createCustomView is captured for the click, which
     * opens the chooser with the allowed-values string.
     */
    private View createCustomSingleSelectView(final CustomField field, boolean firstView, final boolean singleSelect){
        LayoutInflater li = getActivity().getLayoutInflater();
        View customTextView = li.inflate(firstView ? R.layout.item_ticket_custom_text_field_head :  R.layout.item_ticket_custom_text_field_tail, null);
        final ValueItemView customTextItemView = (ValueItemView)customTextView.findViewById(R.id.customTextField);
        
        mCustomViews.put(field.key, customTextItemView);
            
        customTextItemView.setLabel(field.fieldInfo.fieldLabel);
        customTextItemView.setValue("");

        if (mNewTicket) {
            if (field.fieldInfo.defaultValues != null && !field.fieldInfo.defaultValues.isEmpty()) {
                customTextItemView.setValue(field.fieldInfo.defaultValues);
            }
        } else {
            if(field.ticketText != null && !field.ticketText.isEmpty()){
                customTextItemView.setValue(field.ticketText);
            }
        }

        processRequiredCustomFields(field,
                customTextItemView.getLabel(),
                customTextItemView);

        if(mAlwaysRequiredCustomFields.containsKey(customTextItemView.getLabel())){
            customTextItemView.setHint(getString(R.string.required_field));
        }

        customTextItemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View item) {
                item.requestFocus();
                editCustomSelectionField(field.key, field.fieldInfo.fieldLabel, customTextItemView.getValue(), field.fieldInfo.allowedValues, singleSelect);
            }
        });
        
        applyFieldCustomization(customTextItemView, field.fieldInfo.visible, field.fieldInfo.requiredState);

        return customTextView;
    }
    
    /**
     * Multi-selection row. A new ticket's default is shown as given.
     */
    private View createCustomMultiSelectView(final CustomField field, boolean firstView, final boolean singleSelect){
        LayoutInflater li = getActivity().getLayoutInflater();
        View customTextView = li.inflate(firstView ? R.layout.item_ticket_custom_text_field_head :  R.layout.item_ticket_custom_text_field_tail, null);
        final ValueItemView customTextItemView = (ValueItemView)customTextView.findViewById(R.id.customTextField);
        
        mCustomViews.put(field.key, customTextItemView);
            
        customTextItemView.setLabel(field.fieldInfo.fieldLabel);
        customTextItemView.setValue("");

        if (mNewTicket) {
            if (field.fieldInfo.defaultValues != null && !field.fieldInfo.defaultValues.isEmpty()) {
                customTextItemView.setValue(field.fieldInfo.defaultValues);
            }
        } else {
            // The stored JSON array string is shown as a ", "-separated list, and an empty array
            // shows nothing.
            if(field.ticketText != null && !Utilities.isJSONArrayStringEmpty(field.ticketText)){
                customTextItemView.setValue(Utilities.fromJSONArrayStringToCharacterDelimitedString(field.ticketText, ", "));
            }
        }

        processRequiredCustomFields(field,
                customTextItemView.getLabel(),
                customTextItemView);

        if(mAlwaysRequiredCustomFields.containsKey(customTextItemView.getLabel())){
            customTextItemView.setHint(getString(R.string.required_field));
        }

        customTextItemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View item) {
                item.requestFocus();
                // The displayed list is turned back into a JSON array string by splitting on ",",
                // because editCustomSelectionField parses JSON for multi-select.
                editCustomSelectionField(field.key, field.fieldInfo.fieldLabel, Utilities.fromCharacterDelimitedStringToJSONArrayString(customTextItemView.getValue(), ","), field.fieldInfo.allowedValues, singleSelect);
            }
        });
        applyFieldCustomization(customTextItemView, field.fieldInfo.visible, field.fieldInfo.requiredState);

        return customTextView;
    }
    
    /**
     * Link row with an image that opens the URL in a browser. The removeUnderlinesFromUrl
     * parameter is not read here.
     */
    private View createCustomLinkView(final CustomField field, boolean firstView, boolean removeUnderlinesFromUrl){
        LayoutInflater li = getActivity().getLayoutInflater();
        View customTextView = li.inflate(firstView ? R.layout.item_ticket_custom_link_field_head : R.layout.item_ticket_custom_link_field_tail, null);

        final ImageValueItemView imgValueItemValue = (ImageValueItemView) customTextView.findViewById(R.id.customImgValueTextField);
        
        mCustomViews.put(field.key, imgValueItemValue);
        imgValueItemValue.setLabel(field.fieldInfo.fieldLabel);
        imgValueItemValue.setValue("");

        if (mNewTicket) {
            if(field.fieldInfo.defaultValues != null && !field.fieldInfo.defaultValues.isEmpty()){
                imgValueItemValue.setValue(field.fieldInfo.defaultValues);
            }
        } else {
            if(field.ticketText != null && !field.ticketText.isEmpty()) {
                imgValueItemValue.setValue(field.ticketText);
            }
        }

        // The image and permitted state come from the ticket's stored text, not from a new
        // ticket's default value.
        if (Utilities.isValidUrl(field.ticketText)) {
            imgValueItemValue.setImageVisible(true);
            imgValueItemValue.setPermitted(true, true);
        } else {
            imgValueItemValue.setImageVisible(false);
            imgValueItemValue.setPermitted(true, false);
        }

        processRequiredCustomFields(field,
                imgValueItemValue.getLabel(),
                imgValueItemValue);

        if(mAlwaysRequiredCustomFields.containsKey(imgValueItemValue.getLabel())){
            imgValueItemValue.setHint(getString(R.string.required_field));
        }

        imgValueItemValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View item) {
                item.requestFocus();
                boolean fieldRequired = field.fieldInfo.requiredState != Enumerations.FieldRequiredStateType.NOT_REQUIRED;
                editCustomLinkField(field.key, field.fieldInfo.fieldLabel, imgValueItemValue.getValue(), fieldRequired);
            }
        });

        // The image launches ACTION_VIEW only when the displayed value passes Utilities.isValidUrl
        // at the moment of the tap.
        imgValueItemValue.setImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View item) {
                item.requestFocus();
                if(Utilities.isValidUrl(imgValueItemValue.getValue())){
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(imgValueItemValue.getValue()));
                    startActivity(browserIntent);
                }
            }
        });

        applyFieldCustomization(imgValueItemValue, field.fieldInfo.visible, field.fieldInfo.requiredState);

        return customTextView;
    }

    public static boolean isValidK1Url(String urlString) {
        return urlString.contains("://");
    }

    /**
     * Integer row. A new ticket parses the default as a long; a non-numeric or empty default is
     * logged and the row stays blank. An existing ticket shows the stored text, which is "" when
     * unset.
     */
    private View createCustomIntegerView(final CustomField field, boolean firstView){
        LayoutInflater li = getActivity().getLayoutInflater();
        View customIntView = li.inflate(firstView ? R.layout.item_ticket_custom_int_field_head :  R.layout.item_ticket_custom_int_field_tail, null);
        final IntegerCountValueItemView intCountItemView = (IntegerCountValueItemView)customIntView.findViewById(R.id.customIntField);

        mCustomViews.put(field.key, intCountItemView);

        intCountItemView.setLabel(field.fieldInfo.fieldLabel);
        intCountItemView.setValue("");

        if (mNewTicket) {
            if (field.fieldInfo.defaultValues != null) {
                try {
                    intCountItemView.setValue(Long.parseLong(field.fieldInfo.defaultValues));
                }catch(NumberFormatException exception){
                    DebugLog.e(field.fieldInfo.defaultValues, exception);
                }
            }else{
                DebugLog.w("default int value is null");
            }
        } else{
            intCountItemView.setValue(field.ticketText);
        }
        processRequiredCustomFields(field,
                intCountItemView.getLabel(),
                intCountItemView);

        if(mAlwaysRequiredCustomFields.containsKey(intCountItemView.getLabel())){
            intCountItemView.setHint(getString(R.string.required_field));
        }

        intCountItemView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View item) {
                item.requestFocus();
                boolean fieldRequired = field.fieldInfo.requiredState != Enumerations.FieldRequiredStateType.NOT_REQUIRED;
                editCustomIntField(field.key, field.fieldInfo.fieldLabel, intCountItemView.getValue(), fieldRequired);
            }
        });

        applyFieldCustomization(intCountItemView, field.fieldInfo.visible, field.fieldInfo.requiredState);

        return customIntView;
    }

    /**
     * User row. The stored or default value is read as a user id: 0 shows the unassigned text,
     * other ids are resolved asynchronously, and text that is not a number is shown as it is. That
     * covers the full name generateCustomFieldList uses when the field holds a user object. Below
     * REST API 2 the row is read-only.
     */
    private View createCustomUserView(final CustomField field, boolean firstView){
        LayoutInflater li = getActivity().getLayoutInflater();
        View customTextView = li.inflate(firstView ? R.layout.item_ticket_custom_text_field_head :  R.layout.item_ticket_custom_text_field_tail, null);
        final ValueItemView customUserView = (ValueItemView)customTextView.findViewById(R.id.customTextField);

        mCustomViews.put(field.key, customUserView);

        customUserView.setLabel(field.fieldInfo.fieldLabel);
        customUserView.setValue("");

        String customUserId = null;
        if (mNewTicket) {
            if(field.fieldInfo.defaultValues != null && !field.fieldInfo.defaultValues.isEmpty()){
                customUserId = field.fieldInfo.defaultValues;
            }
        } else {
            if (field.ticketText != null && !field.ticketText.isEmpty()) {
                customUserId = field.ticketText;
            }
        }

        // A value that is not a number throws NumberFormatException and falls back to displaying
        // the ticket text.
        if(customUserId != null){
            try{
                long id = Long.parseLong(customUserId);
                if(id == 0){
                    setCustomUser(field.key, id, getString(R.string.unassigned_custom_user));
                } else{
                    setUserDetails(field.key, id);
                }
            } catch (NumberFormatException e) {
                customUserView.setValue(field.ticketText);
            }
        }

        processRequiredCustomFields(field,
                customUserView.getLabel(),
                customUserView);

        if(mAlwaysRequiredCustomFields.containsKey(customUserView.getLabel())){
            customUserView.setHint(getString(R.string.required_field));
        }

        // Created on first use and shared by every custom user row.
        if (mCustomUserActionModes == null) {
            mCustomUserActionModes = new TreeMap<>();
        }

        // Below REST API 2 no listeners are attached at all.
        if(getRestApiVersion() >= 2){
            customUserView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View item) {
                    item.requestFocus();
                    // While a clear mode is open for this field, the click is ignored.
                    if(!mCustomUserActionModes.containsKey(field.key)){
                        editCustomUserField(field.key, field.fieldInfo.fieldLabel, customUserView.getValue());
                    }
                }
            });

            customUserView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View item) {
                    item.requestFocus();
                    if(!mCustomUserActionModes.containsKey(field.key)) {
                        // The long press opens a clear mode for this field only. Its destroy
                        // callback removes the entry, so the row becomes clickable again.
                        mCustomUserActionModes.put(field.key, getActivity().startActionMode(new ActionMode.Callback() {
                            @Override
                            public void onDestroyActionMode(ActionMode mode) {
                                mCustomUserActionModes.remove(field.key);
                            }

                            @Override
                            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                                MenuInflater inflater = mode.getMenuInflater();
                                inflater.inflate(R.menu.context_ticket_detail_custom_user, menu);
                                return true;
                            }

                            @Override
                            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                                mode.finish();
                                unpickCustomUserField(field.key);
                                return true;
                            }

                            @Override
                            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                                return false;
                            }
                        }));
                    }
                    return false;
                }
            });
        } else{
            customUserView.setActionable(false);
        }

        applyFieldCustomization(customUserView,
                field.fieldInfo.visible,
                field.fieldInfo.requiredState);

        return customTextView;
    }

    /**
     * REST API 5 or newer fetches one user by id. Older servers fetch the user list and forward
     * only the entry with a matching id.
     */
    private void getUserDetails(final Long id, INetListener<User> listener){
        if(getRestApiVersion() >= 5){
            OnNetListener<User> netListener = new OnNetListener<>(getActivity(), OnNetListener.Timeout.DETECT, listener);
            SpiceTask task = K1000.getSession().getUser(id, netListener);
            getSpiceManager().execute(task, task.getSpiceKey(), 3000, netListener);
        } else {
            // Wraps the caller's listener and passes every callback except success through
            // unchanged. If no user in the list matches, the caller gets neither success nor
            // failure.
            OnNetListener<User_Paged> netListener = new OnNetListener<User_Paged>(getActivity(), OnNetListener.Timeout.DETECT, null){

                @Override
                public void onNetStart() {
                    listener.onNetStart();
                }

                @Override
                public void onNetSuccess(User_Paged result) {
                    for(User user: result.result){
                        if(user.id.equals(id)){
                            listener.onNetSuccess(user);
                            break;
                        }
                    }
                }

                @Override
                public boolean onNetFailure(Throwable e) {
                    return listener.onNetFailure(e);
                }

                @Override
                public void onNetCancel() {
                    listener.onNetCancel();
                }

                @Override
                public void onNetRequestNotFound() {
                    listener.onNetRequestNotFound();
                }

                @Override
                public void onNetProgress(float percentComplete) {
                    listener.onNetProgress(percentComplete);
                }
            };

            SpiceTask task = K1000.getSession().getUsers(0, -1, "", "", "", "", netListener);
            getSpiceManager().execute(task, task.getSpiceKey(),3000, netListener);
        }
    }

    /**
     * Turns the field map's custom fields into CustomField entries with their values as text.
     */
    private List<CustomField> generateCustomFieldList(Ticket currentTicket, Enumerations enumerations){
        List<CustomField> result = new ArrayList<>();

        for (Map.Entry<String,Enumerations.Field> entry : enumerations.fieldsMap.entrySet()){
            String key = entry.getKey();
            // Keeps keys whose first seven characters, lower-cased, are "custom_". "CUSTOM_3"
            // qualifies, and "custom" is too short; the length check guards the substring.
            if (key.length() > 6 && key.substring(0, 7).toLowerCase().matches("custom_")){
                String value = "";
                switch (entry.getValue().type){
                    case CHECKBOX:
                        boolean ticketBoolean = currentTicket.getCustomBool(key);
                        value = ticketBoolean ? "1" : "";
                        break;
                    case INTEGER:
                        Long ticketLong = currentTicket.getCustomLong(key);
                        // A null value is represented as an empty string
                        value = ticketLong != null ? String.valueOf(ticketLong) : "";
                        break;
                    case USER:
                        // A user field may hold a plain string, used as it is, or a user object,
                        // whose full name is used.
                        if (currentTicket.customFields.get(key) instanceof String){
                            value = (String)currentTicket.customFields.get(key);
                        } else {
                            User user = currentTicket.getCustomUser(key);
                            value = user != null ? user.fullName : "";
                        }
                        break;
                    default:
                        value = (String)currentTicket.customFields.get(key);
                        break;
                }
                value = value != null ? value : "";
                // Values starting with "query:", after trimming and lower-casing, get no entry.
                if (value.trim().toLowerCase(Locale.US).startsWith("query:")){
                    continue;
                }

                Enumerations.Field field = entry.getValue();

                CustomField custom = new CustomField();
                custom.key = key;
                custom.fieldInfo = field;
                custom.ticketText = value;

                result.add(custom);
                // Marks the key as an array on the ticket passed in, so this method changes that
                // ticket.
                if (field.type == Enumerations.FieldType.MULTISELECT){
                    currentTicket.customFieldSpecial.put(key, Ticket.CustomFieldType.ARRAY);
                }
            }

        }

        return result;
    }
    
    /**
     * Scrolls the form back to the top.
     */
    @Override
    public void scrollToTop() {
        mScroll.smoothScrollTo(0, 0);
    }

    /**
     * Posts a RefreshTicketCommentFragment event to whichever subscribers are registered.
     */
    public void refreshComments() {
        EventBus.getDefault().post(new RefreshTicketCommentFragment());
    }
    
    /**
     * Contract with the host. getCurrentTicket is the source every edit clones from, doChange
     * receives each edited clone, saveTicket persists, and ticketRendered is called at the end of
     * fill.
     */
    public interface EventListener extends AbstractEntityFragment.EventListener {
        public Ticket getCurrentTicket();
        public void handleLoadingError(Throwable e);
        public void doChange(Ticket ticket);
        public boolean saveTicket();
        public boolean isNewTicket();
        public void ticketRendered();
    }

    /**
     * The instance is retained, so these maps would otherwise keep views from the destroyed
     * layout. The sticky fill event is removed so it is no longer delivered to later subscribers.
     */
    @Override
    public void onDestroyView(){
        super.onDestroyView();

        EventBus.getDefault().removeStickyEvent(FillTicketCommentFragment.class);
        mRequiredOnCloseCustomFields.clear();
        mAlwaysRequiredCustomFields.clear();
        mCustomViews.clear();
        if(mCustomUserActionModes != null) {
            mCustomUserActionModes.clear();
        }
    }
}
