/*
 * Shows an asset's name, type and dates fetched by id from the K1000 session, plus counts of the
 * asset's open tickets and all tickets when the server's REST API version is 4 or higher. onCreate
 * creates a fresh AppState, binds the views and builds the two count listeners. onStart then
 * disables or hides the count rows and starts the asset request and the two count requests through
 * the spice manager. AppState is saved across rotation, and on restore a listener is reattached to
 * any request whose key is still non-null. Tapping a count row opens AssetRelatedTicketsActivity
 * for the same asset, filtered to open tickets or to all of them.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseActivity;
import com.selnenia.kace.k1mobile.domain.Asset;
import com.selnenia.kace.k1mobile.domain.TicketSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.ui.item.CountValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

import java.io.Serializable;

/**
 * Display general information about an asset as well as a summary of related tickets
 * 
 */
public class TicketAssetInfoActivity extends AbstractK1MBaseActivity
{
    /**
     * Intent extra holding the asset id as a long; when it is missing or 0, onStart fetches
     * nothing and only writes a log line.
     */
    public static final String ASSET_ID = "com.selnenia.kace.k1mobile.activities.servicedesk.TicketAssetInfoActivity.ASSET_ID";    
    /**
     * Intent extra whose text is shown as the subtitle straight away, until a successful asset
     * response replaces it with the fetched name.
     */
    public static final String ASSET_NAME = "com.selnenia.kace.k1mobile.activities.servicedesk.TicketAssetInfoActivity.ASSET_NAME";

    /**
     * State filters sent both to the count requests and to AssetRelatedTicketsActivity:
     * TICKET_STATE_ALL goes with the history row and TICKET_STATE_OPEN with the open-tickets row.
     */
    private static final String TICKET_STATE_ALL = "all";
    private static final String TICKET_STATE_OPEN = "";

    /**
     * Current activity saved state keys.  must be prefixed with BASE
     * to differentiate from any other object types that may be saved using
     * the same key value.
     */
    private static final String BASE = "com.selnenia.kace.k1mobile.activities.servicedesk.TicketAssetInfoActivity.";
    /**
     * Bundle key under which onSaveInstanceState stores the whole AppState and
     * onRestoreInstanceState reads it back.
     */
    private static final String APP_STATE = BASE + "AppState";

    /**
     * Application state that needs to survive device rotation.
     */
    private static class AppState implements Serializable
    {
        /** Required by Java Serialization specification. */
        private static final long serialVersionUID = 1L;

        // Request keys
        String mOpenTicketsNetworkRequestKey;
        /**
         * Every callback of the matching listener sets its key to null, and onRestoreInstanceState
         * reattaches a listener only while its key is non-null.
         */
        String mTicketHistoryNetworkRequestKey;
    };

    /**
     * The current application state.
     */
    private AppState mAppState;

    /**
     * The {@link Asset} being displayed.
     */
    private Asset mAsset;

    /**
     * The pluggable listener for K1000 interaction.
     */
    OnNetUIListener<TicketSummary_Paged> mOpenTicketsOnResultListener;
    /**
     * Both listeners are built once in setupListeners during onCreate, so they exist before
     * onStart sends requests or onRestoreInstanceState reattaches them.
     */
    OnNetUIListener<TicketSummary_Paged> mTicketHistoryOnResultListener;

    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.assetName) ValueItemView mAssetName;
    @BindView(R.id.assetTypeName) ValueItemView mAssetTypeName;
    @BindView(R.id.assetCreatedDate) ValueItemView mAssetCreatedDate;
    @BindView(R.id.assetModifiedDate) ValueItemView mAssetModifiedDate;
    @BindView(R.id.related_header_text_view) TextView mRelatedHeaderTextView;
    @BindView(R.id.open_tickets) CountValueItemView mOpenTickets;
    @BindView(R.id.ticket_history) CountValueItemView mTicketHistory;

    /**
     * The title uses the loaded asset's name, or the id as text while the asset has not arrived;
     * for example, id 42 gives "42".
     */
    @OnClick(R.id.open_tickets) public void onOpenTicketsClicked(View view)
    {
        // A missing extra yields 0, which is passed on unchanged to the ticket list.
        Long assetId = getIntent().getLongExtra(ASSET_ID, 0L);
        String assetName;
        if (mAsset == null)
        {
            assetName = Long.toString(assetId);
        }
        else
        {
            assetName = mAsset.name;
        }

        Intent tickets = AssetRelatedTicketsActivity.CreateAppropriate(
                this,
                String.format(
                        getString(R.string.open_tickets_title),
                        assetName,
                        K1MobileApplication.getQueuesSettings().getTicketPluralLabel()),
                assetId,
                TICKET_STATE_OPEN);
        startActivity(tickets);
    }

    /**
     * Mirrors onOpenTicketsClicked but uses the history title and TICKET_STATE_ALL, so the list
     * covers tickets in every state.
     */
    @OnClick(R.id.ticket_history) public void onTicketHistoryClicked(View view)
    {
        Long assetId = getIntent().getLongExtra(ASSET_ID, 0L);
        String assetName;
        if (mAsset == null)
        {
            assetName = Long.toString(assetId);
        }
        else
        {
            assetName = mAsset.name;
        }
        Intent history = AssetRelatedTicketsActivity.CreateAppropriate(
                this,
                String.format(
                        getString(R.string.history_tickets_title),
                        assetName,
                        K1MobileApplication.getQueuesSettings().getTicketPluralLabel()),
                assetId,
                TICKET_STATE_ALL);
        startActivity(history);
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A fresh state is created on every creation; on recreation, onRestoreInstanceState runs
        // after onStart and replaces it with the saved one.
        mAppState = new AppState();

        setContentViewWithDrawer(R.layout.activity_ticket_asset);

        ButterKnife.bind(this);

        // Must run before onStart and onRestoreInstanceState, because both of them pass these
        // listeners to the spice manager.
        setupListeners();
    }

    /** {@inheritDoc} */
    @Override
    public void onStart()
    {
        super.onStart();

        // Counts need REST API version 4 or later; with version 3, for example, the header and
        // both rows are hidden and no count requests are sent.
        boolean useCK1Counts = getRestApiVersion() >= 4;
        if (useCK1Counts)
        {
            // Rows start disabled, so they cannot be tapped until a count greater than zero
            // arrives.
            disableCountViews();
        }
        else
        {
            mRelatedHeaderTextView.setVisibility(View.GONE);
            mOpenTickets.setVisibility(View.GONE);
            mTicketHistory.setVisibility(View.GONE);
        }

        long assetId = getIntent().getLongExtra(ASSET_ID, 0);
        if (assetId != 0)
        {
            getAsset(assetId);
            if (useCK1Counts)
            {
                // Count requests are sent only when the rows are shown and a valid asset id
                // exists.
                getAssetRelatedTicketCounts(assetId);
            }
        }
        else
        {
            DebugLog.e("TicketAssetActivity assetId is 0");
        }

        long ticketId = getIntent().getLongExtra("TicketID", 0);
        // The ticket id is zero-padded to at least four digits: 7 gives "TICK:0007", and 12345
        // stays "TICK:12345".
        setTitle(getString(R.string.asset_for) + " TICK:" + String.format("%04d", ticketId));

        String assetName = getIntent().getStringExtra(ASSET_NAME);
        setSubtitle(assetName);
    }

    /**
     * Both summary requests are used only for their totalCount; each is cached for 3000 ms and
     * delivers to its own listener, which then updates the matching row.
     */
    private void getAssetRelatedTicketCounts(long assetId)
    {
        SpiceTask spiceTask =
                K1000.getSession()
                        .getAssetRelatedTicketSummaries(assetId, TICKET_STATE_OPEN,
                                0, 0, "", "", "", "", mOpenTicketsOnResultListener);
        getSpiceManager().execute(spiceTask, mAppState.mOpenTicketsNetworkRequestKey,
                3000L, mOpenTicketsOnResultListener);

        spiceTask =
                K1000.getSession()
                        .getAssetRelatedTicketSummaries(assetId, TICKET_STATE_ALL,
                                0, 0, "", "", "", "", mTicketHistoryOnResultListener);
        getSpiceManager().execute(spiceTask, mAppState.mTicketHistoryNetworkRequestKey,
                3000L, mTicketHistoryOnResultListener);
    }

    /**
     * Only the enabled state changes; both rows stay visible so the counts can be filled in later.
     */
    private void disableCountViews()
    {
        mOpenTickets.setEnabled(false);
        mTicketHistory.setEnabled(false);
    }

    /**
     * Setup both open tickets and ticket history listeners
     */
    private void setupListeners()
    {
        // On any outcome the request key is set to null, so a finished request is not reattached
        // after rotation. A total of 0 leaves the row disabled and its value unset.
        mOpenTicketsOnResultListener = new OnNetUIListener<TicketSummary_Paged>(this,
                OnNetListener.Timeout.DETECT)
        {
            @Override
            protected void onNetUISuccess(TicketSummary_Paged response)
            {
                mAppState.mOpenTicketsNetworkRequestKey = null;
                if (response.totalCount > 0)
                {
                    mOpenTickets.setEnabled(true);
                    mOpenTickets.setValue(response.totalCount);
                }
            }

            @Override
            protected void onNetUIFailure(Throwable cause)
            {
                mAppState.mOpenTicketsNetworkRequestKey = null;
                // The count failure passes false as the last flag, whereas the asset failure in
                // getAsset passes true.
                error(R.string.error,
                        R.string.error_bad_server, android.R.string.ok, cause, false);
            }

            @Override
            protected void onNetUIRequestNotFound()
            {
                mAppState.mOpenTicketsNetworkRequestKey = null;
            }
        };

        // Same rules as the open-tickets listener, applied to the history row and its own key.
        mTicketHistoryOnResultListener = new OnNetUIListener<TicketSummary_Paged>(this,
                OnNetListener.Timeout.DETECT)
        {
            @Override
            protected void onNetUISuccess(TicketSummary_Paged response)
            {
                mAppState.mTicketHistoryNetworkRequestKey = null;
                if (response.totalCount > 0)
                {
                    mTicketHistory.setEnabled(true);
                    mTicketHistory.setValue(response.totalCount);
                }
            }

            @Override
            protected void onNetUIFailure(Throwable cause)
            {
                mAppState.mTicketHistoryNetworkRequestKey = null;
                error(R.string.error,
                        R.string.error_bad_server, android.R.string.ok, cause, false);
            }

            @Override
            protected void onNetUIRequestNotFound()
            {
                mAppState.mTicketHistoryNetworkRequestKey = null;
            }
        };
    }

    /**
     * Save the application state that needs to survive device rotation.
     * 
     * @param outState the {@link Bundle} to save the application state in.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Only AppState is saved; mAsset is not, so after recreation it stays null until onStart's
        // asset request completes again.
        outState.putSerializable(APP_STATE, mAppState);
    }

    /**
     * Restore the application state that needs to survive device rotation.  And
     * restore request listeners in case pending requests are being processed.
     * 
     * @param savedInstanceState the {@link Bundle} containing the saved application state.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // The cast relies on onSaveInstanceState having stored an AppState under APP_STATE.
        mAppState = (AppState) savedInstanceState.getSerializable(APP_STATE);

        // Reattaching lets a count request started before rotation still update this new
        // instance's rows.
        if (mAppState.mOpenTicketsNetworkRequestKey != null)
        {
            getSpiceManager().addListenerIfPending(
                    TicketSummary_Paged.class,
                    mAppState.mOpenTicketsNetworkRequestKey,
                    mOpenTicketsOnResultListener);
        }

        if (mAppState.mTicketHistoryNetworkRequestKey != null)
        {
            getSpiceManager().addListenerIfPending(
                    TicketSummary_Paged.class,
                    mAppState.mTicketHistoryNetworkRequestKey,
                    mTicketHistoryOnResultListener);
        }
    }

    /**
     * Get the asset object and display the values on the screen
     * @param assetId the asset id
     */
    protected void getAsset(Long assetId)
    {
        // On success the result is stored in mAsset, and the click handlers then take their title
        // name from it.
        OnNetUIListener<Asset> assetDetailListener =
                new OnNetUIListener<Asset>(this, OnNetListener.Timeout.DETECT)
                {
                    @Override
                    public void onNetUISuccess(Asset result)
                    {
                        mAsset = result;

                        mAssetName.setValue(mAsset.name);
                        mAssetTypeName.setValue(mAsset.assetTypeName);
                        mAssetCreatedDate.setValue(mAsset.createdDate);
                        mAssetModifiedDate.setValue(mAsset.modifiedDate);

                        setSubtitle(result.name);
                    }

                    @Override
                    public void onNetUIFailure(Throwable exception)
                    {
                        error(R.string.error, R.string.error_unknown, R.string.ok, exception, true);
                    }
                };

        // The request key comes from the task itself, and the -1 duration keeps the result cached,
        // so a later onStart for the same asset can reuse it.
        SpiceTask spiceTask = K1000.getSession().getAsset(assetId, assetDetailListener);
        // -1 keeps the cached result without expiry
        getSpiceManager().execute(spiceTask, spiceTask.getSpiceKey(),
                -1L, assetDetailListener);
    }
}
