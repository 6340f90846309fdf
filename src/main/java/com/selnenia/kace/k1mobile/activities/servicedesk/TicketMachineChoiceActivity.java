/*
 * Lets the user pick one machine and returns it to the caller, with the list either unfiltered or
 * limited to machines assigned to a given user. The activity's own intent extras hold the state:
 * PICK_MODE drives the title, the fetch arguments in getMachineSummaries and the dialog
 * preselection. The filter menu item opens a choice dialog. Its answer adds or removes PICK_MODE,
 * refreshes the title and refetches the list. Tapping a machine returns its id, name and object
 * along with every incoming extra.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnEntitySelectedListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AbstractEntityListFragment;
import com.selnenia.kace.common.ui.ChoiceDialogFragment;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.inventory.base.AbstractMachinesActivity;
import com.selnenia.kace.k1mobile.domain.MachineSummary;
import com.selnenia.kace.k1mobile.domain.MachineSummary_Paged;
import com.selnenia.kace.k1mobile.fragments.inventory.SelectSingleMachineListFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

import java.util.HashMap;

/**
 * Lets the user pick a single machine and returns it as the activity result. The list can be
 * filtered to all machines or to the machines assigned to a specific user.
 */
public class TicketMachineChoiceActivity extends AbstractMachinesActivity {
    // Reference to the options menu
    Menu mMenu;
    /**
     * Keys a caller supplies: the user name shown in the filter dialog, and the id sent as the
     * userID filter.
     */
    public static final String FILTER_ASSIGNED_USER = "FilterAssignedUser";
    public static final String FILTER_ASSIGNED_USER_ID = "FilterAssignedUserID";

    /**
     * Extra that picks which list is shown; "AssignedUser" shows only the machines assigned to the
     * user given in FILTER_ASSIGNED_USER_ID.
     */
    private static final String PICK_MODE = "PickMode";

    /**
     * The request code goes into the dialog's argument bundle, so choiceDialogItemSelected can
     * tell this dialog's answer apart and pass any other to super.
     */
    private static final String REQUEST_CODE_KEY = "RequestCode";
    private static final int CHOOSE_FILTER = 1;

    @Override
    protected SelectSingleMachineListFragment createListFragment() {
        return new SelectSingleMachineListFragment();
    }

    private void updateTitle() {
        // hasExtra is checked first so equals is never called on a null string; a missing mode
        // gives the all-machines title from a version-dependent resource.
        if(getIntent().hasExtra(PICK_MODE) && getIntent().getStringExtra(PICK_MODE).equals("AssignedUser")) {
            setTitle(getString(R.string.users_devices_title));
        } else {
            setTitle(getString(
                    Utilities.getVersionDependentResource(R.string.all_machines_title, R.string.all_devices_title, 2)));
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mark the previously selected machine
        AbstractEntityListFragment<MachineSummary> listFragment = getListFragment();
        // Marks the machine the caller passed as "SelectedMachineID"; 0 is used when that extra is
        // absent.
        if(listFragment instanceof SelectSingleMachineListFragment) {
            ((SelectSingleMachineListFragment) listFragment)
                    .setSelectedID(getIntent().getLongExtra("SelectedMachineID", 0));
        }

        setOnEntitySelectedListener(new OnEntitySelectedListener<MachineSummary>() {
            @Override
            public void onEntitySelected(MachineSummary domainObject, View view) {
                final Intent intent = new Intent();

                intent.putExtra("ChosenMachineId", domainObject.id);
                intent.putExtra("ChosenMachineName", domainObject.name);
                intent.putExtra("ChosenMachineObject", domainObject);

                // Re-add all extra's
                intent.putExtras(getIntent());

                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Refreshing the title here picks up any PICK_MODE change while the activity was stopped.
        updateTitle();
    }
    
    @Override
    public SpiceTask<MachineSummary_Paged> getMachineSummaries(int offset, int limit, String searchDomain,
                                                                      String searchQuery, String sortBy,
                                                                      String sortDir,
                                                                      INetListener<MachineSummary_Paged> net) {
        // In AssignedUser mode a filter id of 42 is sent as userID "42", and a missing id as "0".
        // searchQuery is always put, even when null.
        final HashMap<String, String> extraArgs = new HashMap<String, String>();

        if(getIntent().hasExtra(PICK_MODE) && getIntent().getStringExtra(PICK_MODE).equals("AssignedUser")) {
            extraArgs.put("userID", String.valueOf(getIntent().getLongExtra(FILTER_ASSIGNED_USER_ID, 0)));
        }

        extraArgs.put("searchQuery", searchQuery);

        return K1000.getSession().getMachineSummaries(offset, limit, extraArgs, sortBy, sortDir, net);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_ticket_select_machine, menu);
        super.onCreateOptionsMenu(menu);

        // Keep reference
        mMenu = menu;

        // The filter item shows only when the REST API version is 8 or higher and a non-empty user
        // name extra exists; hasExtra guards length() against null.
        setMenuItemVisibility(R.id.filter_mode, K1000.getSessionInfo().restApiVersion >= 8
                && getIntent().hasExtra(FILTER_ASSIGNED_USER)
                && getIntent().getStringExtra(FILTER_ASSIGNED_USER).length() > 0);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.filter_mode) {
            final Bundle requestCodeBundle = new Bundle();
            requestCodeBundle.putInt(REQUEST_CODE_KEY, CHOOSE_FILTER);

            // Which item should be marked as already selected?
            long selectedItem = 0;
            // Preselects index 1 in AssignedUser mode, matching the order of the choices array
            // below.
            if(getIntent().hasExtra(PICK_MODE) && getIntent().getStringExtra(PICK_MODE).equals("AssignedUser")) {
                selectedItem = 1;
            }

            final String userName = getIntent().getStringExtra(FILTER_ASSIGNED_USER);

            // Index 0 is all machines and index 1 is the user's machines; choiceDialogItemSelected
            // depends on this order.
            final String choices[] = { getString(R.string.filter_all), getString(R.string.filter_owned, userName) };
            final ChoiceDialogFragment dialog = ChoiceDialogFragment.newInstance(
                getString(R.string.filter_title), choices, selectedItem, requestCodeBundle);
            dialog.show(getFragmentManager(), "ChoiceDialog");

            return true;
        } else {
            // If we get past this, that means we didn't match our own menu's, so call super
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void choiceDialogItemSelected(Long selectedItem, Bundle argument) {
        // A bundle without the key reads as 0, which never equals CHOOSE_FILTER, so such answers
        // go to super.
        if(argument.getInt(REQUEST_CODE_KEY, 0) == CHOOSE_FILTER) {
            switch(selectedItem.intValue()) {
            case 0:
                // All machines
                getIntent().removeExtra(PICK_MODE);
                break;
            case 1:
                getIntent().putExtra(PICK_MODE, "AssignedUser");
                break;
            // Any other index returns early, so the title and list stay as they were.
            default:
                return;
            }

            updateTitle();
            // The refetch goes through getMachineSummaries, which now reads the changed PICK_MODE.
            startFetch();
        } else {
            super.choiceDialogItemSelected(selectedItem, argument);
        }
    }
}
