/*
 * Shows one machine, or an archived machine when opened with the "Archive" extra, in a
 * MachineFragment, and offers force check-in, managed install, run script and create-ticket
 * actions from its options menu. loadEntity fetches the machine through the K1000 session and
 * spice manager. Its success handler sets the IP subtitle, records the machine as recent and
 * refreshes menu visibility. configureMenuOptions is the single place that decides which actions
 * show, from archive state, user scope, permissions and whether the machine is agent managed. A
 * force check-in keeps its request key in mCheckInNetworkRequestKey while pending, saves it across
 * recreation and re-attaches the shared result listener on restore.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import android.app.Activity;
import android.app.Fragment;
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
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AbstractEntityFragment;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractEntityActivity;
import com.selnenia.kace.k1mobile.activities.installs.CompatibleManagedInstallsActivity;
import com.selnenia.kace.k1mobile.activities.installs.CompatibleManagedInstallsMasterDetailActivity;
import com.selnenia.kace.k1mobile.activities.script.ScriptSummariesActivity;
import com.selnenia.kace.k1mobile.domain.Machine;
import com.selnenia.kace.k1mobile.domain.ManagedInstall;
import com.selnenia.kace.k1mobile.domain.PermissionsPolicy;
import com.selnenia.kace.k1mobile.domain.PermissionsPolicy.Permissions;
import com.selnenia.kace.k1mobile.domain.TicketSummary;
import com.selnenia.kace.k1mobile.domain.types.MachineManualEntryType;
import com.selnenia.kace.k1mobile.fragments.inventory.MachineFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.preferences.Preferences;
import com.selnenia.kace.k1mobile.utilities.TicketCreateExtensionHandler;

public class MachineActivity extends AbstractEntityActivity<Machine,MachineFragment.EventListener> implements MachineFragment.EventListener {
    /**
     * Prefixes saved-state keys with the fully qualified class name.
     */
    private static final String BASE = "com.selnenia.kace.k1mobile.activities.inventory.MachineActivity.";
    /**
     * Bundle key under which a pending force check-in request key is saved and restored.
     */
    private static final String FORCE_CHECKIN_NETWORK_REQUEST_KEY = BASE + "ForceCheckInNetworkRequestKey";

    /**
     * Set in onFirstStart and cleared in onDestroy.
     */
    private MachineFragment mMachineFragment;

    /**
     * These menu items stay null until onCreateOptionsMenu runs. configureMenuOptions dereferences
     * all four, so callers outside the menu callback first check mCreateTicketMenuItem for null.
     */
    private MenuItem mManagedInstallMenuItem;
    private MenuItem mForcedUpdateMenuItem;
    private MenuItem mRunScriptMenuItem;
    private MenuItem mCreateTicketMenuItem;

    /**
     * Created in onCreate; supplies the create-ticket label, the can-create check and the ticket
     * launch.
     */
    private TicketCreateExtensionHandler mTicketCreateSupport = null;
    private Permissions mTicketPermissions;
    /**
     * True only when launched through startArchiveActivityForResult. It hides every action, uses
     * the archived fetch, skips the recent-machines list and wraps the title.
     */
    private boolean mForArchive = false;

    private Permissions mManagedInstallPermissions;

    /**
     * Built once in setupListeners and shared by doForceCheckin and onRestoreInstanceState.
     */
    private OnNetUIListener<Boolean> mForceCheckInOnResultListener;
    /**
     * Non-null only while a force check-in is outstanding; each of the listener's three outcomes
     * resets it to null.
     */
    private String mCheckInNetworkRequestKey;

    /** Call to startActivity just like startActivity(intent,extras) would be called
     * 
     * @param context
     * @param id The machine id as it as a "integer" value
     * @param name The machine name for the title bar
     */
    public static void startActivity(Activity context,Long id,String name) {
        // Delegates with allowRemoval false, so the Intent carries no "AllowRemove" extra.
        startActivity(context, id, name, false);
    }

    /** Call to startActivity just like startActivity(intent,extras) would be called
     * @param context
     * @param id The machine id as it as a "integer" value
     * @param name The machine name for the title bar
     * @param allowRemoval True if the machine can be removed as dictated by the caller.
     */
    public static void startActivity(Activity context, Long id, String name, boolean allowRemoval) {
        final Intent intent = new Intent(context, MachineActivity.class);
        intent.putExtra("EntityID", id);
        intent.putExtra("EntityName", name);

        // The extra is added only when true, so a false request leaves the key absent rather than
        // storing false.
        if (allowRemoval) {
            intent.putExtra("AllowRemove", true);
        }

        context.startActivity(intent);
    }

    /** Opens an archived machine for a result
     * @param fragment
     * @param id The machine id as it as a "integer" value
     * @param name The machine name for the title bar
     * @param requestCode The activity request code to be returned
     */
    public static void startArchiveActivityForResult(Fragment fragment, Long id, String name, int requestCode) {
        final Intent intent = new Intent(fragment.getActivity(), MachineActivity.class);
        intent.putExtra("EntityID", id);
        intent.putExtra("EntityName", name);
        // Read back in onCreate into mForArchive.
        intent.putExtra("Archive", true);
        fragment.startActivityForResult(intent,requestCode);
    }

    /** Call to startActivity just like startActivity(intent,extras) would be called
     * @param allowRemoval True if the machine can be removed as dictated by the caller.
     */
    public static void startActivityForResult(Fragment fragment, Long id, String name, boolean allowRemoval, int requestCode) {

        // Same extras as startActivity, but the result goes back to the given fragment under
        // requestCode.
        final Intent intent = new Intent(fragment.getActivity(), MachineActivity.class);
        intent.putExtra("EntityID", id);
        intent.putExtra("EntityName", name);

        if (allowRemoval) {
            intent.putExtra("AllowRemove", true);
        }

        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected AbstractEntityFragment<Machine,MachineFragment.EventListener> createFragment() {
        return new MachineFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getIntent().getExtras();
        // getBoolean yields false when "Archive" is absent, which is the case for both non-archive
        // launch helpers.
        mForArchive = args.getBoolean("Archive");

        mTicketPermissions = PermissionsPolicy.sharedInstance().getPermissions(TicketSummary.permissionId());
        mManagedInstallPermissions = PermissionsPolicy.sharedInstance().getPermissions(ManagedInstall.permissionId());

        // The listener must exist before onRestoreInstanceState, which runs after onCreate, so a
        // pending check-in can be re-attached.
        setupListeners();

        // When ticket-create support changes, menu visibility is recomputed, but only once the
        // menu exists, because configureMenuOptions touches every menu item.
        mTicketCreateSupport = new TicketCreateExtensionHandler(this, null, new Runnable() {
            @Override public void run() {
                if ( null != mCreateTicketMenuItem ) {
                    configureMenuOptions(getEntity());
                }
            }
        });
        addHandler(mTicketCreateSupport);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key is saved only while a check-in is pending; a finished request has already
        // cleared it.
        if (mCheckInNetworkRequestKey != null) {
            outState.putCharSequence(FORCE_CHECKIN_NETWORK_REQUEST_KEY, mCheckInNetworkRequestKey);
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getString returns null when no key was saved. In that case nothing is re-attached;
        // otherwise the shared listener rejoins the still-pending request.
        mCheckInNetworkRequestKey = savedInstanceState.getString(FORCE_CHECKIN_NETWORK_REQUEST_KEY);
        if (mCheckInNetworkRequestKey != null && mForceCheckInOnResultListener != null) {
            getSpiceManager().addListenerIfPending(Boolean.class, mCheckInNetworkRequestKey,
                    mForceCheckInOnResultListener);
        }
    }


    @Override
    public void setTitle(CharSequence title) {
        // For example, an archived machine titled "PC-01" is shown through the
        // machine_archived_title format with "PC-01" as its argument.
        if (mForArchive) {
            super.setTitle(getString(R.string.machine_archived_title, title));
        } else {
            super.setTitle(title);
        }
    }

    private void setupListeners() {
        mForceCheckInOnResultListener = new OnNetUIListener<Boolean>(this, OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(Boolean response) {
                // Clearing the key on every outcome stops a finished request from being saved or
                // re-attached later.
                mCheckInNetworkRequestKey = null;
                Toast.makeText(MachineActivity.this, getString(R.string.force_update_requested), Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onNetUIFailure(Throwable error) {
                mCheckInNetworkRequestKey = null;
                MachineActivity.this.error(R.string.error,R.string.error_bad_server,android.R.string.ok,error,false);
            }

            @Override
            protected void onNetUIRequestNotFound() {
                // The request is no longer known to the spice manager, so there is nothing left to
                // wait for.
                mCheckInNetworkRequestKey = null;
            }
        };
    }

    @Override
    public void onFirstStart() {
        super.onFirstStart();

        // The cast holds because createFragment always returns a MachineFragment.
        mMachineFragment = (MachineFragment) getEntityFragment();
        mMachineFragment.setPermissions(mTicketPermissions);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_machine,menu);

        // Every lookup has to succeed before configureMenuOptions runs, since it calls setVisible
        // on all four items without null checks.
        mForcedUpdateMenuItem = menu.findItem(R.id.menu_force_update);
        mManagedInstallMenuItem = menu.findItem(R.id.menu_managed_install);
        mRunScriptMenuItem = menu.findItem(R.id.menu_run_script);
        mCreateTicketMenuItem = menu.findItem( R.id.machine_menu_create_ticket);
        mCreateTicketMenuItem.setTitle(mTicketCreateSupport.getCreateMenuLabel());

        super.onCreateOptionsMenu(menu);

        // The entity may still be null if loading hasn't finished. In that case every action is
        // hidden, and loadEntity's success handler runs this again.
        configureMenuOptions(getEntity());

        setSubtitleVisibility(View.VISIBLE);

        return true;
    }

    private void configureMenuOptions(Machine machine) {
        // A null machine or an archived view falls to the else branch, which hides all four
        // actions.
        final boolean notArchived = machine != null && !mForArchive;
        if (notArchived) {
            // Scoped users may only act on devices within their scope
            boolean scopeAllows = true;
            // The scope restriction applies only to scoped users on REST API version 7 or later. A
            // scoped user on version 6 keeps scopeAllows true even for an out-of-scope device.
            if(K1000.getSession().getSessionInfo().restApiVersion >= 7 &&
                    K1000.getSession().getSessionInfo().scopedUser &&
                    !machine.getDeviceInUserScope()) {
                scopeAllows = false;
            }
            mForcedUpdateMenuItem.setVisible(scopeAllows);
            // For example, an in-scope AGENT machine with install permission other than Hide shows
            // this item. A machine of another manual-entry type hides it whatever the permission.
            mManagedInstallMenuItem.setVisible(
                    scopeAllows &&
                            mManagedInstallPermissions != Permissions.Hide &&
                            machine.manualEntry == MachineManualEntryType.AGENT
            );
            mRunScriptMenuItem.setVisible(
                    scopeAllows &&
                            getCanViewScripts() &&
                            machine.manualEntry == MachineManualEntryType.AGENT
            );
            // Ticket creation ignores scopeAllows and depends only on a loaded entity and the
            // handler's canCreateTickets.
            mCreateTicketMenuItem.setVisible(getEntity() != null && mTicketCreateSupport.canCreateTickets());
        } else {
            mForcedUpdateMenuItem.setVisible(false);
            mManagedInstallMenuItem.setVisible(false);
            mRunScriptMenuItem.setVisible(false);
            mCreateTicketMenuItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the selection; unknown items fall through to
        // the superclass.
        if (item.getItemId() == R.id.menu_force_update) {
            doForceCheckin();
            return true;
        } else if (item.getItemId() == R.id.menu_managed_install){
            doManagedInstall();
            return true;
        } else if (item.getItemId() == R.id.menu_run_script) {
            doRunScript();
            return true;
        } else if (item.getItemId() == R.id.machine_menu_create_ticket) {
            mTicketCreateSupport.startTicketCreate(getEntity(), null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void loadEntity(Long entityId,INetListener<Machine> loadEntityNetListener) {
        // Wraps the base class's loadEntityNetListener. The subtitle and recent list are updated
        // before super.onNetSuccess passes the machine on.
        OnNetListener<Machine> listener = new OnNetListener<Machine>(this, OnNetListener.Timeout.DETECT, loadEntityNetListener) {
            @Override
            public void onNetSuccess(Machine machine) {
                setSubtitle(machine.getIp());
                if (!mForArchive) {
                    Preferences.getInstance().addRecentMachine(machine.id);
                }
                super.onNetSuccess(machine);
                // If the menu was created before the machine arrived, its visibility is recomputed
                // now that getEntity returns the machine.
                if ( null != mCreateTicketMenuItem ) {
                    configureMenuOptions(getEntity());
                }
            }
        };

        // The archive flag alone chooses between the archived-device fetch and the live machine
        // fetch.
        final SpiceTask task = mForArchive ?
                K1000.getSession().fetchArchivedDevice(entityId, listener) :
                K1000.getSession().getMachine(entityId, listener);
        // The task's own spice key is the cache key, with a 3000 ms cache expiry passed to
        // execute.
        getSpiceManager().execute(task, task.getSpiceKey(), 3000L, listener);
    }

    @Override
    protected boolean handleError(Throwable error) {
        error(R.string.error,R.string.error_loading_machine,android.R.string.ok,error,false);
        // Returning true reports the load error as handled after showing the dialog.
        return true;
    }

    // Shows the error reported by the fragment
    @Override
    public void handleError(int errorStringResId, Throwable error) {
        error(R.string.error,errorStringResId,android.R.string.ok,error,false);
    }

    @Override
    public void notesUpdated(String notes) {

        // Assumes a machine has been loaded; the notes are set on that same entity object before
        // updateEntity sends it.
        final Machine machine = getEntity();
        machine.setNotes(notes);

        updateEntity(machine);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMachineFragment = null;
    }

    private void doForceCheckin() {
        // The key is stored before execute so that onSaveInstanceState can persist it while the
        // request is in flight.
        final SpiceTask forceUpdateTask = K1000.getSession().forceMachineCheckin(getEntityId(), mForceCheckInOnResultListener);
        mCheckInNetworkRequestKey = forceUpdateTask.getSpiceKey();
        // Passes -1L as the cache expiry, unlike the 3000L used for loading.
        getSpiceManager().execute(forceUpdateTask, mCheckInNetworkRequestKey, -1L, mForceCheckInOnResultListener);
    }

    private void doManagedInstall() {

        // The install screen is given both a single-pane and a master-detail activity class to
        // choose from.
        final Intent intent = createPhoneTabletIntent(CompatibleManagedInstallsActivity.class, CompatibleManagedInstallsMasterDetailActivity.class);
        // getEntity is non-null here because the menu item is visible only when
        // configureMenuOptions saw a loaded machine.
        intent.putExtra("OSName", getEntity().osName);
        intent.putExtra("MachineId", getEntity().id);
        intent.putExtra("MachineName", getEntity().name);

        this.startActivity(intent);
    }

    private void doRunScript() {

        final Intent intent = ScriptSummariesActivity.CreateAppropriate(this);
        intent.putExtra("OSName", getEntity().osName);
        intent.putExtra("MachineId", getEntity().id);
        intent.putExtra("MachineName", getEntity().name);

        this.startActivity(intent);
    }
}
