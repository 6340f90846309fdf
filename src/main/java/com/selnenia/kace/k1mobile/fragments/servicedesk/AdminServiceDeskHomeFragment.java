package com.selnenia.kace.k1mobile.fragments.servicedesk;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.servicedesk.ExistingTicketActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.MyTicketsActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.MyTicketsMasterDetailActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.NewTicketsActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.NewTicketsMasterDetailActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.UnassignedTicketsActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.UnassignedTicketsMasterDetailActivity;
import com.selnenia.kace.k1mobile.domain.DashboardInformation;
import com.selnenia.kace.k1mobile.domain.QueuesSettings;
import com.selnenia.kace.k1mobile.fragments.common.BaseFragment;
import com.selnenia.kace.k1mobile.ui.item.CountValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ImageItemView;
import com.selnenia.kace.k1mobile.utilities.TicketCreateExtensionHandler;

import de.greenrobot.event.EventBus;

/**
 * A fragment containing the list of items shown on the Service Desk Summary screen
 */
public class AdminServiceDeskHomeFragment extends BaseFragment {
	// Service Desk Summary text view
	@BindView(R.id.home_service_desk_summary)
	TextView mServiceDeskSummary;

	// Total number of my tickets for the current user
	@BindView(R.id.home_my_tickets_property)
	CountValueItemView mMyTicketsProperty;

	// Total number of recent tickets for the current user
	@BindView(R.id.home_recent_tickets_property)
	CountValueItemView mRecentTicketsProperty;

	// Total number of unassigned tickets
	@BindView(R.id.home_unassigned_tickets_property)
	CountValueItemView mUnassignedTicketsProperty;

	// Button to start the ticket create process
	@BindView(R.id.home_create_ticket_button)
	ImageItemView mCreateTicketButton;

	// Handler that starts the ticket create process
	TicketCreateExtensionHandler mTicketHandler;

	// The individual pieces of data that the data widgets use
	DashboardInformation mInfo;

	// Flag to prevent the add button from being repeatedly tapped while the queues are taking a long time to be downloaded
	boolean mRequestingQueues = false;

  /**
   * Sets the ticket handler
   * @param extensionHandler A ticket create extension handler
   */
	public void setTicketHandler(TicketCreateExtensionHandler extensionHandler) {
    mTicketHandler = extensionHandler;
  }

	/**
	 * Constructor
	 */
	public AdminServiceDeskHomeFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_service_desk_summary, null);
    ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered only between onStart and onStop so events never reach a stopped fragment;
		// updateButtons then covers data that arrived while unregistered.
		EventBus.getDefault().register(this);
		mRequestingQueues = false;
		updateButtons();
	}
 
	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	/**
	 * "My Tickets" button handler
	 */
	@OnClick(R.id.home_my_tickets_property)
	@Optional
	public void onClickMyTickets(View view) {
		if (mInfo != null) {
			// A single ticket with a known id opens that ticket directly; more than one opens the
			// list, and zero does nothing.
			if (mInfo.myTickets == 1 && mInfo.myTicketID != null) {
				ExistingTicketActivity.startActivity(getActivity(), mInfo.myTicketID, "");
			}
			else if (mInfo.myTickets > 0) {
				Intent intent = createPhoneTabletIntent(MyTicketsActivity.class, MyTicketsMasterDetailActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * "Unassigned Tickets" button handler
	 */
	@OnClick(R.id.home_unassigned_tickets_property)
	@Optional
	public void onClickUnassignedTickets(View view) {
		if (mInfo != null) {
			// Same rule as My Tickets: exactly one ticket with an id opens it, a higher count
			// opens the list.
			if (mInfo.unassignedTickets == 1 && mInfo.unassignedTicketID != null) {
				ExistingTicketActivity.startActivity(getActivity(), mInfo.unassignedTicketID, "");
			}
			else if (mInfo.unassignedTickets > 0) {
				Intent intent = createPhoneTabletIntent(UnassignedTicketsActivity.class,
						UnassignedTicketsMasterDetailActivity.class);
				startActivity(intent);
			}
		}
	}


	/**
	 * "Recent Tickets" button handler
	 */
	@OnClick(R.id.home_recent_tickets_property)
	@Optional
	public void onClickRecentTickets(View view) {
		if (mInfo != null) {
			// The recent tile uses the myNewTickets count, so its value and this check stay in
			// step.
			if (mInfo.myNewTickets == 1 && mInfo.recentTicketID != null) {
				ExistingTicketActivity.startActivity(getActivity(), mInfo.recentTicketID, "");
			}
			else if (mInfo.myNewTickets > 0) {
				Intent intent = createPhoneTabletIntent(NewTicketsActivity.class,
						NewTicketsMasterDetailActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * "Create Ticket" button handler
	 */
	@OnClick(R.id.home_create_ticket_button)
  @Optional
	public void onClickCreateTicket(View view) {
		/**
		 * Prevent this from being tapped too often while the queue list is being downloaded
		 */
		synchronized (this) {
			if (mRequestingQueues) {
				return;
			}
			// Cleared in onStart, when this screen shows again.
			mRequestingQueues = true;
		}

    // Throws a NullPointerException if no handler was set; the button is hidden in that case only
    // after updateButtons has run.
    mTicketHandler.startTicketCreate(null, null);
	}

	/**
	 * Updates the contents of the buttons
	 */
	private void updateButtons() {
		// Only show the ticket counts if they are allowed and loaded
		if ((mInfo == null) || !K1MobileApplication.getAllowQueueAccess()) {
			// Show Loading by the individual totals
			mMyTicketsProperty  .setLoading();
			mRecentTicketsProperty.setLoading();
			mUnassignedTicketsProperty.setLoading();

		}
		// Set the tickets summary to loaded values
		else {
			mMyTicketsProperty  .setValue(mInfo.myTickets);
			mRecentTicketsProperty.setValue(mInfo.myNewTickets);
			mUnassignedTicketsProperty.setValue(mInfo.unassignedTickets);
		}

		// Turn off access to the create ticket button if the user can not create tickets
		mCreateTicketButton.setVisibility((mTicketHandler == null) || !mTicketHandler.canCreateTickets() ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Handles the triggered ticket create handler update event
	 * @param handler A new ticket create handler
	 */
	public void onEvent(TicketCreateExtensionHandler handler) {
		updateButtons();
	}
	
	/**
	 * Handles the triggered Dashboard Information download event
	 * @param info An abbreviated descriptor for the Service Desk Summary page
	 */
	public void onEvent(DashboardInformation info) {
		this.mInfo = info;
		updateButtons();
	}

	/**
	 * Handles the triggered settings event
	 * @param info The settings object
	 */
	public void onEvent(QueuesSettings info) {
		// Both blocks test the same condition; without queue access the labels keep their layout
		// text.
		if (K1MobileApplication.getAllowQueueAccess()) {
			String title = getString(R.string.home_service_desk_summary);
			// The string resource is a format string; the plural or singular ticket label from the
			// settings fills its placeholder.
			mServiceDeskSummary.setText(String.format(title, info.getServiceDeskTitleLabel()));
		}

		if (K1MobileApplication.getAllowQueueAccess()) {
			String myTickets = getString(R.string.home_my_tickets);
			mMyTicketsProperty.setLabel(String.format(myTickets, info.getTicketPluralLabel()));

			String recentTickets = getString(R.string.home_recent_tickets);
			mRecentTicketsProperty.setLabel(String.format(recentTickets, info.getTicketPluralLabel()));

			String unassignedTickets = getString(R.string.home_unassigned_tickets);
			mUnassignedTicketsProperty.setLabel(String.format(unassignedTickets, info.getTicketPluralLabel()));

			String createTicket = getString(R.string.home_create_ticket);
			mCreateTicketButton.setLabel(String.format(createTicket, info.getTicketLabel()));
		}
	}
}
