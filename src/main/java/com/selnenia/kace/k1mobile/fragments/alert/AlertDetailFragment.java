/*
 * Shows one alert's details and lets the user open its device, view its notifications, dismiss it
 * or start a ticket from it. onCreateDetailView binds the views and builds every listener, fill
 * stores the AlertDetail in alert and draws it, and updateAlertStatus redraws the status-dependent
 * parts. Creating a ticket fetches ticket queues: a single queue opens NewTicketActivity directly,
 * while several open a ChoiceDialogFragment whose answer arrives in onActivityResult. The
 * requesting_queues flag blocks repeat fetches until an outcome clears it, and the fetched queue
 * list survives recreation through the saved state.
 */
package com.selnenia.kace.k1mobile.fragments.alert;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AbstractEntityFragment;
import com.selnenia.kace.common.ui.ChoiceDialogFragment;
import com.selnenia.kace.common.ui.FlowTextHelper;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.alert.NotificationsForAlertActivity;
import com.selnenia.kace.k1mobile.activities.inventory.MachineActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.NewTicketActivity;
import com.selnenia.kace.k1mobile.domain.AlertDetail;
import com.selnenia.kace.k1mobile.domain.AlertSummary;
import com.selnenia.kace.k1mobile.domain.TicketQueue;
import com.selnenia.kace.k1mobile.domain.TicketQueue_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.ui.item.ImageValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;
import com.octo.android.robospice.persistence.DurationInMillis;

import java.util.ArrayList;
import java.util.List;

public class AlertDetailFragment extends AbstractEntityFragment<AlertDetail, AlertDetailFragment.EventListener>
{
	private static final String BASE = "com.selnenia.kace.k1mobile.fragments.alert.AlertDetailFragment.";
	private static final String DATA_TICKET_QUEUES = BASE + "DataTicketQueues";
	private static final String DIALOG_CHOICE = BASE + "ChoiceDialog";
	private static final String REQUEST_CODE = BASE + "RequestCode";

	/**
	 * Used both as the dialog's target request code and inside its bundle, and onActivityResult
	 * matches it to recognise a queue choice.
	 */
	private static final int REQUEST_CODE_CHOOSE_QUEUE = 0;
	public static final String RESULT_CODE = BASE + "ResultCode";
	public final static int RESULT_DISMISS_ALERT = 0;

	public interface EventListener extends AbstractEntityFragment.EventListener
	{
		void onAlertDismissed(AlertDetail alertDetail);
	}

	/**
	 * True from the moment a queue request is sent until it succeeds with at most one queue,
	 * fails, is cancelled, or the choice dialog returns. While it is true, getTicketQueues does
	 * nothing.
	 */
	boolean requesting_queues;

	@BindView(R.id.alert_device_name)
	ImageValueItemView alert_device_name;
	@BindView(R.id.alert_icon)
	ImageView alert_icon;
	@BindView(R.id.alert_latest_alert)
	ValueItemView alert_latest_alert;
	@BindView(R.id.alert_dismiss)
	Button alert_dismiss;
	@BindView(R.id.alert_create_ticket)
	Button alert_create_ticket;
	@BindView(R.id.alert_initial_alert)
	ValueItemView alert_initial_alert;
	@BindView(R.id.alert_message)
	TextView alert_message;
	@BindView(R.id.alert_notification)
	ItemView alert_notification;
	@BindView(R.id.alert_repeat_count)
	ValueItemView alert_repeat_count;

	/**
	 * Set by fill. The click handlers and network listeners dereference it, so fill must run
	 * before any of them fires.
	 */
	AlertDetail alert;
	View.OnClickListener device_name_click_listener;
	View.OnClickListener create_ticket_click_listener;
	View.OnClickListener dismiss_click_listener;
	OnNetUIListener<TicketQueue_Paged> ticket_queue_listener;
	OnNetUIListener<Boolean> alert_dismiss_listener;
	View.OnClickListener notification_click_Listener;
	/**
	 * Queues shown in the last choice dialog, which onActivityResult searches to turn the chosen
	 * ID into a name.
	 */
	List<TicketQueue> ticket_queues;

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Restores the list saved in onSaveInstanceState, so a choice returning after recreation
		// can still be named, and keeps any list already present.
		if (savedInstanceState != null && ticket_queues == null)
			ticket_queues = (List<TicketQueue>) savedInstanceState.getSerializable(DATA_TICKET_QUEUES);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Copied into an ArrayList so a Serializable object is stored; nothing is saved while no
		// queues have been fetched.
		if (ticket_queues != null)
			outState.putSerializable(DATA_TICKET_QUEUES, new ArrayList<TicketQueue>(ticket_queues));
	}

	@Override
	protected View onCreateDetailView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View result = inflater.inflate(R.layout.fragment_alert_detail, container, false);
		ButterKnife.bind(this, result);
		requesting_queues = false;

		// Must follow ButterKnife.bind, because setupListeners attaches listeners to the bound
		// views.
		setupListeners();
		return result;
	}

	@Override
	protected void fill(AlertDetail item)
	{
		alert = item;

		updateAlertIcon();
		FlowTextHelper.tryFlowText(alert.message, alert_icon, alert_message);

		updateAlertTextColor();

		// Repeat Count
		alert_repeat_count.setValue(alert.repeatCount.toString());
		// Initial Alert
		alert_initial_alert.setValue(alert.serverCreateTime);
		// Latest Alert
		alert_latest_alert.setValue(alert.serverRepeatTime);
		// Notifications
		alert_notification.setActionable(true);
		alert_notification.setActive(true);

		// Device Name
		if (alert.deviceId != null && alert.deviceId > 0)
		{
			alert_device_name.setActionable(true);
			alert_device_name.setValue(alert.deviceName);
			alert_device_name.setImageVisible(true);
			alert_device_name.setActive(true, true);
		}
		else
		{
			alert_device_name.setActionable(false);
		}

		updateAlertButtons();
	}

	/**
	 * Redraws only the parts that depend on dismissal and severity, without resetting the other
	 * fields as fill does.
	 */
	public void updateAlertStatus()
	{
		updateAlertButtons();
		updateAlertIcon();
		updateAlertTextColor();
	}

	/**
	 * Both buttons show only while no dismissal is pending and acknowledged is 0; the value 1 set
	 * after a dismissal hides them.
	 */
	public void updateAlertButtons()
	{
		// if it's dismissed or acknowledged, no dismissal button (only for valid values of acknowledged)
		if (alert.pendingDismiss || alert.acknowledged != 0)
		{
			alert_dismiss.setVisibility(View.GONE);
			alert_create_ticket.setVisibility(View.GONE);
		}
		else
		{
			alert_dismiss.setVisibility(View.VISIBLE);
			alert_create_ticket.setVisibility(View.VISIBLE);
		}
	}

	public void updateAlertIcon()
	{
		alert_icon.setImageResource(alert.severity.icon());
	}

	/**
	 * CRITICAL and ERROR draw the message in red, and every other severity draws it in black.
	 */
	public void updateAlertTextColor()
	{
		if (alert.severity.equals(AlertSummary.Severity.CRITICAL) || alert.severity.equals(AlertSummary.Severity.ERROR))
		{
			alert_message.setTextColor(Color.RED);
		}
		else
		{
			alert_message.setTextColor(Color.BLACK);
		}
	}

	public void viewDevice()
	{
		Intent info = new Intent(getActivity(), MachineActivity.class);
		MachineActivity.encodeArguments(info, alert.deviceId, alert.deviceName);
		startActivity(info);
	}

	public void viewNotifications()
	{
		Long user_id = K1000.getSessionInfo().user.id;
		Intent notifications = NotificationsForAlertActivity.CreateAppropriate(getActivity(), user_id, alert.id, ((AlertDetail) alert).name);
		startActivity(notifications);
	}

	public void dismissAlert()
	{
		// alert_dismiss_listener is given to both the task and the spice manager, and the result
		// is cached under the task's key for one minute.
		SpiceTask task = K1000.getSession().dismissAlert(alert.id, alert_dismiss_listener);
		getSpiceManager().execute(task, task.getSpiceKey(), DurationInMillis.ONE_MINUTE, alert_dismiss_listener);
	}

	public void createTicket()
	{
		getTicketQueues(true);
	}

	private void getTicketQueues(Boolean status)
	{
		// before getting the queues, bail if we're already doing this (to prevent repeat requests on dbl-tap)
		if (requesting_queues == false)
		{
			requesting_queues = true;

			SpiceTask task = K1000.getSession().getTicketQueues(ticket_queue_listener, status);
			getSpiceManager().execute(task, task.getSpiceKey(), DurationInMillis.ONE_MINUTE, ticket_queue_listener);
		}
	}

	private void setupListeners()
	{
		device_name_click_listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				v.requestFocus();
				viewDevice();
			}
		};
		alert_device_name.setImageOnClickListener(device_name_click_listener);
		alert_device_name.setOnClickListener(device_name_click_listener);

		notification_click_Listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				v.requestFocus();
				viewNotifications();
			}
		};
		alert_notification.setOnClickListener(notification_click_Listener);

		dismiss_click_listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				v.requestFocus();
				dismissAlert();
			}
		};
		alert_dismiss.setOnClickListener(dismiss_click_listener);

		create_ticket_click_listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				v.requestFocus();
				createTicket();
			}
		};
		alert_create_ticket.setOnClickListener(create_ticket_click_listener);

		// Every outcome except a multi-queue success clears requesting_queues here; in that case
		// the dialog's result clears it in onActivityResult instead.
		ticket_queue_listener = new OnNetUIListener<TicketQueue_Paged>(getActivity(), OnNetListener.Timeout.DETECT)
		{
			@Override
			protected void onNetUISuccess(TicketQueue_Paged tickets)
			{
				// totalCount picks the path: exactly 1 opens NewTicketActivity with the first
				// result, more than 1 asks the user, and 0 only clears the flag.
				if (tickets.totalCount == 1)
				{
					// there is only one set of ticket queues
					requesting_queues = false;

					NewTicketActivity.startActivity(AlertDetailFragment.this.getActivity(), tickets.result.get(0).id, tickets.result.get(0).name, alert);
				}
				else if (tickets.totalCount > 1)
				{
					Bundle bundle = new Bundle();

					// let the user pick the queue they want to use
					ticket_queues = new ArrayList<TicketQueue>(tickets.result);
					bundle.putSerializable(DATA_TICKET_QUEUES, (ArrayList<TicketQueue>) ticket_queues);
					bundle.putInt(REQUEST_CODE, REQUEST_CODE_CHOOSE_QUEUE);

					ChoiceDialogFragment frag = ChoiceDialogFragment.newInstance(
							String.format(AlertDetailFragment.this.getString(R.string.queues_dialog_title),
									K1MobileApplication.getQueuesSettings().getQueueLabel()),
							ChoiceDialogFragment.entitiesToStrings(tickets.result),
							null,
							bundle);
					frag.setTargetFragment(AlertDetailFragment.this, REQUEST_CODE_CHOOSE_QUEUE);
					frag.show(AlertDetailFragment.this.getFragmentManager(), DIALOG_CHOICE);
				}
				else
				{
					requesting_queues = false;
					// we don't have any queues. Would these even get here if there were none configured?
				}
			}

			@Override
			protected void onNetUIFailure(Throwable e)
			{
				requesting_queues = false;
			}

			@Override
			protected void onNetUICancel()
			{
				requesting_queues = false;
			}

			// The request is re-sent, and the flag is cleared first so getTicketQueues does not
			// skip it as a duplicate.
			@Override
			public void onNetUIRequestNotFound()
			{
				requesting_queues = false;
				getTicketQueues(true);
			}
		};

		alert_dismiss_listener = new OnNetUIListener<Boolean>(getActivity(), OnNetListener.Timeout.DETECT, true, getString(R.string.alert_dismissing))
		{
			@Override
			protected void onNetUISuccess(Boolean dismissed)
			{
				// A dismiss the appliance refused comes back as false, not as a failure.
				if (!dismissed)
					return;
				// A true result marks the alert acknowledged, which makes updateAlertButtons hide
				// both buttons before the host is notified.
				alert.pendingDismiss = false;
				alert.acknowledged = 1; // by definition
				updateAlertStatus();
				sendResult(RESULT_DISMISS_ALERT);
			}

			@Override
			protected void onNetUICancel()
			{}

			// Failure, cancel and a lost request change nothing, so the alert keeps its state and
			// the dismiss button stays visible.
			@Override
			protected void onNetUIFailure(Throwable e)
			{}

			@Override
			public void onNetUIRequestNotFound()
			{}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CHOOSE_QUEUE)
		{
			// Cleared for every dialog outcome, including a dismissal, so a later Create Ticket
			// tap can fetch queues again.
			requesting_queues = false;
			// A dismissal without a choice opens nothing.
			if (resultCode != DialogInterface.BUTTON_POSITIVE)
				return;
			// The chosen ID defaults to 0 when the extra is missing. If no fetched queue has that
			// ID, queue_name stays null and NewTicketActivity still starts with it.
			Long queue = data.getLongExtra("com.selnenia.kace.k1mobile.ui.ChoiceDialogFragment.selected", 0L);
			String queue_name = null;

			for (TicketQueue one_queue : ticket_queues)
			{
				if (queue.equals(one_queue.id))
				{
					queue_name = one_queue.name;
					break;
				}
			}

			NewTicketActivity.startActivity(getActivity(), queue, queue_name, alert);
		}
	}

	protected void sendResult(int result_code)
	{
		// Prefers the registered listener and falls back to the activity only if it implements
		// EventListener; with neither, the result is dropped.
		EventListener event_listener = getEventListener();
		if (event_listener == null && getActivity() instanceof EventListener)
		{
			event_listener = (EventListener)getActivity();
		}

		if (event_listener != null)
		{
			switch(result_code)
			{
				case RESULT_DISMISS_ALERT:
					event_listener.onAlertDismissed(alert);
					break;

				// Codes other than RESULT_DISMISS_ALERT are ignored.
				default:
					break;
			}
		}
	}
}
