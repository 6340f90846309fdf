/*
 * Lets the user choose the machines a script will be deployed to, inside a
 * MachineListBrowseFragment hosted in a single-fragment layout. The fragment asks for pages
 * through a fetch-request listener, and the activity serves them with a PaginatedResultFilter that
 * queries the K1000 session with the current search text and keeps only agent machines. Page
 * results go through a net listener that records the total count for the "(selected/total)"
 * subtitle before handing them back to the fragment. Search text, sort settings, the script ID and
 * the selection sets live in a serializable AppState, which is saved with the instance state so it
 * survives rotation. Machine IDs preselected through the Intent are fetched once and become both
 * the fragment's initial selection and the saved baseline that later selections are compared with.
 */
package com.selnenia.kace.k1mobile.activities.script;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

import com.selnenia.kace.common.event.listeners.OnItemFetchRequestListener;
import com.selnenia.kace.common.event.listeners.OnNavigationItemSelectionListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.network.PaginatedResult;
import com.selnenia.kace.common.network.PaginatedResultFilter;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseActivity;
import com.selnenia.kace.k1mobile.domain.MachineSummary;
import com.selnenia.kace.k1mobile.domain.MachineSummary_Paged;
import com.selnenia.kace.k1mobile.domain.types.MachineManualEntryType;
import com.selnenia.kace.k1mobile.fragments.inventory.MachineListBrowseFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScriptMachineBrowseActivity extends AbstractK1MBaseActivity {
	/**
	 * Prefix for instance-state keys, so the AppState bundle key is qualified by this class name.
	 */
	private static final String BASE = "com.selnenia.kace.k1mobile.activities.script.ScriptMachineBrowseActivity.";
	// ---------------------------------------------------------------------------
	// Incoming Args
	// ---------------------------------------------------------------------------
	/**
	 * Long ID of script to deploy
	 */
	private static final String ARG_SCRIPT_ID = "ScriptId";

	/**
	 * Writes the script ID under ARG_SCRIPT_ID, to be read back by decodeArgScriptId.
	 */
	public static void encodeArgScriptId(Intent intent, Long scriptId) {
		intent.putExtra(ARG_SCRIPT_ID, scriptId);
	}

	public static Long decodeArgScriptId(Intent intent) {
		// getLongExtra returns a primitive, so a missing extra yields -1 (boxed), not null.
		return intent.getLongExtra(ARG_SCRIPT_ID, -1);
	}

	/**
	 * List of machine IDs to select by default
	 */
	private static final String ARG_SELECTED_MACHINE_IDS = "SelectedMachineIds";

	/**
	 * Intent extras hold a primitive long[], so the list is unboxed element by element into an
	 * array of equal length.
	 */
	public static void encodeArgSelectedMachineIds(Intent intent,
			List<Long> selectedMachineIds) {
		long[] array = new long[selectedMachineIds.size()];
		for (int i = 0; i < selectedMachineIds.size(); i++) {
			array[i] = (selectedMachineIds.get(i));
		}
		intent.putExtra(ARG_SELECTED_MACHINE_IDS, array);
	}

	public static List<Long> decodeArgSelectedMachineIds(Intent intent) {
		List<Long> arrayList = new ArrayList<Long>();
		// Boxes each long from the extra array back into a new list, keeping the encoded order.
		for (long value : intent.getLongArrayExtra(ARG_SELECTED_MACHINE_IDS)) {
			arrayList.add(value);
		}
		return arrayList;
	}

	/**
	 * Callers build the launching Intent with this, so both extras that decodeArguments reads are
	 * present.
	 */
	public static void encodeArguments(Intent intent, Long scriptId,
			List<Long> selectedMachineIds) {
		encodeArgScriptId(intent, scriptId);
		encodeArgSelectedMachineIds(intent, selectedMachineIds);
	}

	/**
	 * Needs mAppState to exist already; it overwrites the script ID and preselected IDs with
	 * whatever the Intent carries.
	 */
	public void decodeArguments() {
		mAppState.mScriptId = decodeArgScriptId(getIntent());
		mAppState.mSelectedMachineIds = decodeArgSelectedMachineIds(getIntent());
	}

	// ---------------------------------------------------------------------------
	// State
	// ---------------------------------------------------------------------------
	private MachineListBrowseFragment mMachinesFragment;
	/**
	 * Set only at the end of onStart; until then onQueryTextSubmit passes submissions on without
	 * fetching.
	 */
	private boolean mSearchReady = false;
	private MenuItem mSearchMenuItem = null;
	private SearchView mSearchView = null;
	private MenuItem mSaveMenuItem = null;
	private View mSaveView = null;

	// ---------------------------------------------------------------------------
	// Interface to client implementations
	// ---------------------------------------------------------------------------

	private OnNavigationItemSelectionListener mOnNavigationItemSelectionListener = null;

	/**
	 * Handed to the fragment; each page request from the fragment is routed through
	 * mPaginatedResultFilter.
	 */
	private OnItemFetchRequestListener<MachineSummary> mOnItemFetchRequestListener = null;

	/**
	 * Bridges network callbacks for a page back to the fragment's result listener and updates the
	 * scriptable count in between.
	 */
	private OnNetUIListener<MachineSummary_Paged> mSummaryNetListener = null;

	private PaginatedResultFilter<MachineSummary, MachineSummary_Paged> mPaginatedResultFilter;

	// ---------------------------------------------------------------------------
	// Instance state data object
	// ---------------------------------------------------------------------------
	private static final String APP_STATE = BASE + "AppState";

	/**
	 * Serializable so the whole object can go into the instance-state Bundle in one
	 * putSerializable call.
	 */
	private static class AppState implements Serializable {
		private static final long serialVersionUID = 1L;
		// search

		public String mSearchDomain = "searchString";
		public String mSearchQuery;
		public String mSearchQueryLast;

		public String mSortBy;
		public String mSortDirection;

		/**
		 * Total reported by the last page result; the denominator of the subtitle.
		 */
		public Long mScriptableMachines;

		public Long mScriptId; // script to deploy to all of these machines
		public List<Long> mSelectedMachineIds; // pre-selected machines
		public List<Long> mSavedMachineIds; // saved machines

		/**
		 * Filled by areThereUnsavedChanges: IDs selected now but absent from mSavedMachineIds.
		 */
		public Set<Long> mAddedMachineIds;
		/**
		 * Filled by areThereUnsavedChanges: IDs in mSavedMachineIds that are no longer selected.
		 */
		public Set<Long> mRemovedMachineIds;
		public List<MachineSummary> mSelectedMachines;

		/**
		 * Defaults give an empty search, sorting by "name" with an empty direction, a count of
		 * zero and empty selection collections.
		 */
		AppState() { // field initialization
			mSearchQuery = null; // search
			mSearchDomain = "searchString";
			mSearchQueryLast = null;
			mSortBy = "name";
			mSortDirection = "";
			mScriptableMachines = 0L;

			mScriptId = null;
			mSelectedMachineIds = new ArrayList<Long>();
			mSavedMachineIds = new ArrayList<Long>();
			mAddedMachineIds = new HashSet<Long>();
			mRemovedMachineIds = new HashSet<Long>();
			mSelectedMachines = new ArrayList<MachineSummary>();
		}
	}

	private AppState mAppState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.script_deploy_to);

		setContentViewWithDrawer(R.layout.activity_single_fragment);

		DebugLog.v("adding fragment to fragment manager");

		FragmentManager fm = getFragmentManager();

		// /////////////////////////////////////////////////////////////////////////
		// Create dynamic fragments...
		// /////////////////////////////////////////////////////////////////////////
		Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);
		// After a configuration change the FragmentManager has already re-created the fragment;
		// reusing it avoids stacking a second copy into the container.
		if (fragment instanceof MachineListBrowseFragment) {
			mMachinesFragment = (MachineListBrowseFragment) fragment;
		} else {
			mMachinesFragment = MachineListBrowseFragment
					.newInstance(getResources().getString(R.string.script_no_perms_to_create));

			fm.beginTransaction().add(R.id.fragmentContainer, mMachinesFragment).commit();
		}

		// Runs before setupListeners although the fetch listener uses mPaginatedResultFilter; that
		// field is read only when a fetch actually happens, by which point setupListeners has
		// assigned it.
		setupFragmentListeners();

		// A restored AppState leaves mAppState non-null, so onStart skips first-time
		// initialization and the preselection fetch.
		if (savedInstanceState != null) {
			mAppState = (AppState) savedInstanceState.getSerializable(APP_STATE);
			decodeArguments();
		}

		setupListeners();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Reached on first creation only; a fresh AppState is built and the Intent decoded into
		// it.
		if (mAppState == null) { // If not restored on orientation change
			// Create instance objects
			mAppState = new AppState();
			// Initialize from Intent
			decodeArguments();

			// Clear complete selection info
			mAppState.mSelectedMachines.clear();

			// If there are any selections...
			if (!mAppState.mSelectedMachineIds.isEmpty()) {
				// ...then fetch selections from server
				getSelectedMachineSummaries();
			}
		}
		// From here on, search submissions may trigger fetches.
		mSearchReady = true;

	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Persists search text, sort, counts and selection sets so onCreate can restore them.
		outState.putSerializable(APP_STATE, mAppState);
	}

	@Override
	public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after the fragment and state are restored, so the counts shown reflect them.
		updateSubtitle();
	}

	private void updateSubtitle() {
		// For example 3 selected machines out of 42 scriptable gives the subtitle "(3/42)".
		setSubtitle("("
				+ mMachinesFragment.getSelectedMachineIds().size() + "/"
				+ mAppState.mScriptableMachines + ")");
	}

	private void setupFragmentListeners() {
		// /////////////////////////////////////////////////////////////////////////
		// Define a net listener for the summary results so the subtitle can
		// show the number of scriptable machines.
		// /////////////////////////////////////////////////////////////////////////
		mSummaryNetListener = new OnNetUIListener<MachineSummary_Paged>(this,
				OnNetListener.Timeout.DETECT) {
			@Override
			public void onNetUIStart() {
				// Each callback forwards to the result listener held by
				// mOnItemFetchRequestListener, so the fragment sees the same start, success,
				// failure and cancel sequence.
				mOnItemFetchRequestListener.getOnResultListener().onNetStart();
			}

			@Override
			public void onNetUISuccess(MachineSummary_Paged result) {
				DebugLog.v("fetching compatible machines successful");

				// The count is stored before forwarding so the subtitle is correct as the page
				// appears.
				mAppState.mScriptableMachines = (long) result.totalCount;

				updateSubtitle();

				mOnItemFetchRequestListener.getOnResultListener()
						.onNetSuccess(result);
			}

			@Override
			public void onNetUIFailure(Throwable throwable) {
				DebugLog.v("onItemFetchRequested failed");
				DebugLog.e(throwable.toString());

				mOnItemFetchRequestListener.getOnResultListener()
						.onNetFailure(throwable);
			}

			@Override
			public void onNetUICancel() {
				mOnItemFetchRequestListener.getOnResultListener().onNetCancel();
			}
		};

		// ---------------------------------------------------------------------------
		// Machine list item fetch
		// ---------------------------------------------------------------------------
		mOnItemFetchRequestListener = new OnItemFetchRequestListener<MachineSummary>() {
			public void onItemFetchRequested(final int offset,
					final int fetchSize) {
				DebugLog.v("fetching compatible machines");

				/** Use the machine paginator to get the next machine page */
				mPaginatedResultFilter.fetch(offset, fetchSize,
						mSummaryNetListener);
			}
		};

		/** Give the fragment the item fetch request callback implementation */
		mMachinesFragment
				.setOnMachinesFetchRequestListener(mOnItemFetchRequestListener);
	}

	private void getSelectedMachineSummaries() {
		// If there are relevant selected machines, fetch all matching.
		// ALSO: This is a clean way to find which of a list of IDs are really
		// there.

		OnNetUIListener<MachineSummary_Paged> listener = new OnNetUIListener<MachineSummary_Paged>(
				this, OnNetListener.Timeout.DETECT) {

			@Override
			public void onNetUISuccess(MachineSummary_Paged result) {
				// The fragment's fetch size is set to the number of machines in this full result.
				mMachinesFragment.setFetchSize(result.result.size());

				// Find all machine that we care about from the scriptable
				// machine set.
				mAppState.mSelectedMachines.clear();

				// Keeps only returned machines whose ID was preselected; IDs that the server does
				// not return are dropped, so the selection holds only machines that exist.
				for (MachineSummary machine : result.result) {
					if (mAppState.mSelectedMachineIds.contains(machine.id)) {
						mAppState.mSelectedMachines.add(machine);
					}
				}

				// Set the initial Selection(saved selection)
				setLastSavedSelection(mAppState.mSelectedMachines);

				mMachinesFragment
						.setInitialSelection(mAppState.mSelectedMachines);
			}

			@Override
			public void onNetUIFailure(Throwable throwable) {
				DebugLog.e(throwable.toString());
			}
		};

		// Requests from offset 0 with a size of -1 and no search parameters or sort, then runs it
		// on the activity's spice manager under the request's own key.
		SpiceTask request = K1000.getSession().getMachineSummaries(0, -1, null,
				null, null, listener);
		getSpiceManager().execute(request, request.getSpiceKey(), -1L, listener);
	}

	private boolean shouldSearchAgain() {
		// True only when a query is set and differs from the last submitted one: last "lab" and
		// current "lab" gives false, last "lab" and current "labs" gives true, and a null current
		// query gives false.
		return (mAppState.mSearchQuery != null)
				&& ((mAppState.mSearchQueryLast == null) || !mAppState.mSearchQueryLast
						.equals(mAppState.mSearchQuery));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_mi_select_machines, menu);

		// The save item starts hidden; setLastSavedSelection also hides it.
		mSaveMenuItem = menu.findItem(R.id.menu_save);
		mSaveView = mSaveMenuItem.getActionView();
		mSaveMenuItem.setVisible(false);

		// ---------------------------------------------------------------------------
		// Search menu configuration
		// ---------------------------------------------------------------------------

		mSearchMenuItem = menu.findItem(R.id.menu_search);
		mSearchView = (SearchView) mSearchMenuItem.getActionView();
		mSearchMenuItem.setVisible(true);

		// /////////////////////////////////////////////////////////////////////////
		// See onQueryTextListener
		// /////////////////////////////////////////////////////////////////////////
		mSearchView.setQueryHint(getString(R.string.search_hint_devices));

		// Get notified on collapse
		mSearchMenuItem
				.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

					/** Called when the action view replaces the action item. */
					public boolean onMenuItemActionExpand(MenuItem menuItem) {
						return true; // expand action view
					}

					/** Called when the action view is collapsed. */
					public boolean onMenuItemActionCollapse(MenuItem menuItem) {
						// An empty query is set briefly so shouldSearchAgain can tell if a
						// filtered list is showing: last "lab" gives true, last "" gives false,
						// and last null also gives true. Both fields are then cleared.
						final String searchQuery = "";

						mAppState.mSearchQuery = searchQuery;
						boolean searchAgain = shouldSearchAgain();
						mAppState.mSearchQuery = null;
						mAppState.mSearchQueryLast = null;

						if (shouldRefetchOnSearchViewCollapse() && searchAgain) {
							startFetch();
						}

						return true; // collapse action view
					}
				});

		mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				// Same reset as collapsing the menu item, for the SearchView's own close button.
				final String searchQuery = "";

				mAppState.mSearchQuery = searchQuery;

				boolean searchAgain = shouldSearchAgain();

				mAppState.mSearchQuery = null;
				mAppState.mSearchQueryLast = null;

				if (shouldRefetchOnSearchViewCollapse() && searchAgain) {
					startFetch();
				}

				// Returning false lets the SearchView finish its default close behavior.
				return false; // perform default action
			}
		});

		mSearchView
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean isFocus) {
					}
				});

		mSearchView
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					/** Track the most recent changes to the query string. */
					@Override
					public boolean onQueryTextChange(String newText) {
						// /////////////////////////////////////////////////////////////////////
						// We need to track query text as it changes, otherwise
						// we lose
						// track while rotating, then it does not research
						// correctly (or
						// show search menu but no query etc)
						// /////////////////////////////////////////////////////////////////////
						mAppState.mSearchQuery = newText;
						// Only records the text; fetching waits for submit.
						return false; // propagate listener
					}

					@Override
					public boolean onQueryTextSubmit(String query) {
						// Submissions before onStart has finished are passed on unhandled.
						if (!mSearchReady) {
							return false; // propagate listener
						}

						if (shouldSearchAgain()) {
							// Recording the submitted text first means that resubmitting the same
							// query does not refetch; getRawResults reads mSearchQuery itself.
							mAppState.mSearchQueryLast = mAppState.mSearchQuery;
							startFetch();
						}

						return true; // prevent from propagating
					}
				});

		// /////////////////////////////////////////////////////////////////////
		// Set the search menu state. Has to happen after the listener is
		// registered so that it fires when new search text is set.
		// /////////////////////////////////////////////////////////////////////
		if (mAppState.mSearchQuery != null) {
			// Copied first because expanding the view and setting its text can fire
			// onQueryTextChange, which rewrites mSearchQuery.
			String query = mAppState.mSearchQuery;
			if (mSearchMenuItem.expandActionView()) {
				// Restores the text without submitting it, so no new fetch starts here.
				mSearchView.setQuery(query, false);
			}
			mAppState.mSearchQuery = query; // note: ’set’ may blow away
											// previous query
		}

		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * Resets the paginator before clearing the fragment, so later page requests start over and use
	 * the current search query.
	 */
	protected void startFetch() {
		// /////////////////////////////////////////////////////////////////////////
		// Completely reset data and pager
		// Avoid calling rest of reset chain. Fragment specifics
		// /////////////////////////////////////////////////////////////////////////
		mPaginatedResultFilter.reset();
		mMachinesFragment.clear();
	}

	private void setLastSavedSelection(List<MachineSummary> selectedMachines) {
		// Replaces the baseline with the IDs of the given machines, keeping their order.
		mAppState.mSavedMachineIds.clear();
		for (MachineSummary machineSummary : selectedMachines) {
			mAppState.mSavedMachineIds.add(machineSummary.id);
		}

		// The menu may not be created yet when the preselection fetch returns, hence the null
		// check.
		if (mSaveMenuItem != null) {
			mSaveMenuItem.setVisible(false);
		}
	}

	/**
	 * Side effect: rewrites mAddedMachineIds and mRemovedMachineIds. Example: saved {1,2,3} and
	 * current {2,3,4} give intersection {2,3}, added {4} and removed {1}, so it returns true.
	 */
	boolean areThereUnsavedChanges() {
		Set<Long> lastSavedSelection = new HashSet<Long>(
				mAppState.mSavedMachineIds);
		Set<Long> currentSelection = new HashSet<Long>(
				mMachinesFragment.getSelectedMachineIds());
		Set<Long> intersectionSet = new HashSet<Long>(lastSavedSelection);
		intersectionSet.retainAll(currentSelection);

		mAppState.mAddedMachineIds = new HashSet<Long>(currentSelection);
		mAppState.mAddedMachineIds.removeAll(intersectionSet);

		mAppState.mRemovedMachineIds = new HashSet<Long>(lastSavedSelection);
		mAppState.mRemovedMachineIds.removeAll(intersectionSet);

		return ((mAppState.mAddedMachineIds.size() != 0) || (mAppState.mRemovedMachineIds
				.size() != 0));
	}

	// ---------------------------------------------------------------------------
	// Setup any additional event listeners
	// ---------------------------------------------------------------------------
	private void setupListeners() {
		// /////////////////////////////////////////////////////////////////////////
		// Create a new filter to complete the conversion from MachinePaged to
		// MachineSummary
		// /////////////////////////////////////////////////////////////////////////
		mPaginatedResultFilter = new PaginatedResultFilter<MachineSummary, MachineSummary_Paged>(
				this) {
			@Override
			public SpiceTask<MachineSummary_Paged> getRawResults(int offset,
					int fetchSize, OnNetListener<MachineSummary_Paged> listener) {

				// Parameters sent with each page request; the search text may be null when no
				// search is active.
				HashMap<String, String> parameters = new HashMap<String, String>();

				parameters.put("searchQuery", mAppState.mSearchQuery);

				// Sent as "1" on every page request.
				parameters.put("scoped", "1");

				SpiceTask<MachineSummary_Paged> request = K1000.getSession()
						.getMachineSummaries(offset, fetchSize, parameters,
								mAppState.mSortBy, mAppState.mSortDirection,
								listener);

				return request;
			}

			// Wraps the filtered result in a MachineSummary_Paged, copying its start, totalCount
			// and items, so mSummaryNetListener receives the paged type.
			@Override
			public MachineSummary_Paged convertResults(
					PaginatedResult<MachineSummary> machines) {
				// Wrap the filtered machines in a paged machine object...
				MachineSummary_Paged machinesFiltered = new MachineSummary_Paged();
				machinesFiltered.start = machines.start;
				machinesFiltered.totalCount = machines.totalCount;
				machinesFiltered.result.addAll(machines.result);
				return machinesFiltered;
			}

			@Override
			public List<MachineSummary> filterResults(
					List<MachineSummary> machines) {
				List<MachineSummary> filteredMachines = new ArrayList<MachineSummary>();

				// Note only agent machines returned
				for (MachineSummary machine : machines) {
					// Only machines whose manualEntry is AGENT are kept, so a page can hold fewer
					// items than the fetch size requested.
					if (machine.manualEntry == MachineManualEntryType.AGENT) {
						filteredMachines.add(machine);
					}
				}

				return filteredMachines;
			}
		};
	}

	// ---------------------------------------------------------------------------
	// COMMON (BOILERPLATE) CODE BELOW
	// ---------------------------------------------------------------------------

	/**
	 * Returns whether to refetch data when the search view collapses. Defaults
	 * to true.
	 * 
	 * @see #onCreateOptionsMenu
	 * @return true if should refetch on search view collapse. false otherwise.
	 */
	private boolean shouldRefetchOnSearchViewCollapse() {
		// Constant, so refetching on collapse or close depends only on shouldSearchAgain.
		return true;
	}
}
