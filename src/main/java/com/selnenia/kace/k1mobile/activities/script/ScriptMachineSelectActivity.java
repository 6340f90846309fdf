package com.selnenia.kace.k1mobile.activities.script;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.Toast;

import com.selnenia.kace.common.event.listeners.OnItemFetchRequestListener;
import com.selnenia.kace.common.event.listeners.OnNavigationItemSelectionListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.event.listeners.OnSelectionChangeListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.network.PaginatedResult;
import com.selnenia.kace.common.network.PaginatedResultFilter;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AlertDialogFragment;
import com.selnenia.kace.common.utilities.Navigation;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseActivity;
import com.selnenia.kace.k1mobile.domain.MachineSummary;
import com.selnenia.kace.k1mobile.domain.MachineSummary_Paged;
import com.selnenia.kace.k1mobile.domain.types.MachineManualEntryType;
import com.selnenia.kace.k1mobile.fragments.inventory.SelectMachinesTabFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.ui.LogoutDialogFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ScriptMachineSelectActivity extends AbstractK1MBaseActivity implements AlertDialogFragment.Callback,
    OnNavigationItemSelectionListener.DeferNavigation {

	// request codes attached to the confirmation dialog bundle
	private static final int CONFIRM_ABANDON_CHANGES_BACK_PRESSED = 1;
	private static final int CONFIRM_ABANDON_CHANGES_NAV_ITEM_PRESSED = 2;

	private static final String BASE = ScriptMachineSelectActivity.class.getName() + ".";
	private static final String REQUEST_CODE_KEY = BASE + "RequestCode";
	private static final String APP_STATE = BASE + "AppState";
	private static final String ARG_SCRIPT_ID = "ScriptId";
	private static final String ARG_SELECTED_MACHINE_IDS = "SelectedMachineIds";
	private static final String ALERT_DIALOG =
	    ScriptMachineSelectActivity.class.getName() + ".AlertDialog";

	static public void encodeArguments(Intent intent, Long scriptId,
	    List<Long> selectedMachineIds) {
		encodeArgScriptId(intent, scriptId);
		encodeArgSelectedMachineIds(intent, selectedMachineIds);
	}

	public void decodeArguments() {
		mAppState.mScriptId = decodeArgScriptId(getIntent());
		mAppState.mSelectedMachineIds = decodeArgSelectedMachineIds(getIntent());
	}

	static public void encodeArgScriptId(Intent intent, Long scriptId) {
		intent.putExtra(ARG_SCRIPT_ID, scriptId);
	}

	static public Long decodeArgScriptId(Intent intent) {
		// Returns -1 when the extra is absent.
		return intent.getLongExtra(ARG_SCRIPT_ID, -1);
	}

	/**
	 * The list must be non-null and hold no null elements, since each element is unboxed into a
	 * long.
	 */
	static public void encodeArgSelectedMachineIds(Intent intent, List<Long> selectedMachineIds) {
		long[] ids = new long[selectedMachineIds.size()];
		for (int x = 0; x < ids.length; x++) {
			ids[x] = selectedMachineIds.get(x);
		}
		intent.putExtra(ARG_SELECTED_MACHINE_IDS, ids);
	}

	static public List<Long> decodeArgSelectedMachineIds(Intent intent) {
		List<Long> selectedMachineIds = new ArrayList<Long>();
		// The intent must carry the id array. encodeArguments always writes one, even when it is
		// empty.
		for (long id : intent.getLongArrayExtra(ARG_SELECTED_MACHINE_IDS)) {
			selectedMachineIds.add(id);
		}
		return selectedMachineIds;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the title
		setTitle(R.string.script_select_devices_title);

		/* set the main content view */
		setContentViewWithDrawer(R.layout.activity_single_fragment);

		FragmentManager fragmentManager;

		// Adding Fragment to Fragment Manager
		DebugLog.v("adding fragment to fragment manager");
		fragmentManager = getFragmentManager();
		Fragment fragment = fragmentManager.findFragmentById(R.id.fragmentContainer);
		if (fragment instanceof SelectMachinesTabFragment) {
			mMachinesFragment = (SelectMachinesTabFragment) fragment;
		} else {
			mMachinesFragment = new SelectMachinesTabFragment();
			fragmentManager.beginTransaction()
			    .add(R.id.fragmentContainer, mMachinesFragment).commit();
		}

		setupFragmentListeners();

		// On re-creation the saved state is used, but the script id and preselected ids are read
		// from the intent again. The fragment listeners are set before this, and they only read
		// mAppState when they run.
		if (savedInstanceState != null) {
			mAppState = (AppState) savedInstanceState.getSerializable(APP_STATE);
			decodeArguments();
		}

		setupListeners();
	}

	@Override
	public void onStart() {
		super.onStart();

		// mAppState is null only on a first creation, because onCreate restores it otherwise. So
		// the preselected summaries are fetched once and not again after a rotation.
		if (mAppState == null) {
			mAppState = new AppState();

			decodeArguments();

			// clear the selections
			mAppState.mSelectedMachines.clear();

			// grab the machine summary objects for pre-selected machines
			if (! mAppState.mSelectedMachineIds.isEmpty()) {
				getSelectedMachineSummaries();
			}
		}

		// Search submits are accepted only from here on.
		mSearchReady = true;
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(APP_STATE, mAppState);
	}

	@Override
	public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Since the subtitle is only set dynamically it doesn't
		// automatically carry forward from the previous creation of the
		// activity. So manually restore it.
		updateSubtitle();
	}

	/**
	 * The subtitle shows selected over scriptable, such as "(3/12)". It needs mMachinesFragment
	 * and mAppState to be set already.
	 */
	private void updateSubtitle() {
		String subTitle = "(" + mMachinesFragment.getSelectedMachineIds().size() + "/" + mAppState.mScriptableMachines + ")";
		setSubtitle(subTitle);
	}

	private void setupFragmentListeners() {
		mMachinesFragment
		    .setOnSelectedMachinesFetchRequestListener(new OnItemFetchRequestListener<MachineSummary>() {
			    @Override
			    public void onItemFetchRequested(final int pStart, int pCount) {
				    DebugLog
				        .v("onItemFetchRequested called for selected machines in mi");

				    // The selected list is filtered locally by name, case-insensitively, in the
				    // default locale. It starts at pStart and ignores pCount. totalCount is the
				    // number of matches, not the size of the list.
				    final List<MachineSummary> results = mMachinesFragment.getSelectedMachines();

				    // re-filter the "local" list based on the current search string
				    final PaginatedResult<MachineSummary> result = new PaginatedResult<MachineSummary>();
				    result.result = new ArrayList<MachineSummary>();

				    boolean add = true;
				    boolean filter = (mAppState.mSearchQuery != null)
				        && (mAppState.mSearchQuery.length() > 0);

				    for (int x = pStart; x < results.size(); x++) {
					    MachineSummary summary = results.get(x);

					    // if there's a query string, check for a match
					    if (filter) {
						    add = summary.name.toLowerCase(Locale.getDefault()).contains(
						        mAppState.mSearchQuery.toLowerCase(Locale.getDefault()));
					    }

					    if (add) {
						    result.result.add(summary);
					    }
				    }

				    result.start = pStart;
				    result.totalCount = result.result.size();

				    // deliver the result on the UI thread
				    runOnUiThread(new Runnable() {
					    @Override
					    public void run() {
						    getOnResultListener().onNetSuccess(result);
					    }
				    });
			    }
		    });

		mMachinesFragment
		    .setOnSelectionChangeListener(new OnSelectionChangeListener<MachineSummary>() {
			    @Override
			    public void onItemSelected(MachineSummary item) {
				    mSaveMenuItem.setVisible(areThereUnsavedChanges());
				    updateSubtitle();
			    }

			    @Override
			    public void onItemUnselected(MachineSummary item) {
				    mSaveMenuItem.setVisible(areThereUnsavedChanges());
				    updateSubtitle();
			    }
		    });

		mSummaryNetListener =
		    new OnNetUIListener<MachineSummary_Paged>(this, OnNetListener.Timeout.DETECT) {
			    @Override
			    public void onNetUIStart() {
				    mOnItemFetchRequestListener.getOnResultListener().onNetStart();
			    }

			    @Override
			    public void onNetUISuccess(MachineSummary_Paged result) {
				    DebugLog.v("fetching compatible machines successful");

				    // update the total number of devices capable of running scripts
				    mAppState.mScriptableMachines = Long.valueOf(result.totalCount);

				    // update the subtitle
				    updateSubtitle();

				    mOnItemFetchRequestListener.getOnResultListener().onNetSuccess(result);
			    }

			    @Override
			    public void onNetUIFailure(Throwable error) {
				    DebugLog.v("onItemFetchRequested failed");
				    DebugLog.e(error.toString());
				    mOnItemFetchRequestListener.getOnResultListener().onNetFailure(error);
			    }

			    @Override
			    public void onNetUICancel() {
				    mOnItemFetchRequestListener.getOnResultListener().onNetCancel();
			    }
		    };

		mOnItemFetchRequestListener = new OnItemFetchRequestListener<MachineSummary>() {
			@Override
			public void onItemFetchRequested(int start, int count) {
				DebugLog.v("fetching compatible machines");

				mPaginatedResultFilter.fetch(start, count, mSummaryNetListener);
			}
		};

		mMachinesFragment.setOnCompatibleMachinesFetchRequestListener(mOnItemFetchRequestListener);
	}

	private void getSelectedMachineSummaries() {
		OnNetUIListener<MachineSummary_Paged> listener =
		    new OnNetUIListener<MachineSummary_Paged>(this, OnNetListener.Timeout.DETECT) {
			    @Override
			    public void onNetUISuccess(MachineSummary_Paged result) {
				    // The whole result arrives in one page. Only machines whose id was passed in
				    // become the initial selection, and that selection also becomes the saved
				    // baseline, so no changes are pending yet.
				    mMachinesFragment.setFetchSize(result.result.size());

				    // replace the existing list with the subset that's in our preselected
				    // IDs list
				    mAppState.mSelectedMachines.clear();
				    for (MachineSummary machine : result.result) {
					    if (mAppState.mSelectedMachineIds.contains(machine.id)) {
						    mAppState.mSelectedMachines.add(machine);
					    }
				    }

				    setLastSavedSelection(mAppState.mSelectedMachines);

				    mMachinesFragment.setInitialSelection(mAppState.mSelectedMachines);
			    }

			    @Override
			    public void onNetUIFailure(Throwable error) {
				    DebugLog.e(error.toString());
				    // keep the preselected ids as the baseline so they are not lost on back
				    mAppState.mSavedMachineIds.clear();
				    mAppState.mSavedMachineIds.addAll(mAppState.mSelectedMachineIds);
			    }
		    };

		// Create a task that when executed will asynchronously make a call to the
		// kace 1000 server
		SpiceTask<MachineSummary_Paged> task =
		    K1000.getSession().getMachineSummaries(0, -1, null, null, null, listener);

		// Have the spice manager execute the query
		getSpiceManager().execute(task, task.getSpiceKey(), -1L, listener);
	}

	private boolean shouldSearchAgain() {
		return (mAppState.mSearchQuery != null)
		    && ((mAppState.mSearchQueryLast == null)
		        || (!mAppState.mSearchQueryLast.equals(mAppState.mSearchQuery)));
	}

	//
	// Menu
	//

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_mi_select_machines, menu);

		MenuItem item;

		// add save button to the action bar
		item = menu.findItem(R.id.menu_save);
		// The save item is shown only while the selection differs from the last save.
		mSaveMenuItem = item;
		mSaveMenuItem.setVisible(areThereUnsavedChanges());

		// add search button to the action bar
		item = menu.findItem(R.id.menu_search);
		mSearchMenuItem = item;
		mSearchView = (SearchView) mSearchMenuItem.getActionView();
		mSearchMenuItem.setVisible(true);
		mSearchView.setQueryHint(getString(R.string.search_hint_devices));

		mSearchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// save the current query in case this press collapsed the
				// search view
				mAppState.mSearchQuery = ""; // don't filter...
				boolean search = shouldSearchAgain();

				mAppState.mSearchQuery = null;
				mAppState.mSearchQueryLast = null;

				// search now if the last search query wasn't empty
				if (shouldRefetchOnSearchViewCollapse() && search) {
					startFetch();
				}
				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}
		});
		mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				// save the current query in case this press collapsed the
				// search view
				mAppState.mSearchQuery = ""; // don't filter...
				boolean search = shouldSearchAgain();

				mAppState.mSearchQuery = null;
				mAppState.mSearchQueryLast = null;

				// search now if the last search query wasn't empty
				if (shouldRefetchOnSearchViewCollapse() && search) {
					startFetch();
				}

				return false;
			}
		});

		mSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// don't care if the query string is changing on SearchView
				// focus change
			}
		});

		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				// must record the value
				mAppState.mSearchQuery = newText;

				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {

				// Submits before onStart are ignored, since mAppState may not exist yet.
				if (!mSearchReady) {
					return false;
				}

				// search if the query is different or the collapse logic
				// will be satisfied
				if (shouldSearchAgain()) {
					mAppState.mSearchQueryLast = mAppState.mSearchQuery;
					startFetch();
				}

				return true;
			}
		});

		// need to pre-work / restore the search state at this point
		if (mAppState.mSearchQuery != null) {

			String searchText = mAppState.mSearchQuery;

			if (mSearchMenuItem.expandActionView()) {
				// need to set the text in the view so things refresh
				// properly
				mSearchView.setQuery(searchText, false);
			}

			mAppState.mSearchQuery = searchText;
		}

		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * Issue a fetch request, resetting the state first.
	 */
	protected void startFetch() {
		// Clear the backing store and refetch data
		mPaginatedResultFilter.reset();
		mMachinesFragment.clear();
	}

	/**
	 * Save the last selection set.
	 * 
	 * This is called after fetching the initial selection and after the
	 * selection is saved.
	 */
	private void setLastSavedSelection(List<MachineSummary> result) {
		mAppState.mSavedMachineIds.clear();

		for (MachineSummary item : result) {
			mAppState.mSavedMachineIds.add(item.id);
		}

		// Since the last save selection matches the current
		// selection, there are no unsaved changes, so set visibility
		// to false.
		if (mSaveMenuItem != null) { // only exists after menu is created
			mSaveMenuItem.setVisible(false);
		}
	}

	/**
	 * Besides returning the answer, this rewrites mAddedMachineIds and mRemovedMachineIds. For
	 * example, saved {1,2} and current {2,3} give added {3} and removed {1}, so it returns true.
	 * The order of the two lists does not matter because both are compared as sets.
	 */
	boolean areThereUnsavedChanges() {

		Set<Long> originalSelection = new HashSet<Long>(mAppState.mSavedMachineIds);
		Set<Long> currentSelection = new HashSet<Long>(mMachinesFragment.getSelectedMachineIds());

		Set<Long> intersection = new HashSet<Long>(originalSelection);
		intersection.retainAll(currentSelection);

		mAppState.mAddedMachineIds = new HashSet<Long>(currentSelection);
		mAppState.mAddedMachineIds.removeAll(intersection);

		mAppState.mRemovedMachineIds = new HashSet<Long>(originalSelection);
		mAppState.mRemovedMachineIds.removeAll(intersection);

		return (mAppState.mAddedMachineIds.size() != 0)
		    || (mAppState.mRemovedMachineIds.size() != 0);
	}

	private void setupListeners() {
		mPaginatedResultFilter =
		    new PaginatedResultFilter<MachineSummary, MachineSummary_Paged>(this) {

			    @Override
			    public SpiceTask<MachineSummary_Paged> getRawResults(
			        int start, int count, OnNetListener<MachineSummary_Paged> listener) {
				    HashMap<String, String> params = new HashMap<String, String>();

				    // filter the list of machines using the query term
				    params.put("searchQuery", mAppState.mSearchQuery);

				    // ask for the list of devices comprising the current scope
				    params.put("scoped", "1");

				    return K1000.getSession().getMachineSummaries(start, count, params,
				        mAppState.mSortBy, mAppState.mSortDirection, listener);
			    }

			    @Override
			    public MachineSummary_Paged convertResults(
			        PaginatedResult<MachineSummary> filteredResults) {
				    MachineSummary_Paged results = new MachineSummary_Paged();
				    results.start = filteredResults.start;
				    results.totalCount = filteredResults.totalCount;
				    results.result.addAll(filteredResults.result);
				    return results;
			    }

			    @Override
			    public List<MachineSummary> filterResults(List<MachineSummary> result) {

				    // only agent devices are kept
				    List<MachineSummary> filtered = new ArrayList<MachineSummary>();
				    // Only machines whose manualEntry is AGENT are kept. Other devices never
				    // appear in the compatible list.
				    for (MachineSummary summary : result) {
					    if (summary.manualEntry == MachineManualEntryType.AGENT) {
						    filtered.add(summary);
					    }
				    }

				    return filtered;
			    }
		    };

		mOnNavigationItemSelectionListener = new OnNavigationItemSelectionListener(this);
		setOnNavigationItemSelectionListener(mOnNavigationItemSelectionListener);
	}

	@Override
	public boolean shouldDeferNavigation(Navigation item) {
		return areThereUnsavedChanges();
	}

	@Override
	public void deferNavigation(Navigation item) {

		Bundle extras = new Bundle();

		// identify which request code this is, for later
		extras.putInt(REQUEST_CODE_KEY, CONFIRM_ABANDON_CHANGES_NAV_ITEM_PRESSED);

		// include the nav item clicked, in case it was that and not back press
		extras.putInt("com.selnenia.kace.common.event.listeners.OnNavigationItemSelectionListener.NavPressedKey",
		    item.asInt());

		// The back-press dialog uses the same ALERT_DIALOG tag and differs only in the request
		// code in its bundle.
		AlertDialogFragment.newInstance(
		    R.string.confirmation_dialog_title,
		    R.string.abandon_changes_dialog_message,
		    R.string.confirmation_dialog_yes,
		    R.string.confirmation_dialog_no,
		    android.R.drawable.ic_dialog_alert,
		    extras).show(getFragmentManager(), ALERT_DIALOG);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			// save the selection on the save button press
			case R.id.menu_save:

				// Saving makes the current selection the new baseline. The ids are copied so later
				// fragment changes don't alter the saved list.
				mAppState.mSelectedMachines = mMachinesFragment.getSelectedMachines();
				mAppState.mSelectedMachineIds =
				    new ArrayList<Long>(mMachinesFragment.getSelectedMachineIds());
				setLastSavedSelection(mAppState.mSelectedMachines);

				Toast.makeText(this, R.string.toast_changes_saved, Toast.LENGTH_SHORT)
				    .show();

				return true;
			case R.id.menu_logout:
				// The logout confirmation is told whether unsaved changes would be lost.
				LogoutDialogFragment.confirmLogout(this, areThereUnsavedChanges());
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void alertDialogPositiveButtonClicked(Bundle ids) {

		if (ids.containsKey(REQUEST_CODE_KEY)) {
			switch (ids.getInt(REQUEST_CODE_KEY)) {
				// Yes on the back-press dialog skips this class's unsaved-changes check by calling
				// the parent directly, so the changes are dropped and the activity closes.
				case CONFIRM_ABANDON_CHANGES_BACK_PRESSED:
					super.onBackPressed();
					break;

				// The bundle built in deferNavigation, which carries the navigation item, is
				// handed back here so the deferred navigation can go ahead.
				case CONFIRM_ABANDON_CHANGES_NAV_ITEM_PRESSED:
					mOnNavigationItemSelectionListener.processNavigationItemClick(ids);
					break;

				default:
					break;
			}
		} else {
			super.alertDialogPositiveButtonClicked(ids);
		}
	}

	@Override
	public void alertDialogNegativeButtonClicked(Bundle ids) {
		// Dialogs tagged with REQUEST_CODE_KEY are ours. For them, No or Neutral just dismisses
		// and keeps the changes. Only dialogs without the key go to the parent.
		if (!ids.containsKey(REQUEST_CODE_KEY)) {
			super.alertDialogNegativeButtonClicked(ids);
		}
	}

	@Override
	public void alertDialogNeutralButtonClicked(Bundle ids) {
		if (!ids.containsKey(REQUEST_CODE_KEY)) {
			super.alertDialogNeutralButtonClicked(ids);
		}
	}

	@Override
	public void onBackPressed() {

		// if there are unsaved changes dialog box, otherwise,
		// let the super take care of the press

		if (areThereUnsavedChanges()) {

			Bundle extras = new Bundle();

			// identify which request code this is, for later
			extras.putInt(REQUEST_CODE_KEY, CONFIRM_ABANDON_CHANGES_BACK_PRESSED);

			AlertDialogFragment.newInstance(
			    R.string.confirmation_dialog_title,
			    R.string.abandon_changes_dialog_message,
			    R.string.confirmation_dialog_yes,
			    R.string.confirmation_dialog_no,
			    android.R.drawable.ic_dialog_alert,
			    extras).show(getFragmentManager(), ALERT_DIALOG);
		} else {
			// use the finish() to return the activity as part of the regular
			// activity resume heirarchy
			Intent intent = new Intent();
			// The caller gets the last saved ids, not the current ones. Those are equal here,
			// since this branch runs only when nothing is unsaved.
			encodeArguments(intent, mAppState.mScriptId, mAppState.mSavedMachineIds);
			setResult(RESULT_OK, intent);
			finish();
			super.onBackPressed();
		}
	}

	private boolean shouldRefetchOnSearchViewCollapse() {
		return true;
	}

	private SelectMachinesTabFragment mMachinesFragment = null;

	/**
	 * This state is saved in the bundle across re-creation, so every field must stay Serializable.
	 */
	private static class AppState implements Serializable {

		private static final long serialVersionUID = 1L;

		public String mSearchDomain = "searchString";
		public String mSearchQuery = null;
		public String mSearchQueryLast = null;
		public String mSortBy = "name";
		public String mSortDirection = "";

		public Long mScriptableMachines = 0L;

		// arguments passed by the parent activity at the time of this activity's creation
		public Long mScriptId = null;
		public List<Long> mSelectedMachineIds = new ArrayList<Long>();

		// only changes to the list of selected machines that persist upon save:
		public List<Long> mSavedMachineIds = new ArrayList<Long>();

		// if there are unsaved changes, they are manifest in the following variables
		public Set<Long> mAddedMachineIds = new HashSet<Long>();
		public Set<Long> mRemovedMachineIds = new HashSet<Long>();

		public List<MachineSummary> mSelectedMachines = new ArrayList<MachineSummary>();
	}

	private AppState mAppState = null;
	private boolean mSearchReady = false;

	private MenuItem mSearchMenuItem = null;
	private SearchView mSearchView = null;
	private MenuItem mSaveMenuItem = null;

	private OnNavigationItemSelectionListener mOnNavigationItemSelectionListener = null;

	private OnItemFetchRequestListener<MachineSummary> mOnItemFetchRequestListener = null;

	private OnNetUIListener<MachineSummary_Paged> mSummaryNetListener = null;
	private PaginatedResultFilter<MachineSummary, MachineSummary_Paged> mPaginatedResultFilter = null;
}
