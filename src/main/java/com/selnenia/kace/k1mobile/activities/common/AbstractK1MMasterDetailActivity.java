package com.selnenia.kace.k1mobile.activities.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MenuItem;

import com.selnenia.kace.common.domain.Entity;
import com.selnenia.kace.common.domain.NamedEntity;
import com.selnenia.kace.common.event.listeners.OnItemFetchRequestListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.network.PaginatedResult;
import com.selnenia.kace.common.ui.AbstractEntityFragment;
import com.selnenia.kace.common.ui.AbstractMasterDetailActivity;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.help.HelpActivity;
import com.selnenia.kace.k1mobile.activities.home.HomeActivity;
import com.selnenia.kace.k1mobile.activities.settings.SettingsActivity;
import com.selnenia.kace.k1mobile.ui.LogoutDialogFragment;

/**
 * Master-detail counterpart of AbstractK1MBaseListActivity, with the same request-key save and
 * restore logic plus the shared options menu.
 */
public abstract class AbstractK1MMasterDetailActivity<ENTITY extends Entity,
        PAGED_ENTITY extends PaginatedResult<?>,
        DETAIL extends NamedEntity,
        DETAIL_LISTENER extends AbstractEntityFragment.EventListener>
        extends
        AbstractMasterDetailActivity<ENTITY, DETAIL, DETAIL_LISTENER> {
    /**
     * This prefix spells the package differently from the other classes; the key stays unique
     * either way, but changing the text would drop keys saved by a running instance.
     */
    private static final String BASE = "com.selnenia.kace.k1mobile.actvities.common.AbstractK1MMasterDetailActivity.";
    /**
     * Key to determine what page is loading summary list of entities from the network.
     */
    protected static final String NETWORK_REQUEST_KEY = BASE + "NetworkRequestKey";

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
     * A listener to update the UI appropriately with new list items; it is called mostly in
     * reaction to fetching more items.
     */
    protected OnItemFetchRequestListener<ENTITY> mOnItemFetchRequestListener;

    public AbstractK1MMasterDetailActivity(Class<PAGED_ENTITY> networkResultType) {
        super();
        mNetworkResultType = networkResultType;
    }

    /**
     * If the activity is downloading entities from the server, save the request id so it can
     * be used to reconnect a listener to the activity upon restoration of state.
     * @param outState The bundle into which state should be copied.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only an active request is saved; restore reads a null key and skips reattaching when
        // none was stored.
        if(mNetworkRequestKey != null) {
            outState.putCharSequence(NETWORK_REQUEST_KEY, mNetworkRequestKey);
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mNetworkRequestKey = savedInstanceState.getString(NETWORK_REQUEST_KEY);
        // Needs mSummaryNetListener to be set in the subclass onCreate, which runs before restore,
        // or the pending request stays unattached.
        if(mNetworkRequestKey != null && mSummaryNetListener != null) {
            getSpiceManager().addListenerIfPending(mNetworkResultType,
                   mNetworkRequestKey, mSummaryNetListener);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every master-detail screen gets the same empty and loading views.
        setEmptyLayout(R.layout.view_empty);
        setLoadingLayout(R.layout.view_loading);
    }

    @Override
    @Deprecated
    public void setOptionsMenus(int listMenuId, int detailMenuId, int alwaysMenuId) {
        // The three-argument form is blocked so the shared menu cannot be replaced; subclasses
        // must call the two-argument overload.
        throw new UnsupportedOperationException("Please use setOptionsMenus(int, int)"
                + " instead of setOptionsMenus(int, int, int)");
    }

    protected void setOptionsMenus(int listMenuId, int detailMenuId) {
        // The shared menu is always the third argument, so help, home, settings and logout appear
        // on every screen.
        super.setOptionsMenus(listMenuId, detailMenuId, R.menu.activity_all);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_help) {
            startActivity(new Intent(this, HelpActivity.class));
            return true;
        } else if (item.getItemId() == R.id.menu_home) {
            // CLEAR_TOP reuses the existing home activity, and the slide animation marks the move
            // as going back.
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
            return super.onOptionsItemSelected(item);
        }
    }
}
