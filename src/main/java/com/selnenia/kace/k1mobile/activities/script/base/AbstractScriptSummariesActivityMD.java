/*
 * Shows a master-detail screen: a paged, searchable and sortable script list, with a detail pane
 * for the selected script. onCreate reads the machine context from the Intent, sets up the menu,
 * search and sort, and builds the paginated filter. List pages are fetched through
 * onMasterItemFetchRequest, which sends the filter's job, policy and hidden scripts to a
 * per-request listener that sets the subtitle. The detail pane is loaded through
 * onDetailItemFetchRequest and getScriptDetail from the current K1000 session. onStart passes the
 * machine context to the detail fragment, and after a script runs the pane is cleared and the list
 * reloaded.
 */
package com.selnenia.kace.k1mobile.activities.script.base;

import android.os.Bundle;
import android.view.View;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.event.listeners.OnSortOptionChangeListener;
import com.selnenia.kace.common.network.PaginatedResult;
import com.selnenia.kace.common.network.PaginatedResultFilter;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MMasterDetailActivity;
import com.selnenia.kace.k1mobile.domain.ScriptDetail;
import com.selnenia.kace.k1mobile.domain.ScriptSummary;
import com.selnenia.kace.k1mobile.domain.ScriptSummary_Paged;
import com.selnenia.kace.k1mobile.fragments.script.ScriptDetailFragment;
import com.selnenia.kace.k1mobile.fragments.script.ScriptSummaryFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to manage script summaries
 */
public abstract class AbstractScriptSummariesActivityMD
		extends AbstractK1MMasterDetailActivity<ScriptSummary, ScriptSummary_Paged, ScriptDetail, ScriptDetailFragment.EventListener>
		implements ScriptDetailFragment.EventListener, OnSortOptionChangeListener {

	/** Current OS name */
	protected String mOSName = "";
	/** Current machine id */
	protected Long mMachineId = -1l;
	/** Current machine name */
	protected String mMachineName = "";

	/** Paginated script summary result filter. */
	private PaginatedResultFilter<ScriptSummary, ScriptSummary_Paged> mPaginatedResultFilter;

	/** Net listener for getting script detail */
	protected OnNetUIListener<ScriptDetail> mOnDetailListener;

	/**
	 * Instantiates a new abstract script summary activity.
	 */
	public AbstractScriptSummariesActivityMD() {
		super(ScriptSummary_Paged.class);
		// Skip default refresh on orientation change
		setSkipRenderingOnRotation(true);
	}

	@Override
	protected ScriptDetailFragment createDetailFragment() {
		// onStart casts the entity fragment back to ScriptDetailFragment, so this must keep
		// returning that type.
		return new ScriptDetailFragment();
	}

	@Override
	protected ScriptSummaryFragment createListFragment() {
		return new ScriptSummaryFragment();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getStringExtra returns null for a missing extra, which replaces the "" initial value; a
		// missing machine id falls back to -1.
		mOSName = getIntent().getStringExtra("OSName");
		mMachineId = getIntent().getLongExtra("MachineId", -1l);
		mMachineName = getIntent().getStringExtra("MachineName");
		setOptionsMenus(R.menu.activity_list, 0);
		enableRefresh(R.id.menu_refresh);
		enableSearch(R.id.menu_search, R.string.search_hint_scripts);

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
		// onMasterItemFetchRequest and startFetch both use mPaginatedResultFilter, so it has to be
		// assigned before either of them runs.
		setupListeners();
	}

	//Helper method to setup listeners
	private void setupListeners() {
		// Paginated script result filter to return a ScriptSummary_Paged
		// object instead of a list
		mPaginatedResultFilter = new PaginatedResultFilter<ScriptSummary, ScriptSummary_Paged>(this) {
			@Override
			public SpiceTask<ScriptSummary_Paged> getRawResults(final int start, final int limit,
					final OnNetListener<ScriptSummary_Paged> listener) {
				// The search and sort values are read when each page is requested, not when the
				// filter is built.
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
				// Builds a new list in the original order, keeping only summaries whose type
				// matches job, policy or hidden ignoring case. "Policy" is kept, and any other
				// type is dropped.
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
	}

	/** @see com.selnenia.kace.k1mobile.activities.common.AbstractK1MMasterDetailActivity#startFetch() */
	@Override
	protected void startFetch() {
		// Puts the paginated filter back to its initial state before the base class starts
		// fetching again.
		mPaginatedResultFilter.reset();
		super.startFetch();
	}

	/** @see com.selnenia.kace.k1mobile.activities.common.AbstractK1MMasterDetailActivity#onStart() */
	@Override
	public void onStart() {
		super.onStart();

		// Set the fragment's OS values.
		ScriptDetailFragment fragment = (ScriptDetailFragment) getEntityFragment();
		// Runs after super.onStart so the fragment already exists. The machine context from the
		// launching Intent is pushed into it on every start.
		fragment.setOSName(mOSName);
		fragment.setMachineID(mMachineId);
		fragment.setMachineName(mMachineName);
	}

	public Long getEntityId() {
		// Returns the id of the script currently loaded in the detail pane, taken from getEntity.
		ScriptDetail script = getEntity();
		return script.id;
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

	@Override
	public void onScriptRun(ScriptDetail detail, Integer actionId) {
		// Clear detail fragment & activity
		getEntityFragment().showEmpty();
		// Empties the detail pane and drops the selection before the list reloads, so no script
		// stays shown in detail after a run.
		resetSelection();
		refresh();
	}

	public void refreshEntity() {
		/*
		 * if no specific script selected, do nothing
		 */
	}

	@Override
	public void handleLoadingError(Throwable error) {
	}

	/** @see com.selnenia.kace.common.event.listeners.OnSortOptionChangeListener#onSortOptionChanged(int, int) */
	@Override
	public void onSortOptionChanged(int sortById, int sortDirectionId) {
		// Store sort option preference
		Preferences pref = Preferences.getInstance();
		pref.setScriptListSortBy(sortById);
		pref.setScriptListSortDirection(sortDirectionId);
	}

	/***************************************** OVERRIDDEN BASED ON MASTER-DETAIL SUPERCLASS *******************************************/
	@Override
	protected void onMasterItemFetchRequest(final int start, final int limit,
			final INetListener<PaginatedResult<ScriptSummary>> listener) {
		// A new listener is made for each page request and captures that request's listener. On
		// success the subtitle reads, for example, "1 item" when totalCount is 1 and "3 items"
		// when it is 3, and then the result is forwarded. On failure an error_loading_items dialog
		// is shown before the failure is forwarded.
		mSummaryNetListener = new OnNetUIListener<ScriptSummary_Paged>(this, OnNetListener.Timeout.DETECT) {
			@Override
			protected void onNetUISuccess(final ScriptSummary_Paged result) {
				int itemTextId = result.totalCount == 1 ? R.string.item : R.string.items;
				setSubtitleVisibility(View.VISIBLE);
				setSubtitle(result.totalCount + " " + getString(itemTextId)); //$NON-NLS-1$
				listener.onNetSuccess(result);
			}

			@Override
			protected void onNetUIFailure(final Throwable error) {
				AbstractScriptSummariesActivityMD.this.error(R.string.error, R.string.error_loading_items, android.R.string.ok, error, true);
				listener.onNetFailure(error);
			}
		};

		// The filter calls getScriptSummaries, filters and converts the page, and then reports to
		// the listener built above.
		mPaginatedResultFilter.fetch(start, limit, mSummaryNetListener);
	}

	/** @see com.selnenia.kace.k1mobile.activities.common.AbstractK1MMasterDetailActivity#onDetailItemFetchRequest(java.lang.Long,
	 *      com.selnenia.kace.common.event.listeners.OnNetUIListener) */
	@Override
	protected void onDetailItemFetchRequest(final Long id, final OnNetUIListener<ScriptDetail> listener) {
		// Delegates to getScriptDetail, which subclasses can override.
		getScriptDetail(id, listener);
	}

	/** Helper method to retrieve a scripts detail */
	protected void getScriptDetail(final Long id, final INetListener<ScriptDetail> listener) {
		// Wraps the caller's listener and forwards start, cancel, success and failure to it. On
		// success it also sets the detail title to the script's name, after forwarding. On failure
		// it first shows an error_loading_script dialog.
		mOnDetailListener = new OnNetUIListener<ScriptDetail>(this, OnNetListener.Timeout.DETECT) {
			@Override
			public void onNetUIStart() {
				listener.onNetStart();
			}
			@Override
			public void onNetUICancel() {
				listener.onNetCancel();
			}
			@Override
			protected void onNetUISuccess(ScriptDetail result) {
				listener.onNetSuccess(result);
				setDetailTitle(result.name);
			}
			@Override
			protected void onNetUIFailure(final Throwable error) {
				AbstractScriptSummariesActivityMD.this.error(R.string.error, R.string.error_loading_script, android.R.string.ok, error, false);
				listener.onNetFailure(error);
			}
		};
		// Builds the detail task from the current K1000 session. The spice manager runs it under
		// the task's own key, with the wrapper listener that is stored in mOnDetailListener on
		// each call.
		SpiceTask<ScriptDetail> task = K1000.getSession().getScriptDetail(id, mOnDetailListener);
		getSpiceManager().execute(task, task.getSpiceKey(), -1L, mOnDetailListener);
	}
}
