/*
 * Lets the user choose which compatible machines belong to the managed install given by
 * mManagedInstallID, then writes the changes to the server through the K1000 session. On first
 * start it fetches the current members, records their ids as the last-saved set and gives them to
 * the fragment as its initial selection; it then fetches the compatible-machine total for the
 * "(selected/total)" subtitle. The fragment pulls pages through two fetch listeners: selected
 * machines are filtered locally from the fragment's own selection, and compatible machines are
 * requested from the server using the search query. Saving sends an add request for new ids, and
 * its success starts the remove request; once that finishes, the last-saved set is replaced.
 * AppState carries all of this across activity recreation, including request keys so result
 * listeners can reattach to pending requests.
 */
package com.selnenia.kace.k1mobile.activities.installs;

import android.app.Activity;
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
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class ManagedInstallSelectMachinesActivity extends AbstractK1MBaseActivity implements
		AlertDialogFragment.Callback, OnNavigationItemSelectionListener.DeferNavigation
{

	/**
	 * Prefix that keeps this activity's bundle and extra keys apart from keys used by other
	 * classes.
	 */
	private static final String							BASE						= "com.selnenia.kace.k1mobile.activities.installs.ManagedInstallSelectMachinesActivity.";

	private static final String							APP_STATE					= BASE + "AppState";

	/**
	 * Request codes stored in the confirmation dialog's arguments;
	 * alertDialogPositiveButtonClicked uses them to tell a back press from a drawer navigation.
	 */
	private static final int							CONFIRM_ABANDON_CHANGES_BACK_PRESSED = 1;
	private static final int							CONFIRM_ABANDON_CHANGES_NAV_ITEM_PRESSED = 2;

	/**
	 * A dialog's arguments contain this key only when this activity built them; dialogs without it
	 * are handed to the superclass callbacks.
	 */
	private static final String							REQUEST_CODE_KEY			= BASE + "RequestCode";

	private ManagedInstallSelectMachinesActivity.AppState		mAppState;
	/**
	 * Created in setupListeners and kept as fields, so onRestoreInstanceState can reattach them to
	 * still-pending save requests by their stored keys.
	 */
	private OnNetUIListener<Boolean>					mAddMachineOnResultListener;

	private OnNetUIListener<Boolean>					mRemoveMachineOnResultListener;

	private static final String							ALERT_DIALOG				= BASE + "AlertDialog";

	/**
	 * Set at the end of onStart; until then onQueryTextSubmit returns false and does not fetch.
	 */
	private boolean										mSearchReady				= false;

	private OnNavigationItemSelectionListener mOnNavigationItemSelectionListener;

	/**
	 * The extra key must match the one read in onCreate; if the extra is absent, getLongExtra
	 * there yields 0.
	 */
	public static void encodeArguments(Intent startingIntent, Long managedInstallID)
	{
		startingIntent.putExtra("ManagedInstallID", managedInstallID);
	}

	Long												mManagedInstallID;
	MenuItem											mSearchMenuItem, mSaveMenuItem;

	/**
	 * Either newly added in onCreate or the fragment the FragmentManager restored into the
	 * container.
	 */
	SelectMachinesTabFragment							mSelectFragment				= null;
	/**
	 * Total compatible machines reported by the server; it stays 0 until a compatible fetch or
	 * count fetch succeeds.
	 */
	long												mTotalMachines;

	/**
	 * Replaces the last-saved id set with the ids in the list; duplicate ids collapse into one
	 * entry.
	 */
	private void setLastSavedSelection(List<MachineSummary> filteredList)
	{
		mAppState.mLastSavedSelection.clear();

		for (MachineSummary ms : filteredList)
		{
			mAppState.mLastSavedSelection.add(ms.id);
		}
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the whole AppState, including pending request keys, so the selection baseline and
		// search query survive recreation.
		outState.putSerializable(APP_STATE, mAppState);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The default 0 is used when the starting intent has no id.
		mManagedInstallID = getIntent().getLongExtra("ManagedInstallID", 0);

		setTitle(R.string.managed_installations_select_machines_title);
		setContentViewWithDrawer(R.layout.activity_single_fragment);

		// Display the Select Machines Fragment
		DebugLog.v("adding SelectMachinesTabFragment to fragment manager");
		FragmentManager fm = getFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);
		// After recreation the FragmentManager has already restored the fragment, so a second one
		// is added only when the container is empty.
		if (fragment == null)
		{
			mSelectFragment = new SelectMachinesTabFragment();
			fm.beginTransaction().add(R.id.fragmentContainer, mSelectFragment).commit();
		}
		else
		{
			mSelectFragment = (SelectMachinesTabFragment) fragment;
		}

		// Called before mAppState is restored; this works because the fragment callbacks read
		// mAppState only when they fire, not when they are registered.
		setupFragmentListeners();

		if (savedInstanceState != null)
		{
			mAppState = (ManagedInstallSelectMachinesActivity.AppState) savedInstanceState.getSerializable(APP_STATE);
		}

		// Runs after the restore so the anonymous save listeners exist before
		// onRestoreInstanceState looks for pending requests.
		setupListeners();
	}

	private void setupListeners()
	{
		mAddMachineOnResultListener = new OnNetUIListener<Boolean>(this, OnNetListener.Timeout.DETECT)
		{
			@Override
			protected void onNetUISuccess(Boolean result)
			{
				// Clears the key first so a later restore does not reattach to a request that has
				// finished.
				mAppState.mAddMachineNetworkRequestKey = null;
				// since there were no errors, save the list as last saved
				// list, then take care of any long running deletes
				if (!mAppState.mToDelete.isEmpty())
				{
					deleteMachinesAndResetState(mAppState.mToDelete, mAppState.mCurrentSelection);
				}
				else
				{
					resetStateAndToast(mAppState.mCurrentSelection);
				}
			}

			@Override
			protected void onNetUIFailure(Throwable error)
			{
				// On failure only the key is cleared and the error logged; the last-saved set is
				// unchanged, so the selection still counts as unsaved.
				mAppState.mAddMachineNetworkRequestKey = null;
				DebugLog
						.v("ManagedInstallSelectMachinesActivity.addMachinesToManagedInstall failed");
				DebugLog.e(error.toString());
			}
		};

		mRemoveMachineOnResultListener = new OnNetUIListener<Boolean>(this, OnNetListener.Timeout.DETECT)
		{
			@Override
			protected void onNetUISuccess(Boolean result)
			{
				mAppState.mRemoveMachineNetworkRequestKey = null;
				// Success of the remove step is the point where the selection stored at save time
				// becomes the new baseline.
				resetStateAndToast(mAppState.mCurrentSelection);
			}

			@Override
			protected void onNetUIFailure(Throwable error)
			{
				// If this fails after an earlier successful add, the baseline is not updated, and
				// the machines that were added still count as unsaved changes.
				mAppState.mRemoveMachineNetworkRequestKey = null;
				DebugLog
						.v("ManagedInstallSelectMachinesActivity.deleteMachinesAndResetState failed");
				DebugLog.e(error.toString());
			}
		};

		mOnNavigationItemSelectionListener = new OnNavigationItemSelectionListener(this);
		setOnNavigationItemSelectionListener(mOnNavigationItemSelectionListener);
	}

	@Override
	public boolean shouldDeferNavigation(Navigation navigation)
	{
		// Navigation is held back only while the selection differs from the last-saved set.
		return areThereUnsavedChanges();
	}

	@Override
	public void deferNavigation(Navigation navItem)
	{
		Bundle args = new Bundle();
		// The request code and the chosen item's int value travel in the dialog arguments, which
		// alertDialogPositiveButtonClicked passes to processNavigationItemClick.
		args.putInt(REQUEST_CODE_KEY, CONFIRM_ABANDON_CHANGES_NAV_ITEM_PRESSED);
		args.putInt("com.selnenia.kace.common.event.listeners.OnNavigationItemSelectionListener.NavPressedKey",
				navItem.asInt());

		AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(R.string.confirmation_dialog_title,
				R.string.abandon_changes_dialog_message, R.string.confirmation_dialog_yes, R.string.confirmation_dialog_no,
				android.R.drawable.ic_dialog_alert, args);
		dialogFragment.show(getFragmentManager(), ALERT_DIALOG);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// A null state means there was no saved instance, so this is the first start: create an
		// empty baseline and load the current members. After recreation, the restored state is
		// kept and nothing is fetched again.
		if (mAppState == null)
		{
			mAppState = new AppState();
			getMachinesForMi();
		}

		mSearchReady = true;
	}

	@Override
	public void onRestoreInstanceState(@NonNull Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// A non-null key means a save request was in flight when the activity was torn down; the
		// listener is attached again only if the request is still pending.
		if (mAppState.mAddMachineNetworkRequestKey != null && mAddMachineOnResultListener != null)
		{
			getSpiceManager().addListenerIfPending(Boolean.class, mAppState.mAddMachineNetworkRequestKey,
					mAddMachineOnResultListener);
		}
		if (mAppState.mRemoveMachineNetworkRequestKey != null && mRemoveMachineOnResultListener != null)
		{
			getSpiceManager().addListenerIfPending(Boolean.class, mAppState.mRemoveMachineNetworkRequestKey,
					mRemoveMachineOnResultListener);
		}
	}

	private void setupFragmentListeners()
	{
		mSelectFragment.setOnSelectedMachinesFetchRequestListener(new OnItemFetchRequestListener<MachineSummary>()
		{
			@Override
			public void onItemFetchRequested(int start, int limit)
			{
				DebugLog
						.v("onItemFetchRequested called for selected machines in mi");
				// Builds the page locally from the fragment's current selection, without any
				// network call.
				List<MachineSummary> machineSummaryList = mSelectFragment.getSelectedMachines();
				final PaginatedResult<MachineSummary> paged = new PaginatedResult<MachineSummary>();
				paged.result = new ArrayList<MachineSummary>();
				// An empty or null query means no filtering; otherwise names are matched as
				// substrings, ignoring case under the default locale.
				boolean usingFilter = (mAppState.mSearchQuery != null && mAppState.mSearchQuery.length() > 0);
				// Collects every matching item from start to the end of the list. Example: five
				// selected machines, start 2 and no query give items 2 to 4, and totalCount
				// becomes 3.
				for (int i = start; i < machineSummaryList.size(); i++)
				{
					MachineSummary summary = machineSummaryList.get(i);
					if (usingFilter)
					{
						if (summary.name.toLowerCase(Locale.getDefault()).contains(
								mAppState.mSearchQuery.toLowerCase(Locale.getDefault())))
						{
							paged.result.add(summary);
						}
					}
					else
					{
						paged.result.add(summary);
					}
				}
				paged.start = start;
				// totalCount is the number of items collected from start onward, not the size of
				// the whole selection.
				paged.totalCount = paged.result.size();

				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// call the fragment callback on UI thread
						getOnResultListener().onNetSuccess(paged);
					}
				});
			}
		});

		mSelectFragment.setOnCompatibleMachinesFetchRequestListener(new OnItemFetchRequestListener<MachineSummary>()
		{
			@Override
			public void onItemFetchRequested(int start, int limit)
			{
				DebugLog.v("fetching compatible machines");
				OnNetUIListener<MachineSummary_Paged> networkResponseListener = new OnNetUIListener<MachineSummary_Paged>(
						ManagedInstallSelectMachinesActivity.this, OnNetListener.Timeout.DETECT)
				{
					@Override
					public void onNetUIStart()
					{
						// Passes start, success and cancel on to the fragment's own result
						// listener so its list reflects the request state; failure is only logged.
						getOnResultListener().onNetStart();
					}

					@Override
					public void onNetUISuccess(MachineSummary_Paged result)
					{
						DebugLog.v("fetching compatible machines successful");
						// Each successful page refreshes the total, because it follows the current
						// search query.
						mTotalMachines = result.totalCount;
						ManagedInstallSelectMachinesActivity.this.setSubtitle("("
								+ mSelectFragment.getSelectedMachines().size() + "/" + mTotalMachines + ")");
						getOnResultListener().onNetSuccess(result);
					}

					@Override
					public void onNetUIFailure(Throwable error)
					{
						DebugLog.v("ManagedInstallSelectMachinesActivity.onItemFetchRequested failed");
						DebugLog.e(error.toString());
					}

					@Override
					public void onNetUICancel()
					{
						getOnResultListener().onNetCancel();
					}
				};

				// The server applies the current search query; when the query is null, no search
				// value is sent for it.
				SpiceTask task = K1000.getSession().getManagedInstallCompatibleMachineSummaries(mManagedInstallID,
						start, limit, "searchString", mAppState.mSearchQuery,
						"name", "",
						networkResponseListener);

				getSpiceManager().execute(task, task.getSpiceKey(), -1L,
						networkResponseListener);
			}
		});

		mSelectFragment.setOnSelectionChangeListener(new OnSelectionChangeListener<MachineSummary>()
		{
			@Override
			public void onItemSelected(MachineSummary item)
			{
				// Selection changes toggle Save and redraw the subtitle, e.g. "(3/40)" for 3
				// selected out of 40 compatible.
				mSaveMenuItem.setVisible(areThereUnsavedChanges());
				ManagedInstallSelectMachinesActivity.this.setSubtitle("("
						+ mSelectFragment.getSelectedMachines().size() + "/" + mTotalMachines + ")");
			}

			@Override
			public void onItemUnselected(MachineSummary item)
			{
				mSaveMenuItem.setVisible(areThereUnsavedChanges());
				ManagedInstallSelectMachinesActivity.this.setSubtitle("("
						+ mSelectFragment.getSelectedMachines().size() + "/" + mTotalMachines + ")");
			}
		});
	}

	/**
	 * Asks for a single item from offset 0 only to read totalCount from the result; the item
	 * itself is not used.
	 */
	private void getCompatibleMachineCount()
	{
		DebugLog.v("fetch total number of compatible machines");
		OnNetUIListener<MachineSummary_Paged> networkResponseListener = new OnNetUIListener<MachineSummary_Paged>(
				this, OnNetListener.Timeout.DETECT)
		{
			@Override
			public void onNetUISuccess(MachineSummary_Paged result)
			{
				DebugLog.v("fetch total number of compatible machines successful");
				mTotalMachines = result.totalCount;
				ManagedInstallSelectMachinesActivity.this.setSubtitle(("("
						+ mSelectFragment.getSelectedMachines().size() + "/" + mTotalMachines + ")"));
			}

			@Override
			public void onNetUIFailure(Throwable error)
			{
				DebugLog.v("ManagedInstallSelectMachinesActivity.getCompatibleMachineCount failed");
				DebugLog.e(error.toString());
			}
		};

		SpiceTask task = K1000.getSession().getManagedInstallCompatibleMachineSummaries(mManagedInstallID, 0, 1,
				"searchString", mAppState.mSearchQuery, "name",
				"", networkResponseListener);
		getSpiceManager()
				.execute(task, task.getSpiceKey(), -1L, networkResponseListener);
	}

	private void getMachinesForMi()
	{
		DebugLog.v("getMachinesForMi is fetching machines for mi");
		OnNetUIListener<MachineSummary_Paged> networkResponseListener = new OnNetUIListener<MachineSummary_Paged>(this,
				OnNetListener.Timeout.DETECT)
		{
			@Override
			public void onNetUISuccess(MachineSummary_Paged result)
			{
				DebugLog.v("fetching machines for mi successfull");
				// The server's member list becomes both the baseline and the fragment's initial
				// selection, so the two start equal and Save is hidden.
				setLastSavedSelection(result.result);
				// The menu may not be inflated yet when this result arrives, so the item can still
				// be null.
				if (mSaveMenuItem != null)
				{
					mSaveMenuItem.setVisible(false);
				}
				mSelectFragment.setInitialSelection(result.result);
				// The count request is chained here so the subtitle's selected number uses the
				// initial selection just set.
				getCompatibleMachineCount();
			}

			@Override
			public void onNetUIFailure(Throwable error)
			{
				DebugLog.v("ManagedInstallSelectMachinesActivity.getMachinesForMi failed");
				DebugLog.e(error.toString());
			}
		};

		SpiceTask task = K1000.getSession().getManagedInstallMachineSummaries(mManagedInstallID, -1L, 0, -1,
				"searchString", mAppState.mSearchQuery, "name",
				"", networkResponseListener);

		getSpiceManager().execute(task, task.getSpiceKey(), -1L, networkResponseListener);
	}

	@Override
	public void onBackPressed()
	{
		// With unsaved changes the user must confirm first; the confirmed path in
		// alertDialogPositiveButtonClicked calls super.onBackPressed directly and sets no result.
		if (areThereUnsavedChanges())
		{
			Bundle args = new Bundle();
			args.putInt(REQUEST_CODE_KEY, CONFIRM_ABANDON_CHANGES_BACK_PRESSED);

			AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(R.string.confirmation_dialog_title,
					R.string.abandon_changes_dialog_message, R.string.confirmation_dialog_yes, R.string.confirmation_dialog_no,
					android.R.drawable.ic_dialog_alert, args);
			dialogFragment.show(getFragmentManager(), ALERT_DIALOG);
		}
		else
		{
			setResult(Activity.RESULT_OK, new Intent());
			finish();
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present
		getMenuInflater().inflate(R.menu.activity_mi_select_machines, menu);
		mSaveMenuItem = menu.findItem(R.id.menu_save);
		mSaveMenuItem.setVisible(areThereUnsavedChanges());
		mSearchMenuItem = menu.findItem(R.id.menu_search);
		mSearchMenuItem.setVisible(true);
		// After recreation a stored query reopens the search view with its text shown; otherwise
		// the view just gets its hint.
		if ((mAppState.mSearchQuery != null && !mAppState.mSearchQuery.isEmpty()))
		{
			mSearchMenuItem.expandActionView();
			((SearchView) mSearchMenuItem.getActionView()).setQuery(mAppState.mSearchQuery, false);
		}
		else
		{
			((SearchView) mSearchMenuItem.getActionView())
					.setQueryHint(this.getString(R.string.search_hint_installs));
		}
		mSearchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener()
		{
			@Override
			public boolean onMenuItemActionExpand(MenuItem item)
			{
				// don't do anything until they enter something and press
				// search
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item)
			{
				// coming out of search mode
				// reset the filter, then refresh the list.
				mAppState.mSearchQuery = null;
				startFetch();
				return true;
			}
		});
		((SearchView) mSearchMenuItem.getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit(String query)
			{
				if (!mSearchReady)
				{
					return false;
				}

				// only go forward if there is something in the search string
				if (mAppState.mSearchQuery != null && !mAppState.mSearchQuery.isEmpty())
				{
					startFetch();
				}

				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText)
			{
				// Every keystroke is stored, but nothing is fetched until submit.
				mAppState.mSearchQuery = newText;
				return true;
			}
		});
		super.onCreateOptionsMenu(menu);
		return true;
	}

	protected void startFetch()
	{
		// Clears the fragment's list; when items are requested again, the fetch listeners read
		// mAppState.mSearchQuery at that time.
		mSelectFragment.clear();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		if (menuItem.getItemId() == R.id.menu_save)
		{
			List<MachineSummary> currentSelection = mSelectFragment.getSelectedMachines();
			// A copy, so removing matched ids does not change the baseline before the save
			// succeeds.
			HashSet<Long> lastSavedSelection = new HashSet<Long>(mAppState.mLastSavedSelection);

			List<Long> toAdd = new ArrayList<Long>();
			for (MachineSummary ms : currentSelection)
			{
				// if i can find it in the saved list, remove it, otherwise it
				// is a new id that needs to be added to mi
				if (!lastSavedSelection.contains(ms.id))
				{
					toAdd.add(ms.id);
				}
				else
				{
					lastSavedSelection.remove(ms.id);
				}
			}

			// whatever is left, has to be deleted
			List<Long> toDelete = new ArrayList<Long>();
			// Ids still in the copy are saved members that are no longer selected.
			for (Long id : lastSavedSelection)
			{
				toDelete.add(id);
			}

			if (!toAdd.isEmpty())
			{
				// Stored in AppState because the add listener needs them after success, possibly
				// in a recreated activity.
				mAppState.mToDelete = toDelete;
				mAppState.mCurrentSelection = currentSelection;
				SpiceTask task = K1000.getSession().addMachinesToManagedInstall(mManagedInstallID, toArray(toAdd),
						mAddMachineOnResultListener);
				// The key is stored before execute so that a recreation while the request runs can
				// reattach the listener.
				mAppState.mAddMachineNetworkRequestKey = task.getSpiceKey();
				getSpiceManager().execute(task, mAppState.mAddMachineNetworkRequestKey,
						-1L, mAddMachineOnResultListener);
			}
			else
			{
				// nothing to add, go straight to delete
				mAppState.mCurrentSelection = currentSelection;
				// With nothing to add, the remove request runs directly with the computed toDelete
				// list.
				deleteMachinesAndResetState(toDelete, currentSelection);
			}
			return true;
		}
		else if (menuItem.getItemId() == R.id.menu_logout)
		{
			// The unsaved-changes flag is passed along to the logout confirmation.
			LogoutDialogFragment.confirmLogout(this, areThereUnsavedChanges());
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Called only after a successful save; the selection stored at save time becomes the baseline,
	 * and Save is hidden.
	 */
	void resetStateAndToast(List<MachineSummary> currentSelection)
	{
		setLastSavedSelection(currentSelection);
		mSaveMenuItem.setVisible(false);
		Toast toast = Toast.makeText(ManagedInstallSelectMachinesActivity.this,
				R.string.toast_changes_saved, Toast.LENGTH_SHORT);
		toast.show();
	}

	void deleteMachinesAndResetState(List<Long> toDelete, List<MachineSummary> currentSelection)
	{
		SpiceTask task = K1000.getSession().removeMachinesFromManagedInstall(mManagedInstallID, toArray(toDelete),
				mRemoveMachineOnResultListener);
		// Stored in AppState so onRestoreInstanceState can reattach mRemoveMachineOnResultListener
		// while the request is pending.
		mAppState.mRemoveMachineNetworkRequestKey = task.getSpiceKey();
		getSpiceManager().execute(task, mAppState.mRemoveMachineNetworkRequestKey,
				-1L, mRemoveMachineOnResultListener);
	}

	/**
	 * Copies the ids in list order; an empty list gives a zero-length array.
	 */
	Long[] toArray(List<Long> longList)
	{
		Long[] longs = new Long[longList.size()];
		int index = 0;
		for (Long l : longList)
		{
			longs[index] = l;
			index++;
		}
		return longs;
	}

	boolean areThereUnsavedChanges()
	{
		List<MachineSummary> currentSelection = mSelectFragment.getSelectedMachines();

		// Different sizes already mean a change; with equal sizes, the sets differ exactly when a
		// baseline id is not selected. Example: baseline {1,2}, selected [2,3]: removing 2 and 3
		// leaves {1}, so the result is true.
		if (currentSelection.size() != mAppState.mLastSavedSelection.size())
		{
			return true;
		}
		else
		{
			HashSet<Long> temp = new HashSet<Long>(mAppState.mLastSavedSelection);
			for (int i = 0; i < currentSelection.size(); i++)
			{
				temp.remove(currentSelection.get(i).id);
			}
			if (temp.size() != 0)
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public void alertDialogPositiveButtonClicked(Bundle args)
	{
		// Only dialogs this activity created carry the request code; any other dialog goes to the
		// superclass.
		if (args.containsKey(REQUEST_CODE_KEY))
		{
			int requestCode = args.getInt(REQUEST_CODE_KEY);
			switch (requestCode) {
				case CONFIRM_ABANDON_CHANGES_BACK_PRESSED:
					super.onBackPressed();
					break;
				case CONFIRM_ABANDON_CHANGES_NAV_ITEM_PRESSED:
					mOnNavigationItemSelectionListener.processNavigationItemClick(args);
					break;
				default:
					break;
			}
		}
		else
		{
			super.alertDialogPositiveButtonClicked(args);
		}
	}

	@Override
	public void alertDialogNegativeButtonClicked(Bundle args)
	{
		// Declining one of this activity's confirmations does nothing, so the user stays on the
		// screen with the changes intact.
		if (!args.containsKey(REQUEST_CODE_KEY))
		{
			super.alertDialogNegativeButtonClicked(args);
		}
	}

	@Override
	public void alertDialogNeutralButtonClicked(Bundle args)
	{
		if (!args.containsKey(REQUEST_CODE_KEY))
		{
			super.alertDialogNeutralButtonClicked(args);
		}
	}

	/**
	 * Serializable holder for everything that must survive recreation; it is written in
	 * onSaveInstanceState and read back in onCreate.
	 */
	private static class AppState implements Serializable
	{
		/** Serial Version UID. */
		private static final long				serialVersionUID			= 1L;

		/**
		 * This set is to contain all the ids of machines that were in the mi
		 * during the last time we saved the state. This gets updated after we
		 * confirm a successful save to network.
		 */
		public HashSet<Long>					mLastSavedSelection			= null;

		/**
		 * When the user tries to make a change. This current selection is
		 * stored in here while we try to make the change. And then used to
		 * populate last saved list.
		 */
		List<MachineSummary>					mCurrentSelection;

		/** Before we try to remove, we make a copy of the tobe deleted here. */
		List<Long>								mToDelete;

		/**
		 * This is the string we manually maintain to filter out the results.
		 */
		String									mSearchQuery;

		/**
		 * This variable is the network key that is used to identify if we have
		 * a pending network request to add machines to mi.
		 */
		private String							mAddMachineNetworkRequestKey;

		/**
		 * This variable is the network key that is used to identify if we have
		 * a pending network request to remove machines from mi.
		 */
		private String							mRemoveMachineNetworkRequestKey;

		/**
		 * Only the baseline set starts non-null; the other fields stay null until a save or a
		 * search sets them.
		 */
		AppState()
		{
			mLastSavedSelection = new HashSet<Long>();
		}
	}

}
