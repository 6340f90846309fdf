/*
 * Shows up to four recently viewed tickets as tappable items and opens the one chosen. Dashboard
 * information arrives on the default event bus, which the fragment listens to only between onStart
 * and onStop. A dashboard event replaces the stored info and redraws the items, while a ticket
 * handler event only redraws them. Each click handler reads the ticket at its fixed list position
 * and starts the existing ticket screen with that ticket's id and name. It does nothing when no
 * info has arrived yet or the list is too short.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.servicedesk.ExistingTicketActivity;
import com.selnenia.kace.k1mobile.domain.DashboardInformation;
import com.selnenia.kace.k1mobile.domain.QueuesSettings;
import com.selnenia.kace.k1mobile.domain.TicketSummary;
import com.selnenia.kace.k1mobile.fragments.common.BaseFragment;
import com.selnenia.kace.k1mobile.ui.item.ItemView;
import com.selnenia.kace.k1mobile.utilities.TicketCreateExtensionHandler;

import de.greenrobot.event.EventBus;

public class RecentTicketsFragment extends BaseFragment {
    @BindView(R.id.home_recently_viewed_tickets) TextView mRecentlyViewedTickets;
    @BindView(R.id.recent_tickets_0_property) ItemView mRecentTicket0;
    @BindView(R.id.recent_tickets_1_property) ItemView mRecentTicket1;
    @BindView(R.id.recent_tickets_2_property) ItemView mRecentTicket2;
    @BindView(R.id.recent_tickets_3_property) ItemView mRecentTicket3;

    /**
     * Holds the latest dashboard info from the event bus. It is null until the first event and is
     * kept across stop and start, so onStart can redraw from it.
     */
    DashboardInformation mInfo;
    TicketCreateExtensionHandler mTicketHandler;
    boolean mRequestingQueues = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated with no parent, so the root's layout attributes are not resolved
        // against container.
        View v = inflater.inflate(R.layout.fragment_recent_tickets, null);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are only received after registration, and updateButtons then draws from whatever
        // mInfo was kept while the fragment was stopped.
        EventBus.getDefault().register(this);
        updateButtons();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Optional
    @OnClick(R.id.recent_tickets_0_property)
    public void onClickRecentTicket0(View v) {
        // A list size of 0 means there is no first ticket, so the click is ignored.
        if (mInfo == null || mInfo.recentTickets.size() <= 0) {
            return;
        }

        TicketSummary ticket = mInfo.recentTickets.get(0);
        ExistingTicketActivity.startActivity(getActivity(), ticket.id, ticket.name);
    }

    @Optional
    @OnClick(R.id.recent_tickets_1_property)
    public void onClickRecentTicket1(View v) {
        // At least two tickets are needed for index 1 to exist.
        if (mInfo == null || mInfo.recentTickets.size() <= 1) {
            return;
        }

        TicketSummary ticket = mInfo.recentTickets.get(1);
        ExistingTicketActivity.startActivity(getActivity(), ticket.id, ticket.name);
    }

    @Optional
    @OnClick(R.id.recent_tickets_2_property)
    public void onClickRecentTicket2(View v) {
        if (mInfo == null || mInfo.recentTickets.size() <= 2) {
            return;
        }

        TicketSummary ticket = mInfo.recentTickets.get(2);
        ExistingTicketActivity.startActivity(getActivity(), ticket.id, ticket.name);
    }

    @Optional
    @OnClick(R.id.recent_tickets_3_property)
    public void onClickRecentTicket3(View v) {
        if (mInfo == null || mInfo.recentTickets.size() <= 3) {
            return;
        }

        TicketSummary ticket = mInfo.recentTickets.get(3);
        ExistingTicketActivity.startActivity(getActivity(), ticket.id, ticket.name);
    }

    private void updateButtons() {
        // The array order matches list positions 0 to 3, so item i shows recentTickets.get(i).
        ItemView[] recentTickets = new ItemView[]{
            mRecentTicket0,
            mRecentTicket1,
            mRecentTicket2,
            mRecentTicket3
        };

        // The count stays 0 when there is no info or no list, which hides all four items.
        int ticketCount = 0;
        if (mInfo != null && mInfo.recentTickets != null) {
            ticketCount = mInfo.recentTickets.size();
        }

        for (int i = 0; i < recentTickets.length; i++) {
            // For example, with 2 tickets items 0 and 1 get labels and items 2 and 3 go INVISIBLE,
            // keeping their layout space. With 6 tickets, only the first four are shown.
            if (i >= ticketCount) {
                recentTickets[i].setVisibility(View.INVISIBLE);
            } else {
                recentTickets[i].setVisibility(View.VISIBLE);
                // For example, ticket number 42 named Printer gives the label "42: Printer".
                recentTickets[i].setLabel(mInfo.recentTickets.get(i).ticketNumber + ": " +
                                              mInfo.recentTickets.get(i).name);
            }
        }
    }

    /**
     * The handler itself is not stored; the event only triggers a redraw from the current mInfo.
     */
    public void onEvent(TicketCreateExtensionHandler ticketHandler) {
        updateButtons();
    }

    public void onEvent(DashboardInformation info) {
        mInfo = info;
        updateButtons();
    }

    void onEvent(QueuesSettings settings) {
        getString(R.string.home_recently_viewed_tickets);
    }
}
