/*
 * Shows a ticket's logged work entries and their total hours, plus an editor for one new entry,
 * and pushes pending edits back to the ticket held by the event listener. A ticket arrives through
 * fill or refreshComments. These copy its pending new work and deletion ids into AppState, draw
 * the editor, and build rows from ticket.workList, loading that list over the network first when
 * it is absent. Edits to the new entry, picker choices and row deletions update AppState.
 * updateTicketWithWorkData or updateTicketWithDeletedWorkData then hand a cloned ticket to
 * doChange. AppState is serializable and saved with the instance state, so pending work, picker
 * state and the user list survive recreation.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.event.listeners.OnValueChangeListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.utilities.DateUtilities;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.PermissionsPolicy;
import com.selnenia.kace.k1mobile.domain.Ticket;
import com.selnenia.kace.k1mobile.domain.TicketWork;
import com.selnenia.kace.k1mobile.domain.TicketWork_Paged;
import com.selnenia.kace.k1mobile.domain.User;
import com.selnenia.kace.k1mobile.domain.User_Paged;
import com.selnenia.kace.k1mobile.event.DatePickerViewDateChanged;
import com.selnenia.kace.k1mobile.event.DatePickerViewShown;
import com.selnenia.kace.k1mobile.event.FillTicketCommentFragment;
import com.selnenia.kace.k1mobile.event.PickerViewHidden;
import com.selnenia.kace.k1mobile.event.RefreshTicketCommentFragment;
import com.selnenia.kace.k1mobile.event.TimePickerViewShown;
import com.selnenia.kace.k1mobile.event.TimePickerViewTimeChanged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.ui.item.DatePickerPickerInputValueItemView;
import com.selnenia.kace.k1mobile.ui.item.EditTextItemView;
import com.selnenia.kace.k1mobile.ui.item.ImageItemView;
import com.selnenia.kace.k1mobile.ui.item.TimePickerPickerInputValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/**
 * getEventListener returns the inherited mEventListener, and every read of the current ticket and
 * every doChange call goes through it.
 */
public class TicketWorkFragment extends AbstractTicketCommentBaseFragment {

    /**
     * Key under which the whole AppState is stored in the saved-instance Bundle.
     */
    private static final String APP_STATE = "com.selnenia.kace.k1mobile.fragments.servicedesk.TicketWorkFragment.AppState";
    private static final String BASE = "com.selnenia.kace.k1mobile.fragments.servicedesk.TicketWorkFragment.";

    /**
     * The handler and runnable debounce note typing. Each keystroke reposts the runnable, so it
     * acts only after the note has stayed unchanged for a full tick.
     */
    private Handler mCheckForNoteChangesHandler = null;
    private Runnable mCheckForNoteChangesRunnable = null;

    @BindView(R.id.ticketWorkGroup)
    LinearLayout mTicketWorkGroup;

    @BindView(R.id.totalHours)
    ValueItemView mTotalHoursItem;

    @BindView(R.id.newWorkDetails)
    LinearLayout mNewWorkDetails;

    @BindView(R.id.modifiedDateWork)
    DatePickerPickerInputValueItemView mModifiedDate;

    @BindView(R.id.startWorkTime)
    TimePickerPickerInputValueItemView mStartTime;

    @BindView(R.id.endWorkTime)
    TimePickerPickerInputValueItemView mEndTime;

    @BindView(R.id.adjustmentHours)
    EditTextItemView mAdjustmentsHours;

    @BindView(R.id.workNote)
    EditTextItemView mWorkNote;

    @BindView(R.id.ticketAddNewWork)
    ImageItemView mNewWorkItem;

    /**
     * Maps a row's position among the drawn rows to its row view. Entries filtered out by
     * setTicketWork get no key, so this is not the index into workList. Each delete icon carries
     * its row's key as its tag.
     */
    Map<Integer, View> mWorkListViews = new HashMap<>();

    private OnNetUIListener<User_Paged> mGetUserListOnResultListener = null;
    /**
     * Set through setPermissions. It reaches the UI only once onActivityCreated copies it into a
     * fresh AppState, because fill reads only that copy.
     */
    PermissionsPolicy.Permissions mPermissions = PermissionsPolicy.Permissions.Hide;

    private AppState mAppState = new AppState();

    /**
     * Holds what must outlive recreation. onSaveInstanceState stores it whole under APP_STATE and
     * onActivityCreated restores it, so every field must stay Serializable.
     */
    private static class AppState implements Serializable {
        private static final long serialVersionUID = 1L;

        Ticket mTicket = null;
        PermissionsPolicy.Permissions mPermissions = PermissionsPolicy.Permissions.Hide;

        /**
         * Cache key of the last user-list request, taken from the task in getUsers.
         */
        String mGetUserListNetworkRequestKey;
        /**
         * Last user list loaded. getUserDetails searches it by id.
         */
        User_Paged mUsers;
        /**
         * The entry being composed, or null while the editor is closed. updateTicketWithWorkData
         * mirrors it into ticket.newWork.
         */
        TicketWork mNewTicketWork;
        /**
         * Ids of saved entries marked for deletion. Their rows are hidden, and their hours are
         * subtracted in the displayed change.
         */
        Set<Long> mDeleteWorkIds = new TreeSet<Long>();

        //controls picker requests
        boolean mIsModifiedPickerRequested = false;
        /**
         * At most one request flag is true, since each field's click handler sets its own flag and
         * clears the other two. The matching picker-shown event consumes the flag and turns it
         * into an underline flag.
         */
        boolean mIsStartWorkPickerRequested = false;
        boolean mIsEndWorkPickerRequested = false;

        //tracks which picker field is currently underlined
        boolean mIsModifiedDateUnderlined = false;
        /**
         * onResume clicks the field whose underline flag is set, so a picker that was open before
         * recreation comes back. PickerViewHidden clears all three flags.
         */
        boolean mIsStartWorkTimeUnderlined = false;
        boolean mIsEndWorkTimeUnderlined = false;

        /**
         * Sum of the hours of the saved work entries, pending deletions included, since
         * updateTotalHours shows those as the change. It is rebuilt from zero on every setTicketWork.
         */
        double mTotalHours = 0.0f;

        /**
         * Note text seen on the previous debounce tick. The runnable compares the current note
         * against it to decide whether typing has stopped.
         */
        String mNoteChanges = "";
    }

    /**
     * Handler() attaches to the looper of the thread constructing the fragment, so the note check
     * runs on that thread.
     */
    public TicketWorkFragment() {
        mCheckForNoteChangesHandler = new Handler();
        mCheckForNoteChangesRunnable = new Runnable() {
            @Override
            public void run() {
                String currentNoteValue = mWorkNote.getValue();
                // Example: the user types "ab" and pauses. The first tick compares "ab" with "",
                // stores "ab" and reschedules. The next tick sees "ab" again and pushes the ticket
                // update.
                if (mAppState.mNoteChanges.equals(currentNoteValue)) {
                    if (mAppState.mNewTicketWork != null) {
                        if (mAppState.mNewTicketWork.note != null)
                            mAppState.mNewTicketWork.note = mWorkNote.getValue();
                    }
                    // Runs once the note has settled, even when no new entry exists.
                    updateTicketWithWorkData();
                } else {
                    mAppState.mNoteChanges = currentNoteValue;
                    checkForMoreChanges();
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance is retained across configuration changes, so onCreate, and with it the two
        // calls below, runs once per instance. mAppState is still replaced from the Bundle in
        // onActivityCreated.
        setRetainInstance(true);

        registerForStickyEvents();
        setupListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A fresh start takes the permissions given to setPermissions. A restore replaces AppState
        // wholesale and redraws from the saved ticket, because the rebuilt views start empty.
        if (savedInstanceState == null) {
            mAppState = new AppState();
            mAppState.mPermissions = mPermissions;
        } else {
            mAppState = (AppState) savedInstanceState.getSerializable(APP_STATE);

            if (mAppState.mTicket != null) {
                fill(mAppState.mTicket);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //need to preserve current note value
        if (mAppState.mNewTicketWork != null) {
            // Note text reaches the entry only through the debounce, so text typed in the last
            // second would not be saved without this copy.
            mAppState.mNewTicketWork.note = mWorkNote.getValue();
        }

        outState.putSerializable(APP_STATE, mAppState);
    }

    @OnClick(R.id.ticketAddNewWork)
    public void addNewWorkButtonPressed(View v) {

        v.requestFocus();

        // The tag records whether the editor is open. TRUE means the icon shows remove, so this
        // press discards the new entry. FALSE or no tag opens the editor and reuses any entry
        // already in AppState.
        Boolean stateObject = mNewWorkItem.getTag() != null ? (Boolean) mNewWorkItem.getTag() : Boolean.FALSE;

        if (stateObject) {
            mAppState.mNewTicketWork = null;
            updateAddNewWorkItemIcon(true);
            updateTotalHours();
        } else {
            //creating a new work item
            if (mAppState.mNewTicketWork == null) {
                mAppState.mNewTicketWork = new TicketWork();
            }
            updateAddNewWorkItemIcon(false);
            updateTotalHours();
        }

        // With a null entry this only hides the editor. Otherwise it fills the editor fields from
        // the entry.
        updateNewWorkUI(mAppState.mNewTicketWork);

        // The ticket's newWork then follows the editor, and becomes null on discard.
        updateTicketWithWorkData();
    }

    /**
     * isAdd true shows the add icon, hides the details and tags FALSE. false shows remove, reveals
     * the details and tags TRUE. addNewWorkButtonPressed reads that tag on the next press.
     */
    private void updateAddNewWorkItemIcon(boolean isAdd) {

        if (isAdd) {
            mNewWorkItem.setTag(Boolean.FALSE);
            mNewWorkItem.setImage(R.drawable.icon_add);
            mNewWorkDetails.setVisibility(View.GONE);

        } else {
            mNewWorkItem.setTag(Boolean.TRUE);
            mNewWorkItem.setImage(R.drawable.icon_remove);
            mNewWorkDetails.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.modifiedDateWork)
    public void selectModifiedDateWork(View v) {

        // Records only which field was tapped. The picker-shown handlers read these flags to
        // decide which field to underline.
        mAppState.mIsModifiedPickerRequested = true;
        mAppState.mIsStartWorkPickerRequested = false;
        mAppState.mIsEndWorkPickerRequested = false;
    }

    @OnClick(R.id.startWorkTime)
    public void selectStartWorkTime(View v) {

        mAppState.mIsModifiedPickerRequested = false;
        mAppState.mIsStartWorkPickerRequested = true;
        mAppState.mIsEndWorkPickerRequested = false;
    }

    @OnClick(R.id.endWorkTime)
    public void selectEndWorkTime(View v) {

        mAppState.mIsModifiedPickerRequested = false;
        mAppState.mIsStartWorkPickerRequested = false;
        mAppState.mIsEndWorkPickerRequested = true;
    }

    @OnClick(R.id.adjustmentHours)
    public void selectAdjustmentHours(View v) {

        v.requestFocus();
    }

    @OnClick(R.id.workNote)
    public void selectNote(View v) {

        v.requestFocus();
    }

    @Override
    protected TicketDetailFragment.EventListener getEventListener() {
        return mEventListener;
    }

    /**
     * Has an effect only when called before onActivityCreated on a fresh start, because only then
     * is the value copied into AppState.
     */
    public void setPermissions(PermissionsPolicy.Permissions permissions) {
        mPermissions = permissions;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Users are requested on every start. When they arrive and rows already exist, the current
        // ticket is filled again.
        getUsers();
    }

    private void setupListeners() {
        mGetUserListOnResultListener = new OnNetUIListener<User_Paged>(getActivity(), OnNetListener.Timeout.DETECT) {

            @Override
            protected void onNetUISuccess(User_Paged users) {
                mAppState.mUsers = users;

                // With no rows drawn yet, the users are only stored.
                if (!mWorkListViews.isEmpty()) {
                    fetchTicketAndRefresh();
                }
            }

            @Override
            protected void onNetUIFailure(Throwable cause) {
                DebugLog.e("Error retrieving users " + cause.toString());
            }
        };
    }

    private void getUsers() {

        SpiceTask retrieveUsersTask = K1000.getSession().getUsers(0, -1, "", "", "", "", mGetUserListOnResultListener);
        mAppState.mGetUserListNetworkRequestKey = retrieveUsersTask.getSpiceKey();

        // The result is cached under the task's key for 24 hours (60 × 60 × 24 × 1000 = 86,400,000
        // ms), so later starts within a day can be served from the cache.
        getSpiceManager().execute(retrieveUsersTask, mAppState.mGetUserListNetworkRequestKey, 60 * 60 * 24 * 1000L, mGetUserListOnResultListener);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_ticket_work, container, false);
        ButterKnife.bind(this, view);

        // Starts with the editor closed. updateNewWorkUI changes this once a ticket is filled.
        mNewWorkItem.setTag(Boolean.FALSE);
        // Signed decimal input lets an adjustment subtract time, for example -0.5.
        mAdjustmentsHours.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        return view;
    }

    private void checkForMoreChanges() {

        // Removing before reposting restarts the one-second timer on each call, so the runnable
        // fires only after a full second with no further calls.
        mCheckForNoteChangesHandler.removeCallbacks(mCheckForNoteChangesRunnable);
        mCheckForNoteChangesHandler.postDelayed(mCheckForNoteChangesRunnable, 1000L);
    }

    @Override
    public void onResume() {
        super.onResume();

        mAdjustmentsHours.addTextWatcher(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable text) {
                String textValue = text.toString();

                double value = 0.0;
                try {
                    // Empty or partial text such as "" or "-" throws here and counts as 0.0, so
                    // the total and the ticket keep updating while the user types.
                    value = Double.valueOf(textValue);

                } catch (NumberFormatException ex) {
                    DebugLog.e(ex);
                }

                mAppState.mNewTicketWork.adjustmentHours = value;

                // The total is redrawn before the ticket copy is pushed, both on every keystroke.
                updateTotalHours();
                updateTicketWithWorkData();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
            }
        });

        mWorkNote.addTextWatcher(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable text) {
                text.toString();
                // Note edits only restart the debounce. The runnable copies the text and updates
                // the ticket.
                checkForMoreChanges();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
            }
        });

        // Each picker that was underlined before recreation is reopened by clicking its field 250
        // ms after resume.
        if (mAppState.mIsModifiedDateUnderlined) {
            Handler delayAction = new Handler();
            delayAction.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mModifiedDate.performClick();
                }
            }, 250);
        }

        if (mAppState.mIsStartWorkTimeUnderlined) {
            Handler delayAction = new Handler();
            delayAction.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mStartTime.performClick();
                }
            }, 250);
        }

        if (mAppState.mIsEndWorkTimeUnderlined) {
            Handler delayAction = new Handler();
            delayAction.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEndTime.performClick();
                }
            }, 250);
        }
    }

    @Override
    public void fill(Ticket ticket) {

        // Stores the ticket, hides the add button unless the saved permission is Write, then
        // redraws everything through refreshComments.
        mAppState.mTicket = ticket;
        mNewWorkItem.setActionable(true);

        if (mAppState.mPermissions != PermissionsPolicy.Permissions.Write) {
            mNewWorkItem.setVisibility(View.GONE);
        }

        refreshComments(ticket);
    }

    public void refreshComments(final Ticket ticket) {

        mAppState.mTicket = ticket;

        // Pending deletions and the new entry are taken from the ticket, so local state that was
        // never pushed through doChange is replaced.
        mAppState.mDeleteWorkIds.clear();
        mAppState.mDeleteWorkIds.addAll(ticket.deleteWorkIds);
        // AppState keeps a clone. updateTicketWithWorkData later compares it with ticket.newWork
        // by equals to decide whether to push a change.
        mAppState.mNewTicketWork = ticket.newWork == null ? null : (TicketWork) ticket.newWork.clone();

        updateNewWorkUI(ticket.newWork);

        if (ticket.workList != null) {
            setTicketWork(ticket.workList, ticket.deleteWorkIds);
        } else {
            // The list is loaded only for the ticket the listener currently holds. Any other
            // ticket stops here without rows being rebuilt.
            if (getEventListener() == null || !ticket.equals(getEventListener().getCurrentTicket())) {
                return;
            }
            getTicketWorkList(ticket, new OnValueChangeListener<TicketWork_Paged>() {
                @Override
                public void onValueChanged(TicketWork_Paged ticketWorkPaged) {
                    if (getEventListener().getCurrentTicket() != null) {
                        getEventListener().getCurrentTicket().workList = ticketWorkPaged.result;
                        // The work list is written to the listener's current ticket, and the rows
                        // are built from the loaded list.
                        setTicketWork(ticketWorkPaged.result, ticket.deleteWorkIds);
                    }
                }
            });
        }
    }

    private void updateNewWorkUI(TicketWork tw) {

        // A non-null tw must have non-null modified, start, stop and adjustmentHours, since each
        // is dereferenced below.
        if (tw == null) {
            updateAddNewWorkItemIcon(true);

        } else {
            updateAddNewWorkItemIcon(false);

            mModifiedDate.setValue(DateUtilities.getDateString(tw.modified));
            mStartTime.setValue(tw.start.toString());
            mEndTime.setValue(tw.stop.toString());

            mAdjustmentsHours.setValue(Double.toString(tw.adjustmentHours.doubleValue()));
            mWorkNote.setValue(tw.note);

            updateTotalHours();
        }
    }

    /**
     * Shows the saved total plus the pending change. The change is the new entry's hours minus the
     * hours of entries marked for deletion, looked up in the listener's current ticket. Example: a
     * saved total of 5.00, a new entry from 9:00 to 10:30 with adjustment 0, and one deleted
     * 2-hour entry give 1.5 - 2 = -0.5, shown as "5.00 - 0.50".
     */
    private void updateTotalHours() {

        float deltaAddNew = 0;
        if (mAppState.mNewTicketWork != null) {
            deltaAddNew = calculateDelta(mAppState.mNewTicketWork);
        }

        float deltaDelNew = 0;
        // Deleted entries are counted only when the listener's current ticket has a loaded
        // workList. Otherwise the deletion part stays 0.
        if (!mAppState.mDeleteWorkIds.isEmpty() && getEventListener() != null) {
            Ticket ticket = getEventListener().getCurrentTicket();
            if (ticket != null) {
                if (ticket.workList != null) {
                    for (TicketWork tw : ticket.workList) {
                        if (mAppState.mDeleteWorkIds.contains(tw.id)) {
                            deltaDelNew += calculateDelta(tw);
                        }
                    }
                }
            }
            deltaDelNew = -deltaDelNew;
        }

        float totalDelta = deltaAddNew + deltaDelNew;

        // Only when no entry is open and nothing is marked is the plain total shown. A zero change
        // with an open entry still shows "+ 0.00".
        if (mAppState.mNewTicketWork == null && mAppState.mDeleteWorkIds.isEmpty()) {
            // String.format uses the default locale, so the decimal separator may be a comma.
            mTotalHoursItem.setValue(String.format("%.2f", mAppState.mTotalHours));

        } else if (totalDelta >= 0.0) {
            mTotalHoursItem.setValue(String.format("%.2f + %.2f", mAppState.mTotalHours, totalDelta));

        } else {
            mTotalHoursItem.setValue(String.format("%.2f - %.2f", mAppState.mTotalHours, Math.abs(totalDelta)));
        }
    }

    /**
     * Returns hours as hour of day plus minutes/60, stop minus start, plus the adjustment.
     * Example: 9:15 (9.25) to 11:45 (11.75) with adjustment -0.5 gives 2.0. A stop before start
     * gives a negative value, for example 23:00 to 01:00 gives -22.
     */
    private float calculateDelta(final TicketWork ticketWork) {

        float startMinutes = (float) ticketWork.start.getMinute() / (float) 60;
        float stopMinutes = (float) ticketWork.stop.getMinute() / (float) 60;

        float startTime = (float) ticketWork.start.getHourOfDay() + startMinutes;
        float stopTime = (float) ticketWork.stop.getHourOfDay() + stopMinutes;

        float delta = (float) ((stopTime - startTime) + ticketWork.adjustmentHours);

        return delta;
    }

    /**
     * Searches the cached users one by one for the id. Returns null when users are not loaded, the
     * count is zero, or no id matches.
     */
    private User getUserDetails(Long id) {

        if (mAppState.mUsers != null && mAppState.mUsers.totalCount > 0) {
            for (User user : mAppState.mUsers.result) {
                if (user.id.equals(id)) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds all rows. Entries whose id is in filterItems get no row but still count in
     * mTotalHours.
     */
    void setTicketWork(List<? extends TicketWork> workList, Set<Long> filterItems) {

        // The group is emptied first, so a call replaces the rows rather than appending to them.
        mTicketWorkGroup.setVisibility(View.VISIBLE);
        mTicketWorkGroup.removeAllViews();

        mAppState.mTotalHours = 0.0f;
        final Activity activity = getActivity();
        // Without an activity no row can be inflated, so nothing is drawn and the total shows
        // 0.00.
        if (workList != null && activity != null && workList.size() > 0) {
            TicketWorkHolder workListItem = null;
            Integer workIndex = 0;

            for (TicketWork work : workList) {

                mAppState.mTotalHours += calculateDelta(work);

                if (filterItems.contains(work.id)) {
                    continue;
                }

                //Create view and holder
                View ticketItem = activity.getLayoutInflater().inflate(R.layout.item_ticket_work, null);
                // The row's tag holds the work id. The delete handler reads it back to know which
                // entry to mark.
                ticketItem.setTag(work.id);
                workListItem = new TicketWorkHolder(ticketItem);
                workListItem.fill(work);

                //Mappings used for ui update.
                mWorkListViews.put(workIndex, ticketItem);
                // The icon stores the row's key in mWorkListViews rather than the row itself. The
                // handler resolves key to row, then row to id.
                workListItem.deleteIcon.setTag(workIndex);
                workListItem.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object mappingKey = v.getTag();
                        if (mappingKey != null && mappingKey instanceof Integer) {
                            Integer index = (Integer) mappingKey;
                            View rmRequested = mWorkListViews.get(index);
                            if (rmRequested != null) {
                                Object idObj = rmRequested.getTag();
                                if (idObj != null && idObj instanceof Long) {
                                    Long id = (Long) idObj;
                                    // Marking adds the id to AppState, then pushes the set to the
                                    // ticket, which also redraws the total. Only then is the row
                                    // removed. Adding an id already present leaves the set
                                    // unchanged.
                                    mAppState.mDeleteWorkIds.add(id);
                                    updateTicketWithDeletedWorkData();
                                    mTicketWorkGroup.removeView(rmRequested);
                                }
                            }
                        } else {
                            DebugLog.e("ticket work delete error, no tag set");
                        }
                    }
                });

                mTicketWorkGroup.addView(ticketItem);

                workIndex++;
            }
        }

        // Shows the plain total first. updateTotalHours then replaces it with the pending change
        // when there is one.
        mTotalHoursItem.setValue(String.format("%.2f", mAppState.mTotalHours));

        updateTotalHours();
    }

    public void getTicketWorkList(Ticket ticket, final OnValueChangeListener<TicketWork_Paged> listener) {
        // A null ticket or id 0 returns without loading.
        if (ticket == null || ticket.id == 0) {
            return;
        }
        // The list is cleared before the activity and listener checks, so it stays cleared when
        // either is missing.
        ticket.workList = null;
        if (getActivity() == null || getEventListener() == null) {
            return;
        }
        final OnNetUIListener<TicketWork_Paged> ticketWorkListListener = new OnNetUIListener<TicketWork_Paged>(getActivity(), OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(TicketWork_Paged ticketWorkPaged) {
                listener.onValueChanged(ticketWorkPaged);
            }

            @Override
            protected void onNetUIFailure(Throwable cause) {
                // A failure is reported through the listener's handleLoadingError, and the
                // caller's listener is not called.
                if (getEventListener() != null) {
                    getEventListener().handleLoadingError(cause);
                }
            }
        };

        SpiceTask allTicketWorkTask = K1000.getSession().getTicketWorkList(ticket.id, ticketWorkListListener);
        // For the same key, a cached result up to 3 seconds old may be reused instead of a new
        // request.
        getSpiceManager().execute(allTicketWorkTask, allTicketWorkTask.getSpiceKey(), TimeUnit.SECONDS.toMillis(3), ticketWorkListListener);
    }

    protected void updateTicketWithWorkData() {

        if (getEventListener() != null) {
            Ticket ticket = getEventListener().getCurrentTicket();
            if (ticket != null) {
                // A change is sent when ticket.newWork is null or differs by equals from the
                // editor entry. When both are null, a change with newWork null is still sent.
                if (ticket.newWork == null || !ticket.newWork.equals(mAppState.mNewTicketWork)) {
                    //Create a copy of this ticket
                    Ticket newValues = (Ticket) ticket.clone();
                    if (mAppState.mNewTicketWork != null) {
                        newValues.newWork = (TicketWork) mAppState.mNewTicketWork.clone();
                    } else {
                        newValues.newWork = null;
                    }
                    getEventListener().doChange(newValues);
                }
            }
        }
    }

    protected void updateTicketWithDeletedWorkData() {

        if (getEventListener() != null) {
            Ticket ticket = getEventListener().getCurrentTicket();
            // Nothing is sent when no id is marked or when the ticket already holds an equal set.
            if (ticket != null && mAppState.mDeleteWorkIds.size() > 0) {

                if (!ticket.deleteWorkIds.equals(mAppState.mDeleteWorkIds)) {
                    //Create a copy of this ticket
                    Ticket newValues = (Ticket) ticket.clone();
                    // A new TreeSet is built, so later marks in AppState do not alter the set
                    // already sent.
                    newValues.deleteWorkIds = new TreeSet<>(mAppState.mDeleteWorkIds);

                    getEventListener().doChange(newValues);

                    updateTotalHours();
                }
            }
        }
    }

    public void onEvent(DatePickerViewDateChanged datePickerDateChanged) {

        Calendar cal = Calendar.getInstance();
        // Calendar.set takes a zero-based month, and the event's value is passed to it unchanged.
        // The time-of-day fields keep their current values.
        cal.set(datePickerDateChanged.year, datePickerDateChanged.monthOfYear, datePickerDateChanged.dayOfMonth);

        mAppState.mNewTicketWork.modified = cal.getTime();
        mModifiedDate.setValue(DateUtilities.getDateString(mAppState.mNewTicketWork.modified));

        updateTotalHours();
        updateTicketWithWorkData();
    }

    public void onEvent(TimePickerViewTimeChanged timePickerTimeChanged) {
        timePickerTimeChanged.getTime().toString();

        // The start underline selects the start field. Every other case, including no underline at
        // all, writes stop.
        if (mAppState.mIsStartWorkTimeUnderlined) {
            mAppState.mNewTicketWork.start = timePickerTimeChanged.getTime();
            mStartTime.setValue(mAppState.mNewTicketWork.start.toString());

        } else {
            mAppState.mNewTicketWork.stop = timePickerTimeChanged.getTime();
            mEndTime.setValue(mAppState.mNewTicketWork.stop.toString());
        }

        updateTicketWithWorkData();
        updateTotalHours();
    }

    public void onEvent(DatePickerViewShown datePickerViewShown) {

        // Acts only when the date field requested the picker. The request flag is consumed and
        // becomes the underline flag that onResume reads.
        if (mAppState.mIsModifiedPickerRequested) {

            mAppState.mIsModifiedPickerRequested = false;
            mAppState.mIsModifiedDateUnderlined = true;

            mModifiedDate.setUnderline(true);
        }
    }

    public void onEvent(TimePickerViewShown timePickerViewShown) {

        // Start is checked before end. Only one request flag can be set, since each click handler
        // clears the others.
        if (mAppState.mIsStartWorkPickerRequested) {

            mAppState.mIsStartWorkPickerRequested = false;
            mAppState.mIsStartWorkTimeUnderlined = true;

            mStartTime.setUnderline(true);
        } else if (mAppState.mIsEndWorkPickerRequested) {

            mAppState.mIsEndWorkPickerRequested = false;
            mAppState.mIsEndWorkTimeUnderlined = true;
            mEndTime.setUnderline(true);
        }
    }

    public void onEvent(PickerViewHidden pickerViewHidden) {

        // Hiding any picker clears all three underlines. A later time change then falls to the
        // stop branch unless the start field is reopened.
        mModifiedDate.setUnderline(false);
        mStartTime.setUnderline(false);
        mEndTime.setUnderline(false);

        mAppState.mIsModifiedDateUnderlined = false;
        mAppState.mIsStartWorkTimeUnderlined = false;
        mAppState.mIsEndWorkTimeUnderlined = false;
    }

    private void fetchTicketAndRefresh() {
        // Fills again from the listener's current ticket, if there is one.
        if (getEventListener() != null) {

            Ticket ticket = getEventListener().getCurrentTicket();
            if (ticket != null) {
                fill(ticket);
            }
        }
    }

    public void onEventMainThread(FillTicketCommentFragment commentFill) {
        fetchTicketAndRefresh();
    }

    /**
     * Unlike fill, this leaves the add button's visibility as it is.
     */
    public void onEventMainThread(RefreshTicketCommentFragment evt) {
        if (getEventListener() != null) {
            Ticket ticket = getEventListener().getCurrentTicket();

            if (ticket != null) {
                refreshComments(ticket);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The row views die with the view, so their key map is emptied. AppState keeps the data
        // needed to rebuild them.
        mWorkListViews.clear();
    }

    /**
     * Binds one row's views and fills them from a TicketWork. modified, start, stop and
     * adjustmentHours are dereferenced, so they must be non-null.
     */
    public class TicketWorkHolder {
        @BindView(R.id.workDateValue)
        TextView workDateValue;

        @BindView(R.id.workStartValue)
        TextView workStartValue;

        @BindView(R.id.workStopValue)
        TextView workStopValue;

        @BindView(R.id.workAdjValue)
        TextView workAdjValue;

        @BindView(R.id.workNoteValue)
        TextView workNoteValue;

        @BindView(R.id.userName)
        TextView userName;

        @BindView(R.id.deleteIcon)
        ImageView deleteIcon;


        TicketWork mTicketWork;

        public TicketWorkHolder(View root) {
            ButterKnife.bind(this, root);
        }

        public void fill(TicketWork work) {
            mTicketWork = work;

            workDateValue.setText(DateUtilities.getDateString(mTicketWork.modified));
            workStartValue.setText(mTicketWork.start.toString());
            workStopValue.setText(mTicketWork.stop.toString());
            workAdjValue.setText(Double.toString(mTicketWork.adjustmentHours.doubleValue()));
            workNoteValue.setText(mTicketWork.note);

            // A work entry without a user shows an empty name. Otherwise the user field is cast to
            // User to read its name.
            if (null == mTicketWork.user) {
                userName.setText("");
            } else {
                userName.setText(((User) mTicketWork.user).name);
            }
        }
    }
}
