package com.selnenia.kace.k1mobile.activities.inventory;

import android.os.Bundle;

import com.selnenia.kace.common.domain.NamedEntity_Paged;
import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.activities.inventory.base.AbstractServicesMasterDetailActivity;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * Activity that displays the list of running services and detail information about each.
 */
public class AllServicesMasterDetailActivity extends AbstractServicesMasterDetailActivity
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

		// Set the title.
		setTitle(getIntent().getExtras().getString("EntityName"));
	}

	/**
	 * Execute the network request to load service summaries for the specified machine.
	 *
	 * @param machineId    - The ID of the machine to load the service summaries for.
	 * @param start        - index into the data set to start at.
	 * @param limit        - number of items to load starting at 'start'.
	 * @param searchDomain - search domain name to filter the results.
	 * @param searchQuery  - search query string to filter the results.
	 * @param sortBy       - a field to sort the content by.
	 * @param sortDirection - the sorting order for the sortBy argument.
	 * @param listener     - listener to that will be used to return the result of this query.
	 */
	@Override
	public SpiceTask<NamedEntity_Paged> getServiceSummaries(Long machineId, int start, int limit, String searchDomain, String searchQuery, String sortBy, String sortDirection, INetListener<NamedEntity_Paged> listener)
	{
		// Only the machine id is sent, so the paging, search and sort arguments have no effect;
		// the task is returned unexecuted.
		return K1000.getSession().getMachineServices(machineId, listener);
	}
}
