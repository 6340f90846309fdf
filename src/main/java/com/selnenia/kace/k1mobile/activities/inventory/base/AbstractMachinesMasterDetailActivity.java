/*
 * Runs a list-and-detail screen for machines. The list side pages machine summaries through the
 * subclass's getMachineSummaries, using the current search and sort state. The detail side loads
 * one full machine by id, keeps it as the selected machine and adds it to the recent machines. The
 * selected machine decides which of three detail menu actions are visible (force check-in, managed
 * install, run script), and those actions act on it. The key of a pending force check-in is saved
 * with the instance state, so after a restore its result listener can be attached again.
 */
package com.selnenia.kace.k1mobile.activities.inventory.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.event.listeners.OnSortOptionChangeListener;
import com.selnenia.kace.common.network.PaginatedResult;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MMasterDetailActivity;
import com.selnenia.kace.k1mobile.activities.installs.CompatibleManagedInstallsActivity;
import com.selnenia.kace.k1mobile.activities.installs.CompatibleManagedInstallsMasterDetailActivity;
import com.selnenia.kace.k1mobile.activities.script.ScriptSummariesActivity;
import com.selnenia.kace.k1mobile.domain.Machine;
import com.selnenia.kace.k1mobile.domain.MachineSummary;
import com.selnenia.kace.k1mobile.domain.MachineSummary_Paged;
import com.selnenia.kace.k1mobile.domain.ManagedInstall;
import com.selnenia.kace.k1mobile.domain.PermissionsPolicy;
import com.selnenia.kace.k1mobile.domain.TicketSummary;
import com.selnenia.kace.k1mobile.domain.types.MachineManualEntryType;
import com.selnenia.kace.k1mobile.fragments.inventory.MachineFragment;
import com.selnenia.kace.k1mobile.fragments.inventory.MachineListFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.preferences.Preferences;

public abstract class AbstractMachinesMasterDetailActivity extends
    AbstractK1MMasterDetailActivity<MachineSummary, MachineSummary_Paged, Machine, MachineFragment.EventListener>
                                                           implements MachineFragment.EventListener, OnSortOptionChangeListener {
// ------------------------------ FIELDS ------------------------------

    private static final String BASE = "com.selnenia.kace.k1mobile.activities.inventory.base.AbstractMachinesMasterDetailActivity.";
    /**
     * Bundle key for the pending check-in request key. The full class-name prefix keeps it apart
     * from keys that superclasses store in the same Bundle.
     */
    private static final String FORCE_CHECKIN_NETWORK_REQUEST_KEY = BASE + "ForceCheckInNetworkRequestKey";

    /**
     * Last machine loaded by getMachine. It is null until a detail load succeeds. Menu visibility
     * and all three menu actions read it.
     */
    private Machine mSelectedMachine;
    /**
     * These three items stay null until onCreateOptionsMenu runs. configureMenuOptions checks only
     * this one to tell whether the menu exists yet.
     */
    private MenuItem mForceUpdateMenuItem;
    private MenuItem mManagedInstallMenuItem;
    private MenuItem mRunScriptMenuItem;
    private MachineFragment mMachineFragment;
    /**
     * Looked up once in onCreate and handed to the detail fragment in onFirstStart.
     */
    private PermissionsPolicy.Permissions mTicketPermissions;
    /**
     * A value of Hide keeps the managed install item hidden whatever the selected machine is.
     */
    private PermissionsPolicy.Permissions mManagedInstallPermissions;

    /**
     * Spice key of the force check-in in flight. It is set just before the request runs, and every
     * outcome of mForceCheckInOnResultListener clears it, so non-null means a check-in may still
     * be pending.
     */
    private String mCheckInNetworkRequestKey;
    /**
     * One listener, built in setupListeners, serves every check-in request and the reattachment
     * after a restore.
     */
    private OnNetUIListener<Boolean> mForceCheckInOnResultListener;

// -------------------------- ABSTRACT METHODS --------------------------

    protected abstract SpiceTask<MachineSummary_Paged> getMachineSummaries(int paged, int limit, String domain, String query, String sortBy, String sortDirection, INetListener<MachineSummary_Paged> listener);

// ------------------------ OVERRIDING METHODS ------------------------

    public AbstractMachinesMasterDetailActivity() {
        // Gives the base class the paged result type for list fetches.
        super(MachineSummary_Paged.class);
    }

    @Override
    protected MachineFragment createDetailFragment() {
        return new MachineFragment();
    }

    @Override
    protected MachineListFragment createListFragment() {
        return new MachineListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Permissions are read once per creation, so a policy change takes effect only when the
        // activity is created again.
        mTicketPermissions = PermissionsPolicy.sharedInstance().getPermissions(TicketSummary.permissionId());
        mManagedInstallPermissions = PermissionsPolicy.sharedInstance().getPermissions(ManagedInstall.permissionId());

        setOptionsMenus(R.menu.activity_list, R.menu.master_detail_machine);
        enableRefresh(R.id.menu_refresh);
        enableSearch(R.id.menu_search, Utilities.getVersionDependentResource(R.string.search_hint_inventory_computers, R.string.search_hint_inventory_devices, 2));
        // The display and value arrays are picked by the same nested calls with the same
        // thresholds, 3 inside and 6 outside. Both lists therefore come from the same variant, and
        // a display entry matches the value at its position.
        enableSort(R.id.menu_sortby, R.string.sort_dialog_title,
                Utilities.getVersionDependentResource(
                        Utilities.getVersionDependentResource(
                                R.array.machine_sort_options_display,
                                R.array.machine_sort_options_display_last_sync_support,
                                3),
                        R.array.machine_sort_options_display_location_support,
                        6),
                Utilities.getVersionDependentResource(
                        Utilities.getVersionDependentResource(
                                R.array.machine_sort_options_values,
                                R.array.machine_sort_options_values_last_sync_support,
                                3),
                        R.array.machine_sort_options_values_location_support,
                        6), R.array.sort_direction_values);

        // A stored sort is applied, and changes to it persisted, only when this returns true. In
        // the other case the sort change listener is never registered, so onSortOptionChanged is
        // not called from here.
        if (getUseStoredSortOption()) {
            final Preferences appPrefs = Preferences.getInstance();
            setSortById(appPrefs.getMachineListSortBy());
            setSortDirectionId(appPrefs.getMachineListSortDirection());
            setSortOptionChangeListener(this);
        }

        // Building the check-in listener in onCreate means it already exists when
        // onRestoreInstanceState tries to attach it again.
        setupListeners();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key is written only while a check-in is pending. After a restore, a missing key
        // reads back as null.
        if (mCheckInNetworkRequestKey != null) {
            outState.putCharSequence(FORCE_CHECKIN_NETWORK_REQUEST_KEY, mCheckInNetworkRequestKey);
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCheckInNetworkRequestKey = savedInstanceState.getString(FORCE_CHECKIN_NETWORK_REQUEST_KEY);
        // Reattaches the shared listener only when a key was saved. addListenerIfPending does
        // nothing for a request that is no longer pending.
        if (mCheckInNetworkRequestKey != null && mForceCheckInOnResultListener != null) {
            getSpiceManager().addListenerIfPending(Boolean.class, mCheckInNetworkRequestKey, mForceCheckInOnResultListener);
        }
    }

    private void setupListeners() {
        // Success, failure and request-not-found all clear the pending key, so a later save will
        // not reattach a finished request.
        mForceCheckInOnResultListener = new OnNetUIListener<Boolean>(this, OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(Boolean isCheckedIn) {
                mCheckInNetworkRequestKey = null;
                Toast.makeText(AbstractMachinesMasterDetailActivity.this, getString(R.string.force_update_requested), Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onNetUIFailure(Throwable e) {
                mCheckInNetworkRequestKey = null;
                AbstractMachinesMasterDetailActivity.this.error(R.string.error, R.string.error_bad_server, android.R.string.ok, e, false);
            }

            @Override
            protected void onNetUIRequestNotFound() {
                mCheckInNetworkRequestKey = null;
            }
        };
    }

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        // The entity fragment is cast to MachineFragment and given the ticket permissions read in
        // onCreate.
        mMachineFragment = (MachineFragment) getEntityFragment();
        mMachineFragment.setPermissions(mTicketPermissions);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        mForceUpdateMenuItem = menu.findItem(R.id.menu_force_update);
        mManagedInstallMenuItem = menu.findItem(R.id.menu_managed_install);
        mRunScriptMenuItem = menu.findItem(R.id.menu_run_script);
        // The menu can be built after a machine has already loaded, so visibility is applied again
        // here from the stored selection.
        configureMenuOptions(mSelectedMachine);
        return true;
    }

    private void configureMenuOptions(Machine machine) {
        // Before the menu is inflated there are no items to configure; onCreateOptionsMenu does it.
        if (mForceUpdateMenuItem == null) {
            return;
        }
        // If no detail is showing or no machine is loaded yet, the else branch hides all three
        // actions. The actions below may then assume a selected machine.
        if (isDetailShowing() && machine != null) {
            // Scoped users on newer servers may only act on devices within their scope
            boolean hide = K1000.getSession().getSessionInfo().restApiVersion >= 7
                    && K1000.getSession().getSessionInfo().scopedUser
                    && !machine.getDeviceInUserScope();
            mForceUpdateMenuItem.setVisible(!hide);
            // Managed install also needs a permission other than Hide and a machine whose
            // manualEntry is AGENT.
            mManagedInstallMenuItem.setVisible(!hide && mManagedInstallPermissions != PermissionsPolicy.Permissions.Hide && machine.manualEntry == MachineManualEntryType.AGENT);
            // Run script also needs getCanViewScripts and an AGENT entry. A machine with any other
            // entry type never shows it.
            mRunScriptMenuItem.setVisible(!hide && getCanViewScripts() && machine.manualEntry == MachineManualEntryType.AGENT);
        } else {
            mForceUpdateMenuItem.setVisible(false);
            mManagedInstallMenuItem.setVisible(false);
            mRunScriptMenuItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The three machine actions are consumed here and return true. Every other item goes to
        // the superclass.
        if (item.getItemId() == R.id.menu_force_update) {
            doForceCheckin();
            return true;
        }
        if (item.getItemId() == R.id.menu_managed_install) {
            doManagedInstall();
            return true;
        }
        if (item.getItemId() == R.id.menu_run_script) {
            doRunScript();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onWillRenderDetail() {
        super.onWillRenderDetail();
        // Uses the last loaded machine. While a new detail is still loading, this may still be the
        // previous machine until getMachine's success updates it.
        configureMenuOptions(mSelectedMachine);
    }

    protected void getMachine(Long id, final INetListener<Machine> listener) {
        // Wraps the caller's listener so that start, cancel, success and failure reach it, with
        // machine bookkeeping and error reporting added.
        final OnNetUIListener<Machine> onResultListener = new OnNetUIListener<Machine>(this, OnNetListener.Timeout.DETECT) {
            @Override
            public void onNetUIStart() {
                listener.onNetStart();
            }

            @Override
            public void onNetUICancel() {
                listener.onNetCancel();
            }

            @Override
            protected void onNetUISuccess(Machine machine) {
                // The selection is stored before the caller is told, and the menu is reconfigured
                // afterwards, so the menu always reflects the machine just delivered.
                mSelectedMachine = machine;
                Preferences.getInstance().addRecentMachine(machine.id);
                listener.onNetSuccess(machine);
                configureMenuOptions(machine);
            }

            @Override
            protected void onNetUIFailure(Throwable e) {
                // The error dialog is shown before the caller's failure callback runs.
                AbstractMachinesMasterDetailActivity.this.error(R.string.error, R.string.error_loading_machine, android.R.string.ok, e, false);
                listener.onNetFailure(e);
            }
        };

        SpiceTask<Machine> task = K1000.getSession().getMachine(id, onResultListener);
        // Executed under the task's own spice key with 3000L, like the list fetch.
        getSpiceManager().execute(task, task.getSpiceKey(), 3000L, onResultListener);
    }

    private void doForceCheckin() {
        // Reached only from the force update item, which configureMenuOptions shows only when a
        // machine is loaded, so mSelectedMachine is set here.
        SpiceTask<Boolean> task = K1000.getSession().forceMachineCheckin(mSelectedMachine.id, mForceCheckInOnResultListener);
        // The key is stored before execution, so a save during the request keeps it for
        // reattachment.
        mCheckInNetworkRequestKey = task.getSpiceKey();
        getSpiceManager().execute(task, mCheckInNetworkRequestKey, -1L, mForceCheckInOnResultListener);
    }

    private void doManagedInstall() {
        // createPhoneTabletIntent picks one of the two managed-install activity classes. The
        // extras below are the same three keys that doRunScript sends.
        Intent intent = createPhoneTabletIntent(CompatibleManagedInstallsActivity.class, CompatibleManagedInstallsMasterDetailActivity.class);
        intent.putExtra("OSName", mSelectedMachine.osName);
        intent.putExtra("MachineId", mSelectedMachine.id);
        intent.putExtra("MachineName", mSelectedMachine.name);
        startActivity(intent);
    }

    private void doRunScript() {
        // The script list intent comes from ScriptSummariesActivity and carries the same OSName,
        // MachineId and MachineName extras.
        Intent intent = ScriptSummariesActivity.CreateAppropriate(this);
        intent.putExtra("OSName", mSelectedMachine.osName);
        intent.putExtra("MachineId", mSelectedMachine.id);
        intent.putExtra("MachineName", mSelectedMachine.name);
        startActivity(intent);
    }

    @Override
    protected void onMasterItemFetchRequest(int paged, int limit, final INetListener<PaginatedResult<MachineSummary>> listener) {
        OnNetUIListener<MachineSummary_Paged> onNetUIListener = new OnNetUIListener<MachineSummary_Paged>(this, OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(MachineSummary_Paged result) {
                // "item" is used only when totalCount is exactly 1. For example, 1 gives "1 item",
                // while 0 or 25 gives "0 items" or "25 items".
                int subtitleId = result.totalCount == 1 ? R.string.item : R.string.items;
                setSubtitleVisibility(View.VISIBLE);
                setSubtitle(result.totalCount + " " + getString(subtitleId));
                listener.onNetSuccess(result);
            }

            @Override
            protected void onNetUIFailure(Throwable e) {
                AbstractMachinesMasterDetailActivity.this.error(R.string.error, R.string.error_loading_items, android.R.string.ok, e, true);
                listener.onNetFailure(e);
            }
        };
        // The subclass builds the task from the page arguments plus the current search domain,
        // query, sort field and direction.
        SpiceTask<MachineSummary_Paged> task = getMachineSummaries(paged, limit, getSearchDomain(), getSearchQuery(),
                getSortBy(), getSortDirection(), onNetUIListener
        );
        getSpiceManager().execute(task, task.getSpiceKey(), 3000L, onNetUIListener);
    }

    @Override
    protected void onDetailItemFetchRequest(Long id, final OnNetUIListener<Machine> listener) {
        // Detail fetches go through getMachine, so every detail load also updates the selection,
        // the recent list and the menu.
        getMachine(id, listener);
    }

    @Override
    public void handleError(int errorResId, Throwable e) {
        error(R.string.error, errorResId, android.R.string.ok, e, false);
    }

    @Override
    public void notesUpdated(String notes) {
        // Applies the new notes to the current entity and pushes it back through updateEntity, so
        // the shown entity keeps the edit.
        Machine machine = getEntity();
        machine.setNotes(notes);
        updateEntity(machine);
    }

// ------------------------ INTERFACE METHODS ------------------------

    @Override
    public void onSortOptionChanged(int sortById, int sortDirectionId) {
        // Called only when stored sort options are in use, because only then is this registered as
        // the listener. It saves the ids for the next creation.
        final Preferences appPrefs = Preferences.getInstance();
        appPrefs.setMachineListSortBy(sortById);
        appPrefs.setMachineListSortDirection(sortDirectionId);
    }
}
