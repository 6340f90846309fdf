package com.selnenia.kace.k1mobile.activities.inventory;

import android.content.Context;
import android.content.Intent;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.inventory.base.AbstractMachinesActivity;
import com.selnenia.kace.k1mobile.domain.MachineSummary_Paged;
import com.selnenia.kace.k1mobile.fragments.inventory.MachineListFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

import java.util.HashMap;

/**
 * Activity that displays all discovered machines.
 */
public class AllMachinesActivity extends AbstractMachinesActivity
{

    /**
     * Creates the appropriate activity to display all machines.  Will determine which dependent activity to load based on screen size.
     *
     * @param context activities context
     * @return Instance to the newly created intent.
     */
    public static Intent CreateAppropriate(final Context context)
    {
        // Tablets get the master-detail screen and other devices the single list; AlreadyShowing
        // must apply the same test.
        if (VersionDependent.deviceIsTablet(context))
        {
            return AllMachinesMasterDetailActivity.Create(context);
        }
        else
        {
            return Create(context);
        }
    }

    /**
     * Returns true if the calling activity is already the activity that would be created for this device.
     *
     * @param context activities context
     * @return true if the calling activity is already the activity that would be created for this device.
     */
    public static boolean AlreadyShowing(final Context context)
    {
        // Must match the choice in CreateAppropriate, so callers can skip starting a screen that
        // is already open.
        return VersionDependent.deviceIsTablet(context) ?
                (context instanceof AllMachinesMasterDetailActivity) :
                (context instanceof AllMachinesActivity);
    }

    /**
     * Creates an intent to display this activity.
     *
     * @param context activity's context
     * @return Instance to the newly created intent.
     */
    public static Intent Create(Context context)
    {
        // Only the single list screen is built here; use CreateAppropriate to choose by device.
        return new Intent(context, AllMachinesActivity.class);
    }

    @Override
    protected MachineListFragment createListFragment()
    {
        // Each call builds a fresh list fragment.
        return new MachineListFragment();
    }

    /**
     * Called after onCreate, onRestart, or after this Activity was paused.
     */
    @Override
    public void onStart()
    {
        // Delegate to the super class.
        super.onStart();

        // The title is set on every start, after super.onStart; the helper chooses between the
        // machines and devices titles.
        setTitle(Utilities.getVersionDependentResource(R.string.all_machines_title, R.string.all_devices_title, 2));
    }

    /**
     * Retrieves all discovered machines.
     *
     * @param start         index into the data set to start at.
     * @param limit         number of items to load starting at 'start'.
     * @param searchDomain  A search domain name to filter the results.
     * @param searchQuery   A search query string to filter the results.
     * @param sortBy        A field to sort the content by.
     * @param sortDirection A sorting order for the sortBy argument.
     * @param listener      The listener that will be used to return the result of this query.
     * @return spice request
     */
    @Override
    public SpiceTask<MachineSummary_Paged> getMachineSummaries(int start, int limit, String searchDomain,
            String searchQuery, String sortBy, String sortDirection, INetListener<MachineSummary_Paged> listener)
    {
        // Only searchQuery is sent as a filter, so searchDomain has no effect on the request.
        HashMap<String, String> filters = new HashMap<String, String>();
        filters.put("searchQuery", searchQuery);
        return K1000.getSession().getMachineSummaries(start, limit, filters, sortBy, sortDirection, listener);
    }
}
