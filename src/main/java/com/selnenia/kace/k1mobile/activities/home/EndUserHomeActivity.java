package com.selnenia.kace.k1mobile.activities.home;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.QueuesSettings;
import com.selnenia.kace.k1mobile.fragments.servicedesk.EndUserServiceDeskHomeFragment;
import com.selnenia.kace.k1mobile.utilities.TicketCreateExtensionHandler;

/**
 * The Service Desk home of an end user: the end user's ticket summary, with ticket creation and
 * the knowledge base. Field staff get ServiceDeskHomeActivity instead.
 */
public class EndUserHomeActivity extends HomeActivity
{
    private EndUserServiceDeskHomeFragment mHomeFragment;

    public static Intent Create(Context context) {
        return new Intent(context, EndUserHomeActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithDrawer(R.layout.activity_single_fragment);

        // One handler is both registered with the activity and given to the fragment below.
        TicketCreateExtensionHandler ticketCreateSupport = new TicketCreateExtensionHandler(this, null, null);
        addHandler(ticketCreateSupport);

        // After a configuration change the fragment manager has already restored the page.
        FragmentManager fm = getFragmentManager();
        mHomeFragment = (EndUserServiceDeskHomeFragment) fm.findFragmentById(R.id.fragmentContainer);
        // The fragment is added only on a fresh start. Adding it again would stack a second copy.
        if (mHomeFragment == null) {
            mHomeFragment = new EndUserServiceDeskHomeFragment();
            fm.beginTransaction().add(R.id.fragmentContainer, mHomeFragment).commit();
        }
        // Set on every create, including for a restored fragment, because the handler is a new
        // object each time.
        mHomeFragment.setTicketHandler(ticketCreateSupport);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read on each start, so a title change made while the screen was stopped shows on return.
        setTitle(K1MobileApplication.getQueuesSettings().getServiceDeskTitleLabel());
    }

    @Override
    protected void refreshInformation() {
        super.refreshInformation();
        // The handlers refresh first, then the fragment.
        mHomeFragment.refreshInformation();
    }

    /**
     * Renames the screen after the server's Service Desk title.
     *
     * @param queuesSettings The class with all the queue configuration.
     */
    public void onEvent(QueuesSettings queuesSettings) {
        // Ignored while the screen is inactive. onStart sets the title again when the screen
        // returns.
        if (isActive()) {
            setTitle(queuesSettings.getServiceDeskTitleLabel());
            updateDrawerItems();
        }
    }
}
