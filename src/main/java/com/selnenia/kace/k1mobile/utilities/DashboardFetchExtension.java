/*
 * Fetches dashboard information from the current K1000 session and republishes each result as a
 * sticky EventBus event, so subscribers that register later still get the latest
 * DashboardInformation. onCreate must run first to build the result listener. onStart clears the
 * cached result and fires a fetch, and refresh fires another one. The request key is saved so that
 * a recreated host can reattach to a request still pending in the spice manager. Failures are
 * logged and shown as an error dialog that does not finish the activity.
 */
package com.selnenia.kace.k1mobile.utilities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AbstractBaseActivity;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.DashboardInformation;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.preferences.Preferences;

import de.greenrobot.event.EventBus;

public class DashboardFetchExtension extends AbstractExtensionHandler {

    /**
     * The prefix is built from TicketCreateExtensionHandler's package, which is this package, with
     * the same ".TicketCreateSupport." text, so the two handlers' bundle keys differ only by their
     * suffixes.
     */
    private static final String BASE = TicketCreateExtensionHandler.class.getPackage().getName() + ".TicketCreateSupport.";
    private static final String FETCH_DASHBOARD_NETWORK_REQUEST_KEY = BASE + "FetchDashboardNetworkRequestKey";


    OnNetUIListener<DashboardInformation> mDashboardOnResultListener;
    private String mFetchDashboardNetworkRequestKey;
    DashboardInformation mInfo;


    public DashboardFetchExtension(AbstractBaseActivity context) {
        // No fragment is passed, so getFragment returns null for this handler.
        super(context, null);
    }

    @Override
    public void onCreate(Bundle savedState) {
        mDashboardOnResultListener = new OnNetUIListener<DashboardInformation>(getActivity(), OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(DashboardInformation result) {
                mInfo = result;
                // The previous sticky DashboardInformation is removed before the new one is
                // posted, so late subscribers receive only the newest result.
                EventBus.getDefault().removeStickyEvent(DashboardInformation.class);
                EventBus.getDefault().postSticky(mInfo);
            }

            @Override
            protected void onNetUIFailure(Throwable error) {

                DebugLog.e(error);
                DashboardFetchExtension.this.error(R.string.error, R.string.error_bad_server, R.string.ok, error, false);

            }

            @Override
            public void onNetUIRequestNotFound() {
                DebugLog.d("Huh?");
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing mInfo drops any result from an earlier start until the new fetch succeeds.
        mInfo = null;
        getDashboardInformationFromServer();
    }

    @Override
    public void refresh() {
        getDashboardInformationFromServer();
    }

    private void getDashboardInformationFromServer() {
        // Without a session there is nothing to fetch, so the call does nothing and the saved
        // request key keeps its previous value.
        if (K1000.getSession() == null) {
            return;
        }
        int horizon = Preferences.getInstance().getRecentTicketHorizonHours();
        SpiceTask task = K1000.getSession().getDashboardInformation(horizon, Preferences.getInstance().getRecentTickets(),
                Preferences.getInstance().getRecentMachines(),
                mDashboardOnResultListener);
        // The key is stored so that onSaveInstanceState can persist it, and 3000L is RoboSpice's
        // cache expiry in milliseconds, so a repeat fetch within 3 seconds may be answered from
        // cache.
        mFetchDashboardNetworkRequestKey = task.getSpiceKey();
        getSpiceManager().execute(task, mFetchDashboardNetworkRequestKey, 3000L, mDashboardOnResultListener);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mFetchDashboardNetworkRequestKey != null) {
            outState.putCharSequence(FETCH_DASHBOARD_NETWORK_REQUEST_KEY, mFetchDashboardNetworkRequestKey);
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getString returns null when no key was saved, for example when no fetch ran because
        // there was no session, and then no listener is attached.
        mFetchDashboardNetworkRequestKey = savedInstanceState.getString(FETCH_DASHBOARD_NETWORK_REQUEST_KEY);
        if (mFetchDashboardNetworkRequestKey != null) {
            getSpiceManager().addListenerIfPending(DashboardInformation.class, mFetchDashboardNetworkRequestKey, mDashboardOnResultListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
