/*
 * Runs one search query, taken from the hosting activity's intent, against tickets and machines,
 * and also against scripts and alerts when the user may view them, then shows the combined results
 * as one sectioned list. Each search fires its own network request; every success handler stores
 * its data in the shared AppState and calls updateListAdapter. Only once all enabled searches have
 * reported does that method act. If exactly one item matched overall, it opens that item and
 * finishes the activity. Otherwise it computes header positions that the adapter,
 * getObjectAtPosition and onListItemClick all use to map a list position back to a section and an
 * object.
 */
package com.selnenia.kace.k1mobile.fragments.search;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.common.domain.MatchedEntity;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.alert.AlertDetailActivity;
import com.selnenia.kace.k1mobile.activities.inventory.MachineActivity;
import com.selnenia.kace.k1mobile.activities.script.ScriptDetailActivity;
import com.selnenia.kace.k1mobile.activities.search.SearchAlertsActivity;
import com.selnenia.kace.k1mobile.activities.search.SearchMachinesActivity;
import com.selnenia.kace.k1mobile.activities.search.SearchScriptsActivity;
import com.selnenia.kace.k1mobile.activities.search.SearchTicketsActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.ExistingTicketActivity;
import com.selnenia.kace.k1mobile.domain.AlertSummary;
import com.selnenia.kace.k1mobile.domain.AlertSummary_Paged;
import com.selnenia.kace.k1mobile.domain.GlobalSearchInformation;
import com.selnenia.kace.k1mobile.domain.ScriptSummary;
import com.selnenia.kace.k1mobile.domain.ScriptSummary_Paged;
import com.selnenia.kace.k1mobile.fragments.common.BaseListFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchGlobalFragment extends BaseListFragment {
	/**
	 * Prefix for the bundle key, so the saved state cannot collide with keys written by other
	 * components.
	 */
	private static final String BASE = "com.selnenia.kace.k1mobile.fragments.search.SearchGlobalFragment.";
	private static final String APP_STATE = BASE + "AppState";
	/**
	 * Most items a section lists individually; a section with more matches than this shows only a
	 * header and a count row that opens a full category search.
	 */
	private static final int MAX_DISPLAY = 25;

	/**
	 * The only part of the fragment saved in the instance bundle; header positions, item count and
	 * search flags are rebuilt from it in onStart and updateListAdapter.
	 */
	private static class AppState implements Serializable {
		private static final long serialVersionUID = 1L;

		String mCurrentQuery;

		/**
		 * Null means this search's response has not arrived yet; updateListAdapter renders nothing
		 * until every enabled search has a non-null count.
		 */
		Integer mTicketsMatched;
		/**
		 * Filled only when the server's match list fits within MAX_DISPLAY; otherwise it stays
		 * empty while the count is still recorded.
		 */
		List<MatchedEntity> mTicketsReturned;

		Integer mMachinesMatched;
		List<MatchedEntity> mMachinesReturned;
		
		Integer mScriptsMatched;
		List<ScriptSummary> mScriptsReturned;
		
		Integer mAlertsMatched;
		List<AlertSummary> mAlertsReturned;
	}
	
	private AppState mAppState = null;

	/**
	 * Created with the fragment and attached in onActivityCreated; it reads the header positions
	 * and AppState below directly.
	 */
	private SearchListAdapter mListAdapter = new SearchListAdapter();

	/**
	 * Total rows the adapter reports, counting headers, items and count rows; it is never zero
	 * once a layout has been computed, because the empty case becomes one "no results" row.
	 */
	private int mItemsAndHeadersCount = 0;
	/**
	 * List index of each section's header, or null when the section is absent; sections are laid
	 * out in the order tickets, machines, scripts, alerts, so indices ascend in that order.
	 */
	private Integer mTicketHeaderPosition = null;
	private Integer mMachineHeaderPosition = null;
	private Integer mScriptHeaderPosition = null;
	private Integer mAlertHeaderPosition = null;
	
	/**
	 * Set from the viewing permissions in onStart; they decide both whether a request is sent and
	 * whether updateListAdapter must wait for that section's count.
	 */
	private boolean mSearchScripts = false;
	private boolean mSearchAlerts = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh state for a first launch; after recreation the saved state is restored, although
		// onStart replaces its results anyway.
		if (savedInstanceState == null) {
			mAppState = new AppState();
		} else {
			mAppState = (AppState) savedInstanceState.getSerializable(APP_STATE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putSerializable(APP_STATE, mAppState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Read on every activity creation, so the intent's query wins over any query restored from
		// the bundle.
		mAppState.mCurrentQuery = getActivity().getIntent().getStringExtra("query");

		VersionDependent.setViewBackground(getListView(), getActivity(), R.color.light_background);

		setListAdapter(mListAdapter);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Every start discards earlier results, including restored ones, and issues the searches
		// again; new lists are allocated here because the search methods below call clear() on
		// them.
		mTicketHeaderPosition = null;
		mAppState.mTicketsMatched = null;
		mAppState.mTicketsReturned = new ArrayList<>();

		mMachineHeaderPosition = null;
		mAppState.mMachinesMatched = null;
		mAppState.mMachinesReturned = new ArrayList<>();

		mScriptHeaderPosition = null;
		mAppState.mScriptsMatched = null;
		mAppState.mScriptsReturned = new ArrayList<>();
		
		mAlertHeaderPosition = null;
		mAppState.mAlertsMatched = null;
		mAppState.mAlertsReturned = new ArrayList<>();

		// Fixed per start, so a permission change takes effect the next time the fragment starts.
		mSearchScripts = getCanViewScripts();
		mSearchAlerts = getCanViewAlerts();

		// Tickets and machines always come from a single combined request; scripts and alerts each
		// need their own.
		searchForMachinesAndTickets();
		
		if (mSearchScripts) {
			searchForScripts();
		}
		
		if (mSearchAlerts) {
			searchForAlerts();
		}
	}

	private void searchForMachinesAndTickets() {
		// Nulling the counts first keeps updateListAdapter from rendering stale results while this
		// request is in flight.
		mTicketHeaderPosition = null;
		mAppState.mTicketsMatched = null;
		mAppState.mTicketsReturned.clear();

		mMachineHeaderPosition = null;
		mAppState.mMachinesMatched = null;
		mAppState.mMachinesReturned.clear();

		OnNetUIListener<GlobalSearchInformation> listener = new OnNetUIListener<GlobalSearchInformation>(getActivity(),
				OnNetListener.Timeout.DETECT) {
			@Override
			protected void onNetUISuccess(GlobalSearchInformation result) {
				// An oversize or missing list is skipped entirely rather than truncated, so the
				// section falls back to a single count row.
				if ((result.matchedTickets != null) && (result.matchedTickets.size() <= MAX_DISPLAY)) {
					mAppState.mTicketsReturned.addAll(result.matchedTickets);
				}
				// Stored even when the list was skipped; a non-null value is what tells
				// updateListAdapter this search has finished.
				mAppState.mTicketsMatched = result.matchedTicketCount.intValue();

				if ((result.matchedMachines != null) && (result.matchedMachines.size() <= MAX_DISPLAY)) {
					mAppState.mMachinesReturned.addAll(result.matchedMachines);
				}
				mAppState.mMachinesMatched = result.matchedMachineCount.intValue();

				updateListAdapter();
			}

			@Override
			protected void onNetUIFailure(Throwable error) {
			}
		};

		SpiceTask spiceTask = K1000.getSession().globalSearch(mAppState.mCurrentQuery, listener);
		// The request runs through the fragment's spice manager with the task's own cache key; the
		// same listener receives the result.
		getSpiceManager().execute(spiceTask, spiceTask.getSpiceKey(), 1000L,
				listener);
	}

	private void searchForScripts() {
		mScriptHeaderPosition = null;
		mAppState.mScriptsMatched = null;
		mAppState.mScriptsReturned.clear();

		if (mSearchScripts) {
			OnNetUIListener<ScriptSummary_Paged> listener = new OnNetUIListener<ScriptSummary_Paged>(getActivity(),
					OnNetListener.Timeout.DETECT) {
				@Override
				protected void onNetUISuccess(ScriptSummary_Paged result) {
					// Tests the server's total rather than the page size; because at most
					// MAX_DISPLAY are requested, a total of 25 or fewer means the page holds every
					// match.
					if (result.totalCount <= MAX_DISPLAY) {
						mAppState.mScriptsReturned.addAll(result.result);
					}
					mAppState.mScriptsMatched = result.totalCount;

					updateListAdapter();
				}

				@Override
				protected void onNetUIFailure(Throwable error) {
				}
			};

			// Asks for page 0 with MAX_DISPLAY entries, filtering on the "searchText" field with
			// the current query.
			SpiceTask spiceTask = K1000.getSession().getScriptSummaries(0, MAX_DISPLAY, "searchText", mAppState.mCurrentQuery, null, null, listener);
			getSpiceManager().execute(spiceTask, spiceTask.getSpiceKey(), 1000L, listener);
		}
	}
	
	private void searchForAlerts() {
		mAlertHeaderPosition = null;
		mAppState.mAlertsMatched = null;
		mAppState.mAlertsReturned.clear();

		if (mSearchAlerts) {
			OnNetUIListener<AlertSummary_Paged> listener = new OnNetUIListener<AlertSummary_Paged>(getActivity(),
					OnNetListener.Timeout.DETECT) {
				@Override
				protected void onNetUISuccess(AlertSummary_Paged result) {
					if (result.totalCount <= MAX_DISPLAY) {
						mAppState.mAlertsReturned.addAll(result.result);
					}
					mAppState.mAlertsMatched = result.totalCount;

					updateListAdapter();
				}

				@Override
				protected void onNetUIFailure(Throwable error) {
				}
			};

			// Same paging as the script search, but the query is passed under the "searchString"
			// field.
			SpiceTask spiceTask = K1000.getSession().getAlertSummaries(0, MAX_DISPLAY, "searchString", mAppState.mCurrentQuery, null, null, listener);
			getSpiceManager().execute(spiceTask, spiceTask.getSpiceKey(), 1000L, listener);
		}
	}

	/**
	 * Picks the label of the first script field containing the query, ignoring case, checking
	 * description, then notes, then status; if none contains it, the generic script label is
	 * returned. For query "Backup" and description "Nightly backup job", the description label is
	 * returned. Each of the three fields must be non-null.
	 */
	private String getFieldMatchingQuery(ScriptSummary match, String query) {
		String matching = getString(R.string.script_script);

		query = query.toLowerCase();

		if (match.description.toLowerCase().contains(query)) {
			matching = getString(R.string.script_description);
		} else if (match.notes.toLowerCase().contains(query)) {
			matching = getString(R.string.script_notes);
		} else if (match.status.toLowerCase().contains(query)) {
			matching = getString(R.string.script_status);
		}

		return (matching);
	}
	
	/**
	 * Same case-insensitive scan for alerts, checking device name, message, then raw severity,
	 * with the generic alert label as the default.
	 */
	private String getFieldMatchingQuery(AlertSummary match, String query) {
		String matching = getString(R.string.alert_detail_alert);

		query = query.toLowerCase();

		if (match.deviceName.toLowerCase().contains(query)) {
			matching = getString(R.string.alert_detail_device_name);
		} else if (match.message.toLowerCase().contains(query)) {
			matching = getString(R.string.alert_detail_message);
		} else if (match.raw_severity.toLowerCase().contains(query)) {
			matching = getString(R.string.alert_detail_severity);
		}

		return (matching);
	}

	private void updateListAdapter() {
		// A search that is switched off counts as finished, so its null count does not block
		// rendering.
		if ((mAppState.mTicketsMatched != null) && (mAppState.mMachinesMatched != null) &&
				(!mSearchScripts || (mAppState.mScriptsMatched != null)) && 
				(!mSearchAlerts || (mAppState.mAlertsMatched != null))) {
			// totalCount counts individually listed items, while matchedCount counts everything
			// the server matched, including sections too large to list.
			int totalCount = mAppState.mTicketsReturned.size() + mAppState.mMachinesReturned.size() +
					mAppState.mScriptsReturned.size() + mAppState.mAlertsReturned.size();
			int matchedCount = mAppState.mTicketsMatched + mAppState.mMachinesMatched +
					(mSearchScripts ? mAppState.mScriptsMatched : 0) + (mSearchAlerts ? mAppState.mAlertsMatched : 0);

			// Both must be 1: one listed item and nothing hidden behind a count row. The single
			// item is opened directly and the search activity closes instead of showing a one-row
			// list.
			if ((1 == totalCount) && (1 == matchedCount)) {
				if (mAppState.mTicketsReturned.size() == 1) {
					visitTicket(mAppState.mTicketsReturned.get(0));
					getActivity().finish();
				} else if (mAppState.mMachinesReturned.size() == 1) {
					visitMachine(mAppState.mMachinesReturned.get(0));
					getActivity().finish();
				} else if (mSearchScripts && (mAppState.mScriptsReturned.size() == 1)) {
					visitScript(mAppState.mScriptsReturned.get(0));
					getActivity().finish();
				} else if (mSearchAlerts && (mAppState.mAlertsReturned.size() == 1)) {
					visitAlert(mAppState.mAlertsReturned.get(0));
					getActivity().finish();
				}
			} else {
				// Each present section takes one header plus either its listed items or one count
				// row. Example: 3 tickets listed, no machines, 30 scripts matched but none listed,
				// alerts off gives ticket header 0, tickets 1 to 3, script header 4, count row 5,
				// and 6 rows in all.
				int headerPosition = 0;

				mTicketHeaderPosition = null;
				// A section appears if the server matched anything, even when no items were listed
				// for it.
				if ((mAppState.mTicketsMatched > 0) || (mAppState.mTicketsReturned.size() > 0)) {
					mTicketHeaderPosition = headerPosition;
					if (mAppState.mTicketsReturned.size() > 0) {
						headerPosition += mAppState.mTicketsReturned.size() + 1;
					} else {
						// Header plus the single count row, matching the two-step increment used
						// by the other sections.
						headerPosition += 2;
					}
				}

				mMachineHeaderPosition = null;
				if ((mAppState.mMachinesMatched > 0) || (mAppState.mMachinesReturned.size() > 0)) {
					mMachineHeaderPosition = headerPosition;
					headerPosition++;
					if (mAppState.mMachinesReturned.size() > 0) {
						headerPosition += mAppState.mMachinesReturned.size();
					} else {
						headerPosition++;
					}
				}

				mScriptHeaderPosition = null;
				// The permission flag is checked first, so the script count is only read when that
				// search ran and its count is non-null.
				if (mSearchScripts && ((mAppState.mScriptsMatched > 0) || (mAppState.mScriptsReturned.size() > 0))) {
					mScriptHeaderPosition = headerPosition;
					headerPosition++;
					if (mAppState.mScriptsReturned.size() > 0) {
						headerPosition += mAppState.mScriptsReturned.size();
					} else {
						headerPosition++;
					}
				}
				
				mAlertHeaderPosition = null;
				if (mSearchAlerts && ((mAppState.mAlertsMatched > 0) || (mAppState.mAlertsReturned.size() > 0))) {
					mAlertHeaderPosition = headerPosition;
					headerPosition++;
					if (mAppState.mAlertsReturned.size() > 0) {
						headerPosition += mAppState.mAlertsReturned.size();
					} else {
						headerPosition++;
					}
				}

				mItemsAndHeadersCount = headerPosition;
				// With no sections at all, one row is kept so the adapter can show the "no
				// results" item; getViewTypeCount returns 1 in this case.
				if (mItemsAndHeadersCount == 0) {
					++mItemsAndHeadersCount;
				}
				// Runs only on the non-navigation path; when a single match was opened, the list
				// is left unchanged as the activity finishes.
				mListAdapter.notifyDataSetChanged();
			}
		}
	}

	private void visitTicket(MatchedEntity ticket) {
		ExistingTicketActivity.startActivity(getActivity(), ticket.id, ticket.name);
	}

	private void searchTicket() {
		SearchTicketsActivity.startActivity(getActivity(), mAppState.mCurrentQuery);
	}

	private void visitMachine(MatchedEntity match) {
		MachineActivity.startActivity(getActivity(), match.id, match.name);
	}

	private void searchMachine() {
		SearchMachinesActivity.startActivity(getActivity(), mAppState.mCurrentQuery);
	}

	private void visitScript(ScriptSummary script) {
		ScriptDetailActivity.startActivity(getActivity(), script.id, script.name, null, null, null);
	}

	private void searchScript() {
		SearchScriptsActivity.startActivity(getActivity(), mAppState.mCurrentQuery);
	}
	
	private void visitAlert(AlertSummary alert) {
		AlertDetailActivity.startActivity(getActivity(), alert.id, alert.name);
	}

	private void searchAlert() {
		SearchAlertsActivity.startActivity(getActivity(), mAppState.mCurrentQuery);
	}

	/**
	 * Returns the listed object shown at a list position, or null for headers, count rows and
	 * positions outside any section.
	 */
	public Object getObjectAtPosition(int position) {
		// Figure out which back object and how many items ago the specified
		// position is from the given list adapter
		Object result = null;
		int ticketsDelta;

		// Sections are tested from the last one backward, so the first header found below the
		// position marks the section containing it; this depends on headers ascending in section
		// order.
		if (getCanViewAlerts() && (mAlertHeaderPosition != null) && (position > mAlertHeaderPosition)) {
			// Offset into the section's returned list. With the ticket header at 0, position 2
			// gives offset 1, the second ticket. In a section that lists nothing, the count row
			// gets offset 0, which fails the size check and yields null.
			ticketsDelta = position - (mAlertHeaderPosition + 1);
			if ((ticketsDelta >= 0) && (ticketsDelta < mAppState.mAlertsReturned.size())) {
				result = mAppState.mAlertsReturned.get(ticketsDelta);
			}
		} else if (mSearchScripts && (mScriptHeaderPosition != null) && (position > mScriptHeaderPosition)) {
			ticketsDelta = position - (mScriptHeaderPosition + 1);
			if ((ticketsDelta >= 0) && (ticketsDelta < mAppState.mScriptsReturned.size())) {
				result = mAppState.mScriptsReturned.get(ticketsDelta);
			}
		} else if ((mMachineHeaderPosition != null) && (position > mMachineHeaderPosition)) {
			ticketsDelta = position - (mMachineHeaderPosition + 1);
			if ((ticketsDelta >= 0) && (ticketsDelta < mAppState.mMachinesReturned.size())) {
				result = mAppState.mMachinesReturned.get(ticketsDelta);
			}
		} else if ((mTicketHeaderPosition != null) && (position > mTicketHeaderPosition)) {
			ticketsDelta = position - (mTicketHeaderPosition + 1);
			if ((ticketsDelta >= 0) && (ticketsDelta < mAppState.mTicketsReturned.size())) {
				result = mAppState.mTicketsReturned.get(ticketsDelta);
			}
		}

		return (result);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Ignores taps on the lone "no results" row, when there are no headers, and on headers
		// themselves.
		if ((mListAdapter.getViewTypeCount() < 2) || (mListAdapter.getItemViewType(position) == 0)) {
			return;
		}

		Object backingObject = getObjectAtPosition(position);
		// Uses the same backward section test as getObjectAtPosition. A listed object opens its
		// detail screen; a null backing object means the count row, which opens the category's own
		// search with the current query.
		if (getCanViewAlerts() && (mAlertHeaderPosition != null) && (position > mAlertHeaderPosition)) {
			if (backingObject instanceof AlertSummary) {
				AlertSummary thisAlert = (AlertSummary) backingObject;
				visitAlert(thisAlert);
			} else {
				searchAlert();
			}
		} else if (mSearchScripts && (mScriptHeaderPosition != null) && (position > mScriptHeaderPosition)) {
			if (backingObject instanceof ScriptSummary) {
				ScriptSummary thisScript = (ScriptSummary) backingObject;
				visitScript(thisScript);
			} else {
				searchScript();
			}
		} else if ((mMachineHeaderPosition != null) && (position > mMachineHeaderPosition)) {
			if (backingObject instanceof MatchedEntity) {
				MatchedEntity thisMachine = (MatchedEntity) backingObject;
				visitMachine(thisMachine);
			} else {
				searchMachine();
			}
		} else if ((mTicketHeaderPosition != null) && (position > mTicketHeaderPosition)) {
			if (backingObject instanceof MatchedEntity) {
				MatchedEntity thisTicket = (MatchedEntity) backingObject;
				visitTicket(thisTicket);
			} else {
				searchTicket();
			}
		}
	}

	/**
	 * Serves rows from the header positions and AppState computed in updateListAdapter; it holds
	 * no data of its own.
	 */
	private class SearchListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return (mItemsAndHeadersCount);
		}

		@Override
		public Object getItem(int position) {
			Object item = null;

			// With a single view type, the only row is the "no results" placeholder, which has no
			// backing object.
			if (getViewTypeCount() != 1) {
				item = getObjectAtPosition(position);
			}

			return (item);
		}

		@Override
		public long getItemId(int position) {
			// Ids are not used; hasStableIds reports false to match.
			return (-1);
		}

		@Override
		public int getViewTypeCount() {
			// Two types, header (0) and item (1); only one is reported when no section exists,
			// which marks the "no results" state.
			int typeCount = 2;

			if ((mTicketHeaderPosition == null) && (mMachineHeaderPosition == null)
					&& (mScriptHeaderPosition == null) && (mAlertHeaderPosition == null)) {
				typeCount = 1;
			}

			return (typeCount);
		}

		@Override
		public int getItemViewType(int position) {
			// A position is a header only when it equals one of the recorded header positions;
			// every other row, including count rows, is an item.
			int position_type = 1;

			if (((mTicketHeaderPosition != null) && (mTicketHeaderPosition == position))
					|| ((mMachineHeaderPosition != null) && (mMachineHeaderPosition == position))
					|| ((mScriptHeaderPosition != null) && (mScriptHeaderPosition == position))
					|| ((mAlertHeaderPosition != null) && (mAlertHeaderPosition == position))) {
				position_type = 0;
			}

			return (position_type);
		}

		@Override
		public boolean isEnabled(int position) {
			// Headers are disabled so they cannot be selected; areAllItemsEnabled returns false
			// for the same reason.
			int itemType = getItemViewType(position);

			return (itemType == 1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			Object itemObject;
			AlertSummary alertSummary;
			ScriptSummary scriptSummary;
			MatchedEntity matchedSummary;

			// A new view and holder are inflated on every call; convertView is not consulted.
			if (getItemViewType(position) == 0) {
				v = getActivity().getLayoutInflater().inflate(R.layout.header_search, parent, false);
				SearchHeaderHolder holder = new SearchHeaderHolder(v);
				v.setTag(holder);

				if ((mTicketHeaderPosition != null) && (mTicketHeaderPosition == position)) {
					holder.setText(R.string.search_header_tickets);
				} else if ((mMachineHeaderPosition != null) && (mMachineHeaderPosition == position)) {
					// The machines header text is picked between two string resources by
					// Utilities.getVersionDependentResource.
					holder.setText(Utilities.getVersionDependentResource(R.string.search_header_machines,
							R.string.search_header_devices, 2));
				} else if (mSearchScripts && (mScriptHeaderPosition != null) && (mScriptHeaderPosition == position)) {
					holder.setText(R.string.search_header_scripts);
				} else if (getCanViewAlerts() && (mAlertHeaderPosition != null) && (mAlertHeaderPosition == position)) {
					holder.setText(R.string.search_header_alerts);
				} else {
					holder.setText(R.string.search_header_software);
				}
			} else {
				v = getActivity().getLayoutInflater().inflate(R.layout.item_search, parent, false);
				SearchItemHolder holder = new SearchItemHolder(v);
				v.setTag(holder);

				itemObject = getItem(position);
				// One view type means no sections exist, so the single row shows the empty
				// placeholder.
				if (1 == getViewTypeCount()) {
					holder.setIcon(R.drawable.empty_placeholder);
					holder.setName(getString(R.string.search_no_results));
					holder.setMatch("");
				} else if (getCanViewAlerts() && (mAlertHeaderPosition != null) && (position > mAlertHeaderPosition)) {
					if (itemObject instanceof AlertSummary) {
						alertSummary = (AlertSummary) itemObject;
						holder.setIcon(alertSummary.severity.icon());
						holder.setName(alertSummary.name);
						holder.setMatch(String.format(getString(R.string.search_matches),
								getFieldMatchingQuery(alertSummary, mAppState.mCurrentQuery)));
					} else {
						holder.setIcon(R.drawable.search_group_alert);
						holder.setName(String.format(getString(R.string.search_matched), mAppState.mAlertsMatched));
						holder.setMatch("");
					}
				} else if (mSearchScripts && (mScriptHeaderPosition != null) && (position > mScriptHeaderPosition)) {
					if (itemObject instanceof ScriptSummary) {
						scriptSummary = (ScriptSummary) itemObject;
						holder.setIcon(R.drawable.search_item_script);
						holder.setName(scriptSummary.name);
						holder.setMatch(String.format(getString(R.string.search_matches),
								getFieldMatchingQuery(scriptSummary, mAppState.mCurrentQuery)));
					} else {
						holder.setIcon(R.drawable.search_group_script);
						holder.setName(String.format(getString(R.string.search_matched), mAppState.mScriptsMatched));
						holder.setMatch("");
					}
				} else if ((mMachineHeaderPosition != null) && (position > mMachineHeaderPosition)) {
					if (itemObject instanceof MatchedEntity) {
						matchedSummary = (MatchedEntity) itemObject;
						holder.setIcon(R.drawable.search_item_machine);
						holder.setName(matchedSummary.name);
						// Tickets and machines carry the matched-field text from the server,
						// whereas scripts and alerts compute it locally with
						// getFieldMatchingQuery.
						holder.setMatch(String.format(getString(R.string.search_matches), matchedSummary.matched));
					} else {
						holder.setIcon(R.drawable.search_group_machine);
						holder.setName(String.format(getString(R.string.search_matched), mAppState.mMachinesMatched));
						holder.setMatch("");
					}
				} else if ((mTicketHeaderPosition != null) && (position > mTicketHeaderPosition)) {
					if (itemObject instanceof MatchedEntity) {
						matchedSummary = (MatchedEntity) itemObject;
						holder.setIcon(R.drawable.search_item_ticket);
						holder.setName(matchedSummary.name);
						holder.setMatch(String.format(getString(R.string.search_matches), matchedSummary.matched));
					} else {
						holder.setIcon(R.drawable.search_group_ticket);
						holder.setName(String.format(getString(R.string.search_matched), mAppState.mTicketsMatched));
						holder.setMatch("");
					}
				}
			}

			return (v);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return (false);
		}

		@Override
		public boolean hasStableIds() {
			return (false);
		}
	}

	/**
	 * Holds the bound header text view; one instance is created per header view and stored as its
	 * tag.
	 */
	public class SearchHeaderHolder {
		@BindView(R.id.searchheadertext) TextView textView;

		public SearchHeaderHolder(View parent) {
			ButterKnife.bind(this, parent);
		}

		public void setText(int value) {
			// Each setter skips its view when binding left it null, so a layout lacking that id
			// simply shows nothing there.
			if (textView != null) {
				textView.setText(value);
			}
		}
	}

	/**
	 * Holds the icon, name and matched-field views of an item row, bound from the inflated row
	 * layout.
	 */
	public class SearchItemHolder {
		@BindView(R.id.searchitemicon) ImageView iconView;
		@BindView(R.id.searchitemname) TextView nameView;
		@BindView(R.id.searchitemmatch) TextView matchView;

		public SearchItemHolder(View parent) {
			ButterKnife.bind(this, parent);
		}

		public void setIcon(int value) {
			if (iconView != null) {
				iconView.setImageResource(value);
			}
		}

		public void setName(String value) {
			if (nameView != null) {
				nameView.setText(value);
			}
		}

		public void setMatch(String value) {
			if (matchView != null) {
				matchView.setText(value);
			}
		}
	}
}
