package com.selnenia.kace.k1mobile.fragments.servicedesk;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.ChoiceDialogFragment;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.servicedesk.AllKnowledgeBaseArticlesActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.AllKnowledgeBaseArticlesMasterDetailActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.EndUserStatusTicketsActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.EndUserStatusTicketsMasterDetailActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.MyTicketsActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.MyTicketsMasterDetailActivity;
import com.selnenia.kace.k1mobile.domain.EndUserQueueStatistics;
import com.selnenia.kace.k1mobile.domain.Enumerations;
import com.selnenia.kace.k1mobile.domain.QueuesSettings;
import com.selnenia.kace.k1mobile.domain.TicketQueue;
import com.selnenia.kace.k1mobile.domain.TicketQueue_Paged;
import com.selnenia.kace.k1mobile.fragments.common.BaseFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.preferences.Preferences;
import com.selnenia.kace.k1mobile.ui.item.CountValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;
import com.selnenia.kace.k1mobile.utilities.TicketCreateExtensionHandler;

import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The Service Desk summary of an end user: the chosen queue, how many of the user's tickets are
 * in each status of that queue, and buttons for the user's tickets, a new ticket and the
 * knowledge base.
 */
public class EndUserServiceDeskHomeFragment extends BaseFragment {
	/**
	 * Fragment tag of the queue choice dialog.
	 */
	private static final String DIALOG_CHOICE = "ChoiceDialog";
	/**
	 * Request code the choice dialog hands back; onActivityResult acts only on this one.
	 */
	private static final int CHOOSE_QUEUE = 1;

	// The queue whose tickets are counted
	@BindView(R.id.queue_button)
	ValueItemView mQueueProperty;

	// Container of the ticket status fields
	@BindView(R.id.ticketStatusFields)
	LinearLayout mTicketStatusFields;

	// The create ticket button
	@BindView(R.id.new_ticket)
	FrameLayout mCreateTicketButton;

	// The My Tickets button
	@BindView(R.id.my_tickets)
	FrameLayout mMyTicketsButton;

	// The optional Kb Articles button
	@Nullable
	@BindView(R.id.kb)
	FrameLayout mKbArticlesButton;

	@BindView(R.id.my_tickets_title)
	TextView mMyTicketsTitle;

	@BindView(R.id.new_ticket_title)
	TextView mNewTicketTitle;

	@BindView(R.id.ticket_header)
	TextView mTicketHeader;

	// The warning shown when the user has no queue to look at
	@BindView(R.id.noPermissionsWarning)
	TextView mNoPermissionsWarning;

	// The queue and status fields, hidden together with the warning's opposite
	@BindView(R.id.ticketStatusScrollView)
	LinearLayout mTicketStatusScrollView;

	// Handler that starts the ticket create process
	TicketCreateExtensionHandler mTicketHandler;

	// The queues the user may look at, null until fetched
	List<TicketQueue> mQueues;
	/**
	 * Restored from Preferences when the saved queue is still in the fetched list, else the first
	 * queue.
	 */
	Long mSelectedQueueID;
	String mSelectedQueueName;

	// Ticket count per status id of the selected queue, and the queue's status names
	EndUserQueueStatistics mStats;
	/**
	 * Status names of the selected queue; set back to null on each queue change so they are
	 * fetched again.
	 */
	Enumerations mEnumerations;

	/**
	 * Sets the ticket handler
	 * @param extensionHandler A ticket create extension handler
	 */
	public void setTicketHandler(TicketCreateExtensionHandler extensionHandler) {
		mTicketHandler = extensionHandler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_end_user_service_desk_home, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
		// Applies the current labels now rather than waiting for the next posted settings event.
		onEvent(K1MobileApplication.getQueuesSettings());
		// Sets the warning and button visibility before any request returns.
		updateViews();
		refreshInformation();
	}

	@Override
	public void onStop() {
		// Unregistered on stop, so events never reach a stopped page.
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	/**
	 * Fetches the queues, when not known yet, and the ticket counts of the selected queue.
	 * The home pager may ask before it has attached this page; the page fetches on its start.
	 */
	public void refreshInformation() {
		if (!isAdded() || K1000.getSession() == null) {
			return;
		}
		// Dropping the old counts makes updateViews show the loading state until new counts
		// arrive.
		mStats = null;
		updateViews();
		// Queues are fetched once per fragment; later refreshes only fetch the counts.
		if (mQueues == null) {
			getQueuesFromServer();
		} else {
			getStatisticsFromServer();
		}
	}

	@OnClick(R.id.queue_button)
	public void onClickQueue(View view) {
		// Nothing to choose before the queues arrive or when the user has none.
		if (mQueues == null || mQueues.isEmpty()) {
			return;
		}
		ChoiceDialogFragment dialog = ChoiceDialogFragment.newInstance(
				String.format(getString(R.string.queues_dialog_title), K1MobileApplication.getQueuesSettings().getQueueLabel()),
				ChoiceDialogFragment.entitiesToStrings(mQueues), mSelectedQueueID, null);
		dialog.setTargetFragment(this, CHOOSE_QUEUE);
		dialog.show(getFragmentManager(), DIALOG_CHOICE);
	}

	@OnClick(R.id.new_ticket)
	public void onClickCreateTicket(View view) {
		// The button is shown only when a handler is set and it can create tickets.
		mTicketHandler.startTicketCreate(null, null);
	}

	@OnClick(R.id.my_tickets)
	public void onClickMyTickets(View view) {
		Intent intent = createPhoneTabletIntent(MyTicketsActivity.class, MyTicketsMasterDetailActivity.class);
		// Without a selected queue the list opens with no QueueID extra.
		if (mSelectedQueueID != null) {
			intent.putExtra("QueueID", mSelectedQueueID);
		}
		startActivity(intent);
	}

	@Optional
	@OnClick(R.id.kb)
	public void onClickKbArticles(View view) {
		startActivity(createPhoneTabletIntent(AllKnowledgeBaseArticlesActivity.class,
				AllKnowledgeBaseArticlesMasterDetailActivity.class));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The choice dialog gives BUTTON_POSITIVE for a pick, with the picked id under SELECTED.
		if (requestCode == CHOOSE_QUEUE && resultCode == DialogInterface.BUTTON_POSITIVE) {
			// An id missing from the data reads as 0; an id that matches no fetched queue changes
			// nothing.
			long id = data.getLongExtra(ChoiceDialogFragment.SELECTED, 0L);
			for (TicketQueue queue : mQueues) {
				if (queue.id == id) {
					selectQueue(queue);
					// Saved so the next fetch of the queues selects this one again.
					Preferences.getInstance().setSelectedTicketQueue(queue.id, queue.name);
					refreshInformation();
					break;
				}
			}
		}
	}

	private void selectQueue(TicketQueue queue) {
		mSelectedQueueID = queue.id;
		mSelectedQueueName = queue.name;
		// Status names belong to one queue, so the old ones must not label the new queue's counts.
		mEnumerations = null;
		mQueueProperty.setValue(queue.name);
	}

	private void getQueuesFromServer() {
		OnNetUIListener<TicketQueue_Paged> listener = new OnNetUIListener<TicketQueue_Paged>(getActivity(), OnNetListener.Timeout.DETECT) {
			@Override
			protected void onNetUISuccess(TicketQueue_Paged result) {
				// Stored before the isAdded check, so a later start does not fetch the queues
				// again.
				mQueues = result.result;
				if (!isAdded()) {
					return;
				}
				// No queues: updateViews shows the warning and no counts are asked for.
				if (mQueues.isEmpty()) {
					updateViews();
					return;
				}
				// Keep the saved queue when the user may still see it, otherwise take the first.
				Long saved = Preferences.getInstance().getSelectedTicketQueueID();
				TicketQueue selected = mQueues.get(0);
				for (TicketQueue queue : mQueues) {
					// A null saved id equals no queue, so the first queue stays selected.
					if (queue.id.equals(saved)) {
						selected = queue;
					}
				}
				selectQueue(selected);
				getStatisticsFromServer();
			}
		};
		SpiceTask<TicketQueue_Paged> task = K1000.getSession().getTicketQueues(listener);
		// 60000 ms is one minute; the counts pass only 3000 ms.
		getSpiceManager().execute(task, task.getSpiceKey(), 60000L, listener);
	}

	private void getStatisticsFromServer() {
		OnNetUIListener<EndUserQueueStatistics> listener = new OnNetUIListener<EndUserQueueStatistics>(getActivity(), OnNetListener.Timeout.DETECT) {
			@Override
			protected void onNetUISuccess(EndUserQueueStatistics result) {
				// Kept even when detached, so updateViews can use it once the page is shown again.
				mStats = result;
				if (!isAdded()) {
					return;
				}
				// Status names are fetched once per queue, only after its counts have arrived.
				if (mEnumerations == null) {
					getStatusNamesFromServer();
				} else {
					updateViews();
				}
			}
		};
		SpiceTask<EndUserQueueStatistics> task = K1000.getSession().getEndUserTicketStatisticsForQueue(mSelectedQueueID, listener);
		// 3000 ms is three seconds, against one minute for the queues and status names.
		getSpiceManager().execute(task, task.getSpiceKey(), 3000L, listener);
	}

	private void getStatusNamesFromServer() {
		OnNetUIListener<Enumerations> listener = new OnNetUIListener<Enumerations>(getActivity(), OnNetListener.Timeout.DETECT) {
			@Override
			protected void onNetUISuccess(Enumerations result) {
				mEnumerations = result;
				if (isAdded()) {
					updateViews();
				}
			}
		};
		// Asks for the names of the selected queue; selectQueue cleared the previous ones.
		SpiceTask<Enumerations> task = K1000.getSession().getEnumerations(mSelectedQueueID, listener);
		getSpiceManager().execute(task, task.getSpiceKey(), 60000L, listener);
	}

	/**
	 * Shows the status rows once the counts and the status names are in, the warning when the
	 * user has no queue, and the create button only when the user may create tickets.
	 */
	private void updateViews() {
		// A list not fetched yet (null) does not count as empty; only a fetched empty list or
		// denied access shows the warning.
		boolean noQueues = !K1MobileApplication.getAllowQueueAccess() || (mQueues != null && mQueues.isEmpty());
		mNoPermissionsWarning.setVisibility(noQueues ? View.VISIBLE : View.GONE);
		mTicketStatusScrollView.setVisibility(noQueues ? View.GONE : View.VISIBLE);
		// INVISIBLE rather than GONE keeps the button's space in the layout.
		mCreateTicketButton.setVisibility((mTicketHandler == null) || !mTicketHandler.canCreateTickets() ? View.INVISIBLE : View.VISIBLE);

		// Rows are rebuilt on every call, so repeated updates never add duplicates.
		mTicketStatusFields.removeAllViews();
		// Both are needed: the counts give the values, the enumerations give the labels.
		if (mStats == null || mEnumerations == null) {
			mQueueProperty.setLoading();
			return;
		}
		mQueueProperty.setValue(mSelectedQueueName);
		for (Map.Entry<Long, Integer> entry : mStats.stats.entrySet()) {
			// Final so the click listener of this row opens the tickets of this status.
			final Enumerations.Status status = mEnumerations.getStatus(entry.getKey());
			CountValueItemView item = new CountValueItemView(getActivity());
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = createPhoneTabletIntent(EndUserStatusTicketsActivity.class,
							EndUserStatusTicketsMasterDetailActivity.class);
					intent.putExtra("Title", status.name);
					intent.putExtra("QueueId", mSelectedQueueID);
					intent.putExtra("StatusId", status.id);
					startActivity(intent);
				}
			});
			item.setActionable(true);
			item.setLabel(status.name);
			item.setValue(entry.getValue());
			mTicketStatusFields.addView(item);
		}
	}

	/**
	 * Handles the triggered ticket create handler update event
	 * @param handler The ticket create handler, now knowing the user's queues
	 */
	public void onEvent(TicketCreateExtensionHandler handler) {
		// The handler's state changed, so the create button's visibility is worked out again.
		updateViews();
	}

	/**
	 * Names the labels after the server's ticket and queue wording.
	 * @param settings The settings object
	 */
	public void onEvent(QueuesSettings settings) {
		// Called from onStart as well as by the event bus, so the labels are set before any event
		// arrives.
		mTicketHeader.setText(settings.getTicketPluralLabel());
		mQueueProperty.setLabel(settings.getQueueLabel());
		mMyTicketsTitle.setText(String.format(getString(R.string.my_tickets_title), settings.getTicketPluralLabel()));
		mNewTicketTitle.setText(String.format(getString(R.string.home_create_ticket), settings.getTicketLabel()));
	}
}
