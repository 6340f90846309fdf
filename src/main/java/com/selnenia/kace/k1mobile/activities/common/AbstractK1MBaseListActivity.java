package com.selnenia.kace.k1mobile.activities.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;

import com.selnenia.kace.common.domain.Entity;
import com.selnenia.kace.common.event.listeners.OnItemFetchRequestListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.network.PaginatedResult;
import com.selnenia.kace.common.ui.AbstractBaseListActivity;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.help.HelpActivity;
import com.selnenia.kace.k1mobile.activities.home.HomeActivity;
import com.selnenia.kace.k1mobile.activities.settings.SettingsActivity;
import com.selnenia.kace.k1mobile.ui.LogoutDialogFragment;

/**
 * Class for an K1M list activity
 */
public abstract class AbstractK1MBaseListActivity<ENTITY extends Entity,
        PAGED_ENTITY extends PaginatedResult<?>> extends AbstractBaseListActivity<ENTITY> {
    /**
     * The prefix makes the bundle and intent keys unique to this class, so they cannot collide
     * with keys of subclasses or other activities.
     */
    private static final String BASE = "com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseListActivity"
            + ".";
    /**
     * Key to determine what page is loading summary list of entities from the network.
     */
    protected static final String NETWORK_REQUEST_KEY = BASE + "NetworkRequestKey";
    /**
     * Key to obtain a custom title for this list.
     */
    public static final String TITLE = BASE + "title";

    /**
     * Class token of the paged result; it is passed to the spice manager so a pending request can
     * be matched by type and key when reattaching a listener.
     */
    protected Class<PAGED_ENTITY> mNetworkResultType;
    /**
     * A listener for retrieving the requested entity page from the network.
     */
    protected OnNetUIListener<PAGED_ENTITY> mSummaryNetListener;
    /**
     * The network request key to later attach and detach the listener.
     */
    protected String mNetworkRequestKey;
    /**
     * Public, unlike the master-detail variant; subclasses assign it in onCreate before any fetch
     * is requested.
     */
    public OnItemFetchRequestListener<ENTITY> mOnItemFetchRequestListener;

    /**
     * Create an activity that can load pages of entities from the server.
     *
     * @param networkResultType The class managed by this activity; required to deserialize the network result
     */
    protected AbstractK1MBaseListActivity(Class<PAGED_ENTITY> networkResultType) {
        mNetworkResultType = networkResultType;
    }

    /**
     * If the activity is downloading entities from the server, save the request id so it can
     * be used to reconnect a listener to the activity upon restoration of state.
     *
     * @param outState The bundle into which state should be copied.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null key means no request was started, so nothing is saved and the restore step finds
        // no key.
        if (mNetworkRequestKey != null) {
            outState.putCharSequence(NETWORK_REQUEST_KEY, mNetworkRequestKey);
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reattaching only works if the subclass created mSummaryNetListener in onCreate, which
        // runs before this method; otherwise the pending result is not delivered here.
        mNetworkRequestKey = savedInstanceState.getString(NETWORK_REQUEST_KEY);
        if (mNetworkRequestKey != null && mSummaryNetListener != null) {
            getSpiceManager().addListenerIfPending(mNetworkResultType,
                    mNetworkRequestKey, mSummaryNetListener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inherited menu is built first, then the shared items are inflated into the same
        // menu.
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_all, menu);
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_help) {
            startActivity(new Intent(this, HelpActivity.class));
            return true;
        } else if (item.getItemId() == R.id.menu_home) {
            // CLEAR_TOP returns to an existing home activity instead of stacking a new one; the
            // left-to-right slide marks this as backward navigation.
            Intent intent = new Intent(this, HomeActivity.getHomeActivity());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            return true;
        } else if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (item.getItemId() == R.id.menu_logout) {
            LogoutDialogFragment.confirmLogout(this);
            return true;
        } else {
            // Unhandled items fall through so the base class and subclasses can handle their own
            // menu entries.
            return super.onOptionsItemSelected(item);
        }
    }
}
