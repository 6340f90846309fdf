package com.selnenia.kace.k1mobile.activities.inventory;

import android.os.Bundle;

import com.selnenia.kace.common.domain.NamedEntity_Paged;
import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.activities.inventory.base.AbstractStartupProgramsMasterDetailActivity;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * Activity that displays the list of running startup programs and detail information about each.
 */
public class AllStartupProgramsMasterDetailActivity extends AbstractStartupProgramsMasterDetailActivity
{

	/**
	 * Called when the Activity is first created.
	 *
	 * @param savedInstanceState - the Activity's previous state, or null if it's in the initial state.
	 *
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Delegate to the super class.
		super.onCreate(savedInstanceState);

		// Needs an "EntityName" extra in the launching intent; with no extras at all, getExtras
		// returns null and this line throws.
		setTitle(getIntent().getExtras().getString("EntityName"));
	}

	/**
	 * Makes server call to get a list of running startup programs
	 *
	 * @param machineId     the ID of the machine to load running startup programs for.
	 * @param start         The start index of the item to return.
	 * @param limit         The number of items to return.
	 * @param searchDomain  A search domain name to filter the results.
	 * @param searchQuery   A search query string to filter the results.
	 * @param sortBy        A field to sort the content by.
	 * @param sortDirection A sorting order for the sortBy argument.
	 * @param listener      Listener that will receive the results asynchronously.
     * @return spice request
	 */
	@Override
	public SpiceTask<NamedEntity_Paged> getStartupProgramSummaries(long machineId, int start, int limit, String searchDomain, String searchQuery, String sortBy, String sortDirection, INetListener<NamedEntity_Paged> listener)
	{
		// Only the machine id is sent, so the paging, search and sort arguments have no effect;
		// the task is returned unexecuted.
		return K1000.getSession().getMachineStartupPrograms(machineId, listener);
	}
}
