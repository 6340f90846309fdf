/*
 * Shows a paged, searchable and sortable list of scripts for one machine and opens a script's
 * detail screen when a row is picked. onCreate reads the machine context from the Intent, sets up
 * the menu, search and sort, and then wires the listeners. Each page request from the list goes
 * through the paginated filter. The filter asks the subclass's getScriptSummaries for raw results,
 * keeps only job, policy and hidden scripts, and hands a ScriptSummary_Paged to the net listener,
 * which updates the subtitle. When the detail screen returns OK with a run id, pending_refresh is
 * set, and the next onStart then reloads the list.
 */
package com.selnenia.kace.k1mobile.activities.script.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnEntitySelectedListener;
import com.selnenia.kace.common.event.listeners.OnItemFetchRequestListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.event.listeners.OnSortOptionChangeListener;
import com.selnenia.kace.common.network.PaginatedResult;
import com.selnenia.kace.common.network.PaginatedResultFilter;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseListActivity;
import com.selnenia.kace.k1mobile.activities.script.ScriptDetailActivity;
import com.selnenia.kace.k1mobile.domain.ScriptDetail;
import com.selnenia.kace.k1mobile.domain.ScriptSummary;
import com.selnenia.kace.k1mobile.domain.ScriptSummary_Paged;
import com.selnenia.kace.k1mobile.fragments.script.ScriptSummaryFragment;
import com.selnenia.kace.k1mobile.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to manage script summaries
 */
public abstract class AbstractScriptSummariesActivity extends AbstractK1MBaseListActivity<ScriptSummary, ScriptSummary_Paged>
		implements OnSortOptionChangeListener {

	private static final String BASE = AbstractScriptSummariesActivity.class.getName() + ".";

	/** Used to identify the results returned again ScriptDetailActivity */
	private static int DETAIL_VIEW_RESULT;

	/** <code>true</code> to refresh the list on re-start. */
	private boolean pending_refresh = false;
	/** Paginated script summary result filter. */
	private PaginatedResultFilter<ScriptSummary, ScriptSummary_Paged> mPaginatedResultFilter;
	/** Current OS name */
	protected String mOSName = "";
	/** Current machine id */
	protected Long mMachineId = -1l;
	/** Current machine name */
	protected String mMachineName = "";

	/**
	 * Instantiates a new abstract script summary activity.
	 */
	public AbstractScriptSummariesActivity() {
		// Passes the paged result class to the base list activity.
		super(ScriptSummary_Paged.class);
	}

	@Override
	protected ScriptSummaryFragment createListFragment() {
		return new ScriptSummaryFragment();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getStringExtra returns null when an extra is missing, which replaces the "" initial
		// value; getLongExtra falls back to -1 when there is no machine id.
		mOSName = getIntent().getStringExtra("OSName");
		mMachineId = getIntent().getLongExtra("MachineId", -1l);
		mMachineName = getIntent().getStringExtra("MachineName");
		setOptionsMenu(R.menu.activity_list);
		enableRefresh(R.id.menu_refresh);
		enableSearch(R.id.menu_search, R.string.search_hint_scripts);
		// The subtitle stays hidden until the first page arrives; onNetUISuccess makes it visible.
		setSubtitleVisibility(View.INVISIBLE);	// disable subtitle (number of scripts) at top

		enableSort(R.id.menu_sortby, R.string.sort_dialog_title, R.array.script_sort_options_display, R.array.script_sort_options_values,
				R.array.sort_direction_values);
		setSearchDomain("searchText");
		// Retrieve stored sort by/direction preferences if necessary
		if (getUseStoredSortOption()) {
			Preferences pref = Preferences.getInstance();
			setSortById(pref.getScriptListSortBy());
			setSortDirectionId(pref.getScriptListSortDirection());
			setSortOptionChangeListener(this);
		}

		// The listeners read the search and sort settings only when a fetch runs, so they see the
		// values set above and any later changes.
		setupListeners();
	}

	//Helper method to setup listeners
	private void setupListeners() {

		// On success the subtitle is built from totalCount: 1 gives "1 item", while 0 or 7 gives
		// "0 items" or "7 items". The result is then forwarded to the fetch listener's result
		// listener. Failures are only forwarded.
		mSummaryNetListener = new OnNetUIListener<ScriptSummary_Paged>(this, OnNetListener.Timeout.DETECT) {
			@Override
			protected void onNetUISuccess(final ScriptSummary_Paged result) {
				int itemTextId = result.totalCount == 1 ? R.string.item : R.string.items;
				setSubtitleVisibility(View.VISIBLE);
				setSubtitle(result.totalCount + " " + getString(itemTextId)); //$NON-NLS-1$
				mOnItemFetchRequestListener.getOnResultListener().onNetSuccess(result);
			}

			@Override
			protected void onNetUIFailure(final Throwable error) {
				mOnItemFetchRequestListener.getOnResultListener().onNetFailure(error);
			}
		};

		// Paginated script result filter to return a ScriptSummary_Paged
		// object instead of a list
		mPaginatedResultFilter = new PaginatedResultFilter<ScriptSummary, ScriptSummary_Paged>(this) {
			@Override
			public SpiceTask<ScriptSummary_Paged> getRawResults(final int start, final int limit,
					final OnNetListener<ScriptSummary_Paged> listener) {
				// Every page request passes the current search domain ("searchText"), the query
				// and the sort column and direction to the subclass.
				return getScriptSummaries(start, limit, getSearchDomain(), getSearchQuery(), getSortBy(), getSortDirection(), listener);
			}

			@Override
			public ScriptSummary_Paged convertResults(final PaginatedResult<ScriptSummary> rawResults) {
				ScriptSummary_Paged paged = new ScriptSummary_Paged();
				paged.start = rawResults.start;
				paged.totalCount = rawResults.totalCount;
				paged.result.addAll(rawResults.result);
				return paged;
			}

			@Override
			public List<ScriptSummary> filterResults(final List<ScriptSummary> rawResults) {
				// Builds a new list in the original order, keeping a summary only if its type
				// matches job, policy or hidden ignoring case. For example "JOB" is kept and any
				// other type is dropped.
				List<ScriptSummary> list = new ArrayList<ScriptSummary>();
				for (ScriptSummary summary : rawResults) {
					// Filter out any script which are not job, policy or hidden
					if (summary.type.equalsIgnoreCase("job") ||
							summary.type.equalsIgnoreCase("policy") ||
									summary.type.equalsIgnoreCase("hidden")) {
						list.add(summary);
					}
				}
				return list;
			}
		};

		mOnItemFetchRequestListener = new OnItemFetchRequestListener<ScriptSummary>() {
			@Override
			public void onItemFetchRequested(final int start, final int limit) {
				// Each fetch request from the list runs through the filter and shares the single
				// summary net listener.
				mPaginatedResultFilter.fetch(start, limit, mSummaryNetListener);
			}
		};
		setOnItemFetchRequestListener(mOnItemFetchRequestListener);

		setOnEntitySelectedListener(new OnEntitySelectedListener<ScriptSummary>() {
			@Override
			public void onEntitySelected(final ScriptSummary script, final View view) {
				// Launches the detail screen with the current machine context, using
				// DETAIL_VIEW_RESULT as the request code that onActivityResult compares against.
				ScriptDetailActivity.startActivityForResult(
						AbstractScriptSummariesActivity.this,
						DETAIL_VIEW_RESULT,
						script.id, script.name, mOSName, mMachineId, mMachineName);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		if (pending_refresh) {
			// The flag is cleared before the refresh is posted, so one detail result causes only
			// one refresh.
			pending_refresh = false;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the detail screen that carries the run id extra marks the list
		// for refresh. A cancelled result, or one without that extra, changes nothing.
		if ((requestCode == DETAIL_VIEW_RESULT) && (resultCode == RESULT_OK) && (data != null) &&
				data.hasExtra("com.selnenia.kace.k1mobile.activities.script.ScriptDetailActivity.run_id")) {
			pending_refresh = true;
		}
	}

	public void handleLoadingError(Throwable error) {

	}

	/**
	 * Returns script summaries
	 * @param start Nubmer of records to skip
	 * @param limit Max number of records
	 * @param searchDomain Search base
	 * @param searchQuery Search text
	 * @param sortBy Order by column
	 * @param sortDirection Order direction
	 * @param listener Network interaction callboack
	 */
	protected abstract SpiceTask<ScriptSummary_Paged> getScriptSummaries(final int start, final int limit,
			final String searchDomain, final String searchQuery, final String sortBy, final String sortDirection,
			final INetListener<ScriptSummary_Paged> listener);

	/** @see com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseListActivity#startFetch() */
	@Override
	protected void startFetch() {
		// Puts the paginated filter back to its initial state before the base class begins a new
		// fetch.
		mPaginatedResultFilter.reset();
		super.startFetch();
	}

	public void refreshEntity() {
		/*
		 * if no specific script selected, do nothing
		 */
	}

	public Long getEntityId() {
		// The list screen has no single selected script, so it reports -1.
		return -1l;
	}

	public void onScriptRun(ScriptDetail detail, Integer actionId) {
		// After a script runs, the whole list is reloaded.
		refresh();
	}

	/** @see com.selnenia.kace.common.event.listeners.OnSortOptionChangeListener#onSortOptionChanged(int, int) */
	@Override
	public void onSortOptionChanged(int sortById, int sortDirectionId) {
		// Store sort option preference
		Preferences pref = Preferences.getInstance();
		// Saving both values lets onCreate restore this sort the next time the stored sort option
		// is used.
		pref.setScriptListSortBy(sortById);
		pref.setScriptListSortDirection(sortDirectionId);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Coming back to this activity reloads the list through refreshFromLastPosition, and
		// onStart may add a full refresh when pending_refresh is set.
		refreshFromLastPosition();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			// The refresh item is handled here and consumed by returning true. Every other item
			// goes to the base class.
			case R.id.menu_refresh:
				refresh();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
