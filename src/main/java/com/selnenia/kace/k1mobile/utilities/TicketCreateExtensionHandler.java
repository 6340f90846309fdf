/*
 * Loads the queues in which the current user may create tickets, then starts NewTicketActivity
 * directly for one queue or after a choice dialog for several. onCreate builds the queue listener,
 * and onStart reads the user's ticket permission and starts the fetch. A successful fetch stores
 * the list, runs the optional callback and posts this handler as a sticky EventBus event. The
 * requesting_queues flag keeps one fetch in flight at a time and is cleared by every listener
 * outcome. A queue selection returns through choiceDialogItemSelected or onActivityResult, and
 * both routes end in queueSelected.
 */
package com.selnenia.kace.k1mobile.utilities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AbstractBaseActivity;
import com.selnenia.kace.common.ui.ChoiceDialogFragment;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.servicedesk.NewTicketActivity;
import com.selnenia.kace.k1mobile.domain.Asset;
import com.selnenia.kace.k1mobile.domain.Machine;
import com.selnenia.kace.k1mobile.domain.PermissionsPolicy;
import com.selnenia.kace.k1mobile.domain.QueuesSettings;
import com.selnenia.kace.k1mobile.domain.TicketQueue;
import com.selnenia.kace.k1mobile.domain.TicketQueue_Paged;
import com.selnenia.kace.k1mobile.domain.TicketSummary;
import com.selnenia.kace.k1mobile.fragments.common.BaseFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TicketCreateExtensionHandler extends AbstractExtensionHandler implements ChoiceDialogFragment.Callback {
	private static final String BASE = TicketCreateExtensionHandler.class.getPackage().getName() + ".TicketCreateSupport.";
	private static final String REQUEST_CODE = BASE + "RequestCode";
	private static final String CREATE_TICKET_RETRIEVE_TICKET_QUEUES_NETWORK_REQUEST_KEY = BASE + "CreateTicketRetrieveTicketQueuesNetworkRequestKey";

	private static final String DIALOG_CHOICE = BASE + "ChoiceDialog";

	/**
	 * This code tags both the dialog's extras and its target fragment, so the selection can be
	 * matched on either return route.
	 */
	private static final int REQUEST_CODE_CHOOSE_QUEUE = 19530;

    /**
	 * Set of queues in which new tickets can be created by this user
	 */
	List<TicketQueue> ticket_queues;
	/**
	 * Stays true while a queue fetch is outstanding, so getTicketQueues does not start a second
	 * request when onStart and refresh overlap.
	 */
	boolean requesting_queues;
	/**
	 * This optional callback runs after each successful queue fetch, before the sticky event is
	 * posted.
	 */
	Runnable queueFetchListener = null;

	/**
	 * Local listener to capture queue results
	 */
	OnNetUIListener<TicketQueue_Paged> ticket_queue_listener;

	private PermissionsPolicy.Permissions mTicketPermissions;
	private String mCreateTicketRetrieveTicketQueuesNetworkRequestKey;
	/**
	 * Holds the machine and asset extras from the latest startTicketCreate, so that queueSelected
	 * can pass them on after the dialog returns.
	 */
	private Bundle args;

	public TicketCreateExtensionHandler(AbstractBaseActivity context, BaseFragment fragment, Runnable listener) {
		super(context, fragment);
		this.queueFetchListener = listener;
	}

	public boolean canCreateTickets() {
		// Returns false until onStart has read a Write permission and a fetch has returned at
		// least one queue.
		return mTicketPermissions == PermissionsPolicy.Permissions.Write && ticket_queues != null && ticket_queues.size() > 0;

	}

	/**
	 * Applies the same checks as above, and the id must also equal one queue's id; for example,
	 * queues with ids 3 and 7 give true for 7 and false for 5.
	 */
	public boolean canCreateTickets(Long queueId) {
		if (ticket_queues != null && ticket_queues.size() != 0 && mTicketPermissions == PermissionsPolicy.Permissions.Write) {
			for (int i = 0; i < ticket_queues.size(); i++) {
				if (ticket_queues.get(i).id.equals(queueId)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	public void startTicketCreate(Machine machine, Asset asset) {
		args = new Bundle();
		if (machine != null) {
			args.putLong("MACHINE_ID", machine.id);
			args.putString("MACHINE_NAME", machine.name);
		}
		if (asset != null) {
			args.putLong("ASSET_ID", asset.id);
			args.putString("ASSET_NAME", asset.name);
		}

		// Because args is built before this check, the extras are kept while the queues are still
		// unloaded, but nothing is launched; an empty list matches neither branch and also
		// launches nothing.
		if (ticket_queues == null) {
			return;
		}

		if (ticket_queues.size() == 1) {
			requesting_queues = false;
			NewTicketActivity.startActivity(getActivity(), ticket_queues.get(0).id, ticket_queues.get(0).name, args);
		}

		else if (ticket_queues.size() > 1) {
			Bundle extras = new Bundle();
			// The extras carry the request code so that choiceDialogItemSelected can recognise
			// this dialog's selection.
			extras.putInt(REQUEST_CODE, REQUEST_CODE_CHOOSE_QUEUE);
            extras.putString("DialogID", "QueueChooser");
			// The title fills the configured queue label into the queues_dialog_title format
			// string.
			ChoiceDialogFragment kdf = ChoiceDialogFragment.newInstance(String.format(getString(R.string.queues_dialog_title), K1MobileApplication.getQueuesSettings().getQueueLabel()), ChoiceDialogFragment.entitiesToStrings(ticket_queues), null, extras);
			if (getFragment() != null) {
				// The dialog is targeted with the same request code that onActivityResult checks.
				kdf.setTargetFragment(getFragment(), REQUEST_CODE_CHOOSE_QUEUE);
			}
			kdf.show(getFragmentManager(), DIALOG_CHOICE);
		}
	}

	public String getCreateMenuLabel() {
		QueuesSettings settings = K1MobileApplication.getQueuesSettings();
		return String.format(getString(R.string.home_create_ticket), settings.getTicketLabel());

	}

	@Override
	public void refresh() {
		if (K1000.getSession() != null) {
			getTicketQueues();

		}
	}

	/**
	 * Get the set of queues in which this user can create a ticket
	 */
	private void getTicketQueues() {
		if (!requesting_queues) {
			requesting_queues = true;
			SpiceTask task = K1000.getSession().getTicketQueues(ticket_queue_listener, true);
			mCreateTicketRetrieveTicketQueuesNetworkRequestKey = task.getSpiceKey();
			// 60000L is the RoboSpice cache expiry, so a repeat fetch within 60 seconds may be
			// answered from cache.
			getSpiceManager().execute(task, mCreateTicketRetrieveTicketQueuesNetworkRequestKey, 60000L, ticket_queue_listener);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getSpiceManager() != null && K1000.getSession() != null) {
			// End users are checked against a different permission id than other users.
			mTicketPermissions = PermissionsPolicy.sharedInstance().getPermissions(K1000.getSession().getSessionInfo().isEndUser ? TicketSummary.endUserPermissionId() : TicketSummary.permissionId());

			getTicketQueues();

		}
	}

	@Override
	public void onCreate(Bundle savedState) {
		// Listener to get the queues in which we can create a ticket
		ticket_queue_listener = new OnNetUIListener<TicketQueue_Paged>(getActivity(), OnNetListener.Timeout.DETECT) {
			@Override
			public void onNetUIRequestNotFound() {
				// RoboSpice reports not-found when a restored key has no pending request, so the
				// flag is cleared and a fresh fetch is started.
				requesting_queues = false;
				getTicketQueues();
			}

			@Override
			protected void onNetUISuccess(TicketQueue_Paged result) {
				// The results are copied into a new list, so ticket_queues does not share the
				// paged result's list.
				ticket_queues = new ArrayList<TicketQueue>(result.result);
				requesting_queues = false;
				if (queueFetchListener != null) {
					queueFetchListener.run();
				}
				EventBus.getDefault().removeStickyEvent(TicketCreateExtensionHandler.class);
				// The handler posts itself so that subscribers can query canCreateTickets once the
				// queues have arrived.
				EventBus.getDefault().postSticky(TicketCreateExtensionHandler.this);
			}

			@Override
			protected void onNetUIFailure(Throwable error) {
				// A failure keeps the previous queue list, and the next onStart or refresh can try
				// again.
				requesting_queues = false;
			}

			@Override
			protected void onNetUICancel() {
				requesting_queues = false;
			}
		};
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCreateTicketRetrieveTicketQueuesNetworkRequestKey != null) {
			outState.putCharSequence(CREATE_TICKET_RETRIEVE_TICKET_QUEUES_NETWORK_REQUEST_KEY, mCreateTicketRetrieveTicketQueuesNetworkRequestKey);
		}
	}

	@Override
	public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mCreateTicketRetrieveTicketQueuesNetworkRequestKey = savedInstanceState.getString(CREATE_TICKET_RETRIEVE_TICKET_QUEUES_NETWORK_REQUEST_KEY);
		if (mCreateTicketRetrieveTicketQueuesNetworkRequestKey != null) {
			getSpiceManager().addListenerIfPending(TicketQueue_Paged.class, mCreateTicketRetrieveTicketQueuesNetworkRequestKey, ticket_queue_listener);
		}
	}


    @Override
    public void choiceDialogItemSelected(Long id, Bundle extras) {
        if (extras.getInt(REQUEST_CODE) == REQUEST_CODE_CHOOSE_QUEUE) {
            queueSelected(id);
        }
    }

    @Override
    public void choiceDialogDismissed(Bundle extras) {

    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        if (requestCode == REQUEST_CODE_CHOOSE_QUEUE) {
            // When the extra is absent the id defaults to 0L, and queueSelected then finds no
            // match.
            queueSelected(data.getLongExtra("com.selnenia.kace.k1mobile.ui.ChoiceDialogFragment.selected", 0L));
        }
    }

    private void queueSelected(Long id) {
        String queueName = null;
		// If no queue matches the id, queueName stays null and NewTicketActivity still starts with
		// that id.
		for (TicketQueue queue: ticket_queues) {
			if (id.equals(queue.id)) {
				queueName = queue.name;
				break;
			}
		}
        NewTicketActivity.startActivity(getActivity(), id, queueName, args);
    }
}
