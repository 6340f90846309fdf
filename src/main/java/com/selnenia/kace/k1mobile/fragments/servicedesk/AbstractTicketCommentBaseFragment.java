package com.selnenia.kace.k1mobile.fragments.servicedesk;

import android.app.Activity;
import android.os.Bundle;

import com.selnenia.kace.common.ui.BaseSpiceActivity;
import com.selnenia.kace.k1mobile.domain.Ticket;
import com.selnenia.kace.k1mobile.fragments.common.BaseFragment;
import com.octo.android.robospice.SpiceManager;

/**
 * Base for ticket comment fragments; it borrows the activity's spice manager and, when the
 * activity implements one, its event listener.
 */
public abstract class AbstractTicketCommentBaseFragment extends BaseFragment {
	TicketDetailFragment.EventListener mEventListener;
	
	@Override
	protected SpiceManager getSpiceManager() {
		// Only valid while attached to a BaseSpiceActivity; any other host fails this cast with a
		// ClassCastException.
		return ((BaseSpiceActivity) getActivity()).getSpiceManager();
	}

	/**
	 * Null until onActivityCreated runs, and stays null when the activity does not implement the
	 * listener.
	 */
	protected TicketDetailFragment.EventListener getEventListener() {
		return this.mEventListener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Use the activity as the event listener when it implements one
		if (getActivity() instanceof TicketDetailFragment.EventListener) {
			mEventListener = (TicketDetailFragment.EventListener) getActivity();
		}
	}

	/**
	 * Subclasses render the given ticket into their views.
	 */
	public abstract void fill(Ticket ticket);

	protected void safeRunOnUiThread(final Runnable runnable) {
		// The activity may already be gone while the fragment is still running,
		//  so only post to the UI thread when an activity is attached
		final Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(runnable);
		}
	}
}
