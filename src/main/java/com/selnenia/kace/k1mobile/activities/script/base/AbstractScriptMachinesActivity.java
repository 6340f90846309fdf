package com.selnenia.kace.k1mobile.activities.script.base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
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
import com.selnenia.kace.k1mobile.fragments.inventory.SelectMachinesTabFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.ui.LogoutDialogFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AbstractScriptMachinesActivity extends AbstractK1MBaseActivity implements OnNavigationItemSelectionListener.DeferNavigation {
	private final static String BASE = "com.selnenia.kace.k1mobile.activities.script.base.AbstractScriptMachinesActivity.";

	private final static String APP_STATE = BASE + "AppState";
	private final static String ALERT_DIALOG = BASE + "AlertDialog";
	private final static String REQUEST_CODE_KEY = BASE + "RequestCode";

	private final static int CONFIRM_ABANDON_CHANGES_BACK_PRESSED = 1;
	private final static int CONFIRM_ABANDON_CHANGES_NAV_ITEM_PRESSED = 2;

	/**
	 * This variable tells when the search action is ready to be called.  It
	 * is set once the activity has started.
	 */
	private boolean mSearchReady = false;

	/**
	 * This class holds all the state of the view that needs to be maintained
	 * when the app is paused because the system came under memory pressure.
	 * It is saved to the bundle when onSaveInstanceState is called.
	 */
	private static class AppState implements Serializable {
		/**
		 * The whole AppState is put into the instance-state bundle as one Serializable, so every
		 * field must stay serializable.
		 */
		private static final long serialVersionUID = 1L;
		/**
		 * The current selection of machines to be shown
		 */
		List<MachineSummary> mCurrentSelection;
		/**
		 * The ids of machines no longer in the selection
		 */
		List<Long> mToDelete;

		/**
		 * The ids of the last saved set of machines
		 */
		public HashSet<Long> mLastSavedSelection = null;

		/**
		 * The current search query, or {@code null} if there isn't one
		 */
		String mSearchQuery;
		private String mRemoveMachineNetworkRequestKey;

		AppState() {
			// This set is always non-null, and areThereUnsavedChanges relies on that.
			mLastSavedSelection = new HashSet<>();
		}
	}

	/**
	 * Pagination and filtering for machine results
	 */
	private PaginatedResultFilter<MachineSummary, MachineSummary_Paged> mPaginatedResultFilter = null;

	/**
	 * This activity's fragment that shows the machines the user has selected
	 * in one tab and allows them to move machines into this list from other
	 * fragments.
	 */
	SelectMachinesTabFragment mSelectFragment = null;

	/**
	 * The "ScriptId" key must match the key read back in onCreate.
	 */
	static public void encodeArguments(Intent intent, Long id) {
		intent.putExtra("ScriptId", id);
	}

	/**
	 * The application's state that gets serialized and saved is stored in this
	 * object
	 */
	private AppState mAppState;

	/**
	 * The id of the script, pulled out of the intent that
	 * launched this activity
	 */
	private Long mScriptId;

	OnNavigationItemSelectionListener mOnNavigationItemSelectionListener;

	private MenuItem mSaveMenuItem;
	private MenuItem mSearchMenuItem;

	private long mTotalMachines;

	private void setLastSavedSelection(List<MachineSummary> savedMachines) {
		mAppState.mLastSavedSelection.clear();
		for (MachineSummary machine : savedMachines) {
			mAppState.mLastSavedSelection.add(machine.id);
		}
	}

	// save instance state
	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(APP_STATE, mAppState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the intent has no "ScriptId" extra, the id defaults to 0.
		mScriptId = getIntent().getLongExtra("ScriptId", 0);
		setTitle(R.string.managed_installations_select_machines_title);
		setContentViewWithDrawer(R.layout.activity_single_fragment);

		// Create the fragment that will be used to select the machines
		DebugLog.v("adding SelectMachinesTabFragment to fragment manager");

		FragmentManager manager = this.getFragmentManager();

		// After the activity is recreated, the fragment manager has already restored the fragment.
		// Reusing it avoids adding a second copy to the container.
		android.app.Fragment fragment = manager.findFragmentById(R.id.fragmentContainer);
		if (fragment == null) {
			mSelectFragment = new SelectMachinesTabFragment();
			manager.beginTransaction().add(R.id.fragmentContainer, mSelectFragment).commit();
		} else {
			mSelectFragment = (SelectMachinesTabFragment) fragment;
		}

		// grab listeners from fragment
		setupFragmentListeners();
					
		// Restore saved state
		if (savedInstanceState != null) {
			// The anonymous listeners set up before and after this line read mAppState only when
			// they run, so assigning it here is early enough.
			mAppState = (AppState) savedInstanceState.getSerializable(APP_STATE);
		}

		// setup appActivity specific listeners
		setupListeners();
	}

	/**
	 * Create specific listeners for the activity, including pagination filter,
	 * navigation menu
	 */
	private void setupListeners() {
		// This object is responsible for pagination and filtering
		// This is used to populate the all machines tab
		mPaginatedResultFilter = new PaginatedResultFilter<MachineSummary, MachineSummary_Paged>(this) {

			@Override
			public SpiceTask<MachineSummary_Paged> getRawResults(
					int mPageSize, int pageToRequest,
					OnNetListener<MachineSummary_Paged> listener) {
						HashMap<String, String> filters = new HashMap<>();
						filters.put("searchQuery", mAppState.mSearchQuery);
						filters.put("scoped", "1");

						return K1000.getSession().getMachineSummaries(
								mPageSize, pageToRequest,
								filters,
								"name",
								"", listener);
			}

			@Override
			public MachineSummary_Paged convertResults(
					PaginatedResult<MachineSummary> results) {
						MachineSummary_Paged ret = new MachineSummary_Paged();
						ret.start = results.start;
						ret.totalCount = results.totalCount;
						ret.result.addAll(results.result);
						return ret;
			}

			@Override
			public List<MachineSummary> filterResults(List<MachineSummary> results) {
				// results are already filtered
				List<MachineSummary> filtered = new ArrayList<>();

				for (MachineSummary machine : results) {
					filtered.add(machine);
				}
				return filtered;
			}
		};

		// Set the navigation listener
		mOnNavigationItemSelectionListener = new OnNavigationItemSelectionListener(this);
		setOnNavigationItemSelectionListener(mOnNavigationItemSelectionListener);
	}

	/**
	 * Method is called to determine if navigation pressed should be deferred
	 * after first ensuring the button that was pressed should be deferred or not
	 * 
	 * @param pressed - which navigation button was pressed
	 * @return true - defer navigation
	 */
	@Override
	public boolean shouldDeferNavigation(Navigation pressed) {
		// Navigation is deferred whenever there are unsaved changes, whichever item was pressed.
		return this.areThereUnsavedChanges();
	}

	/**
	 * This method is called to defer the navigation to show a dialog to confirm
	 * that any modifications that were made should be abandoned
	 * 
	 * @param pressed - which navigation button was pressed
	 */
	@Override
	public void deferNavigation(Navigation pressed) {
		// put up a confirmation dialog
		Bundle bundle = new Bundle();
		bundle.putInt(REQUEST_CODE_KEY, CONFIRM_ABANDON_CHANGES_NAV_ITEM_PRESSED);
		// The navigation listener reads this key in processNavigationItemClick to know which item
		// to open.
		bundle.putInt("com.selnenia.kace.common.event.listeners.OnNavigationItemSelectionListener.NavPressedKey", pressed.asInt());

		AlertDialogFragment.newInstance(
				R.string.confirmation_dialog_title,
				R.string.abandon_changes_dialog_message,
				R.string.confirmation_dialog_yes,
				R.string.confirmation_dialog_no,
				android.R.drawable.ic_dialog_alert, 
				bundle)
				.show(getFragmentManager(), ALERT_DIALOG);
	}

	@Override
	public void onStart() {
		super.onStart();

		// mAppState is null only when no state was restored in onCreate. A restored activity keeps
		// its saved selection and search query and does not fetch the script's machines again.
		if (mAppState == null) {
			mAppState = new AbstractScriptMachinesActivity.AppState();

			getScriptableMachines();
		}

		mSearchReady = true;
	}

	@Override
	public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void setupFragmentListeners() {
		// click handlers for selecting machines for the current selection fragment
		mSelectFragment.setOnSelectedMachinesFetchRequestListener(new OnItemFetchRequestListener<MachineSummary>() {

					@Override
					public void onItemFetchRequested(int currentStart,	int requested) {
						DebugLog.v("onItemFetchRequested called for selected machines in mi");

						List<MachineSummary> lst = mSelectFragment.getSelectedMachines();
						final PaginatedResult<MachineSummary> mis = new PaginatedResult<>();
						mis.result = new ArrayList<>();

						// The selected machines are filtered locally rather than on the server.
						// The match is a case-insensitive substring test on the name using the
						// default locale. An empty or null query returns every machine from
						// currentStart onward.
						boolean isFiltered = (mAppState.mSearchQuery != null && mAppState.mSearchQuery.length() > 0);

						// The requested count is not used; everything from currentStart to the end
						// of the list is returned as one page.
						for (int i = currentStart; i < lst.size(); i++) {
							MachineSummary machine = lst.get(i);

							if (isFiltered) {
								String query = mAppState.mSearchQuery.toLowerCase(Locale.getDefault());
								if (machine.name.toLowerCase(Locale.getDefault()).contains(query)) {
									mis.result.add(machine);
								}
							} else {
								mis.result.add(machine);
							}
						}
						mis.start = currentStart;
						// totalCount is the number of matches from currentStart, not the size of
						// the whole selection.
						mis.totalCount = mis.result.size();

						// The result is delivered on the UI thread, where the result listener
						// expects it.
						AbstractScriptMachinesActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getOnResultListener().onNetSuccess(mis);
							}
						});
					}
				});


		// click handlers for fetching machines for compatible machines fragment
		mSelectFragment.setOnCompatibleMachinesFetchRequestListener(new OnItemFetchRequestListener<MachineSummary>() {
					@Override
					public void onItemFetchRequested(int start, int pageSize) {
						DebugLog.v("fetching compatible machines");

						OnNetUIListener<MachineSummary_Paged> listener = new OnNetUIListener<MachineSummary_Paged>(AbstractScriptMachinesActivity.this, OnNetListener.Timeout.DETECT) {
							@Override
							public void onNetUIStart() {
								getOnResultListener().onNetStart();
							}

							@Override
							public void onNetUISuccess(MachineSummary_Paged ms) {
								DebugLog.v("fetching compatible machines successful");
								mTotalMachines = ms.totalCount;
								// The subtitle shows selected count over server total, for example
								// "(3/120)". mTotalMachines stays 0 until the first page of
								// compatible machines arrives.
								setSubtitle("(" + mSelectFragment.getSelectedMachines().size() + "/" + mTotalMachines + ")");
								getOnResultListener().onNetSuccess(ms);
							}

							@Override
							public void onNetUIFailure(Throwable e) {
								DebugLog.v("AbstractScriptMachinesActivity.onItemFetchRequested failed");
								DebugLog.e(e.toString());
							}

							@Override
							public void onNetUICancel() {
								getOnResultListener().onNetCancel();
							}
						};

						// A null search query is stored in the map as is; "scoped" is always "1".
						HashMap<String, String> filters = new HashMap<>();
						filters.put("searchQuery", mAppState.mSearchQuery);
						filters.put("scoped", "1");

						SpiceTask<MachineSummary_Paged> task = K1000.getSession().getMachineSummaries(
								start, pageSize,
								filters,
							    "name", "", listener);
						// The task's own spice key is used as the cache key, with -1L as the cache
						// duration argument.
						getSpiceManager().execute(task, task.getSpiceKey(), -1L, listener);
					}
				});

		mSelectFragment.setOnSelectionChangeListener(new OnSelectionChangeListener<MachineSummary>() {
					@Override
					public void onItemSelected(MachineSummary machineSummary) {
						// Show/hide the "save" menu item accordingly
						mSaveMenuItem.setVisible(areThereUnsavedChanges());
						setSubtitle("(" + mSelectFragment.getSelectedMachines().size() + "/" + mTotalMachines + ")");
					}

					@Override
					public void onItemUnselected(MachineSummary machineSummary) {
						// Show/hide the "save" menu item accordingly
						mSaveMenuItem.setVisible(areThereUnsavedChanges());
						setSubtitle("(" + mSelectFragment.getSelectedMachines().size() + "/" + mTotalMachines + ")");
					}
				});
	}

	/**
	 * Gets machines that are on the script and prepares the selectFragment
	 */
	private void getScriptableMachines() {
		DebugLog.v("getScriptableMachines is fetching machines");

		// This filter object is created but not kept; the fetch below goes straight through the
		// spice manager.
		new PaginatedResultFilter<MachineSummary, MachineSummary_Paged>(this) {

			@Override
			public SpiceTask<MachineSummary_Paged> getRawResults(
					int mPageSize, int pageToRequest,
					OnNetListener<MachineSummary_Paged> listener) {
				return K1000.getSession().getManagedInstallMachineSummaries (
					mScriptId, -1L,	0, -1, "searchString",
					mAppState.mSearchQuery, "name", "", listener);
			}

			@Override
			public MachineSummary_Paged convertResults(
					PaginatedResult<MachineSummary> results) {
						MachineSummary_Paged ret = new MachineSummary_Paged ();
						ret.start = results.start;
						ret.totalCount = results.totalCount;
						ret.result.addAll(results.result);
						return ret;
			}

			@Override
			public List<MachineSummary> filterResults(List<MachineSummary> results) {
				// results are already filtered
				List<MachineSummary> filtered = new ArrayList<>();
				filtered.addAll(results);
				return filtered;
			}
		};

		OnNetUIListener<MachineSummary_Paged> listener = new OnNetUIListener<MachineSummary_Paged>(
				AbstractScriptMachinesActivity.this, OnNetListener.Timeout.DETECT) {
			@Override
			public void onNetUISuccess(MachineSummary_Paged ms) {
				DebugLog.v("fetching machines successful");

				// The server's list becomes the baseline that areThereUnsavedChanges compares
				// against.
				setLastSavedSelection(ms.result);

				// Hide the "Save" menu item initially
				if (mSaveMenuItem != null)
					mSaveMenuItem.setVisible(false);

				// Initialize the selection tab with the query results
				mSelectFragment.setInitialSelection(ms.result);
				mTotalMachines = ms.totalCount;
			}

			@Override
			public void onNetUIFailure(Throwable e) {
				DebugLog.v("AbstractScriptMachinesActivity.getMachinesForMi failed");
				DebugLog.e(e.toString());
			}
		};

		// Fetch the machines, ordered by name
		SpiceTask<MachineSummary_Paged> task = K1000.getSession().getManagedInstallMachineSummaries(
				mScriptId, -1L, 0, -1, "searchString", mAppState.mSearchQuery,
				"name", "", listener);
		getSpiceManager().execute(task, task.getSpiceKey(), -1L, listener);
	}

	@Override
	public void onBackPressed() {

		if (areThereUnsavedChanges()) {
			// alert dialog fragment for abandoning changes
			Bundle bundle = new Bundle();
			// The request code tells alertDialogPositiveButtonClicked which action to continue
			// after the user confirms.
			bundle.putInt(REQUEST_CODE_KEY, CONFIRM_ABANDON_CHANGES_BACK_PRESSED);

			AlertDialogFragment.newInstance(
					R.string.confirmation_dialog_title,
					R.string.abandon_changes_dialog_message,
					R.string.confirmation_dialog_yes,
					R.string.confirmation_dialog_no,
					android.R.drawable.ic_dialog_alert, 
					bundle)
					.show(getFragmentManager(), ALERT_DIALOG);
		} else {
			// Just go back
			setResult(RESULT_OK, new Intent());
			// Back without unsaved changes returns RESULT_OK to the caller.
			finish();
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//noinspection ConstantConditions
		getMenuInflater().inflate(R.menu.activity_mi_select_machines, menu);

		// Save button
		mSaveMenuItem = menu.findItem(R.id.menu_save);
		// Save is shown only while the selection differs from the last saved one.
		mSaveMenuItem.setVisible(areThereUnsavedChanges());

		// Search icon
		mSearchMenuItem = menu.findItem(R.id.menu_search);
		mSearchMenuItem.setVisible(true);
		
		// A query restored from saved state reopens the search view with its text, without
		// submitting it.
		if (mAppState.mSearchQuery != null && !mAppState.mSearchQuery.isEmpty()) {
			mSearchMenuItem.expandActionView();
			((SearchView) mSearchMenuItem.getActionView()).setQuery(mAppState.mSearchQuery, false);
		} else {
			((SearchView) mSearchMenuItem.getActionView()).setQueryHint(getString(R.string.search_hint_installs));
		}

		mSearchMenuItem
				.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						// Closing the search clears the query and empties the selection fragment,
						// so its lists are fetched again unfiltered.
						mAppState.mSearchQuery = null;
						startFetch();
						return true;
					}

					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						return true;
					}
				});

		((SearchView) mSearchMenuItem.getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {

					@Override
					public boolean onQueryTextChange(String query) {
						// Typing only stores the query; a fetch starts only on submit or collapse.
						mAppState.mSearchQuery = query;
						return true;
					}

					@Override
					public boolean onQueryTextSubmit(String query) {
						// Ignore submissions until the activity has started
						if (!mSearchReady)
							return false;

						// An empty submitted query does not trigger a fetch.
						if (mAppState.mSearchQuery != null && !mAppState.mSearchQuery.isEmpty()) {
							startFetch();
						}
						return true;
					}
				});

		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * Clears the selection fragment
	 */
	protected void startFetch() {
		//noinspection ConstantConditions
		mSelectFragment.clear();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.menu_save) {

			// find changes
			List<MachineSummary> localMachines = mSelectFragment.getSelectedMachines();
			// This works on a copy so that mLastSavedSelection is not changed here. After the
			// loop, mServerMachines holds ids that were saved but are no longer selected, and
			// remoteMachines holds ids that are selected but were not saved. Example: saved
			// {1,2,3} and selected [2,3,5] leave {1} to pull down and [5] as new.
			HashSet<Long> mServerMachines = new HashSet<>(mAppState.mLastSavedSelection);
			List<Long> remoteMachines = new ArrayList<>();
			for (MachineSummary machine : localMachines) {
				if (mServerMachines.contains(machine.id)) {
					mServerMachines.remove(machine.id);
				} else {
					remoteMachines.add(machine.id);
				}
			}

            List<Long> mToPullDown = new ArrayList<>();
            for (Long id : mServerMachines) {
                mToPullDown.add(id);
            }

			// Every branch stores the current selection and calls resetStateAndToast, so it
			// becomes the new last saved selection.
			if (!remoteMachines.isEmpty()) {
				mAppState.mToDelete = mToPullDown;
				mAppState.mCurrentSelection = localMachines;

				if (!mAppState.mToDelete.isEmpty()) {
					resetStateAndToast(mAppState.mCurrentSelection);
				} else {
					resetStateAndToast(mAppState.mCurrentSelection);
				}
			} else {
				mAppState.mCurrentSelection = localMachines;
				resetStateAndToast(mAppState.mCurrentSelection);
			}

			return true;
		} else if (item.getItemId() == R.id.menu_logout) {
			LogoutDialogFragment.confirmLogout(this, this.areThereUnsavedChanges());
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The given machines become the new last saved selection, and the save item is hidden because
	 * nothing is pending.
	 */
	void resetStateAndToast(List<MachineSummary> savedMachines) {

		setLastSavedSelection(savedMachines);
		mSaveMenuItem.setVisible(false);

		Toast toast = Toast.makeText(this, R.string.toast_changes_saved, Toast.LENGTH_SHORT);
		toast.show();
	}

	/*
	 * Copies the list into an array of boxed ids.
	 */
	Long[] toArray(List<Long> list) {
		// The array has the list's size and keeps the same order, for example [4,7] becomes {4,7}.
		// An empty list gives an empty array.
		Long[] toArray = new Long[list.size()];
		Iterator<Long> iterator = list.iterator();
		int i = 0;
		while (iterator.hasNext()) {
			toArray[i++] = iterator.next();
		}
		return toArray;
	}

	/**
	 * Checks whether the current selection differs from the last saved one
	 * 
	 * @return - true - there are changes to save
	 * 		   - false - all saved or no changes
	 */
	boolean areThereUnsavedChanges() {
		// See if the new selection is identical to the last saved one
		List<MachineSummary> newSelectedList = mSelectFragment.getSelectedMachines();

		// Comparing sizes first is a shortcut: if the counts differ, the selection has changed. If
		// they are equal, removing every selected id from a copy of the saved set leaves it empty
		// only when both hold the same ids. Example: saved {1,2,3} and selected [1,2,4] have the
		// same size, but {3} is left over, so this returns true. This assumes the selected list
		// holds no duplicate ids.
		if (newSelectedList.size() != mAppState.mLastSavedSelection.size()) {
			return true;
		}

		HashSet<Long> difference =  new HashSet<>(mAppState.mLastSavedSelection);

		for (int i = 0; i < newSelectedList.size(); i++) {
			// The long is autoboxed back to a Long, so it matches the boxed entries of the
			// HashSet<Long>.
			difference.remove(newSelectedList.get(i).id.longValue());
		}

		return difference.size() != 0;
	}

	@Override
	public void alertDialogPositiveButtonClicked(Bundle params) {
		if (params.containsKey(REQUEST_CODE_KEY)) {
			int requestCode = params.getInt(REQUEST_CODE_KEY);
			switch (requestCode) {
			case CONFIRM_ABANDON_CHANGES_BACK_PRESSED :
				// This calls the superclass directly, skipping this class's unsaved-changes check,
				// so the dialog is not shown a second time.
				super.onBackPressed();
				break;
			case CONFIRM_ABANDON_CHANGES_NAV_ITEM_PRESSED :
				mOnNavigationItemSelectionListener.processNavigationItemClick(params);
				break;
			default:
				break;
			}
		} else {
			// Dialogs without this class's request code belong to the superclass.
			super.alertDialogPositiveButtonClicked(params);
		}
	}


	@Override
	public void alertDialogNegativeButtonClicked(Bundle params) {
		// Dialogs this class started are simply dismissed on "no", leaving the user on the screen.
		// Any other dialog is passed to the superclass.
		if (!params.containsKey(REQUEST_CODE_KEY)) {
			super.alertDialogNegativeButtonClicked(params);
		}
	}

	@Override
	public void alertDialogNeutralButtonClicked(Bundle params) {
		// Same rule as the negative button: only dialogs without this class's request code go to
		// the superclass.
		if (!params.containsKey(REQUEST_CODE_KEY))
			super.alertDialogNeutralButtonClicked(params);
	}
}
