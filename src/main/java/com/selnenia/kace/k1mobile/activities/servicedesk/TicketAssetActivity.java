/*
 * Shows the details of one asset linked to a ticket. onCreate inflates the layout inside the
 * drawer and binds four value views. onStart reads the asset ID, ticket ID and asset name from the
 * intent extras, sets the title and subtitle, and asks the K1000 session for the asset. On success
 * the callback fills the four views and the subtitle; on failure it shows an error dialog. Binding
 * must happen before any fetch, because the callback writes into the bound fields.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk;

import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseActivity;
import com.selnenia.kace.k1mobile.domain.Asset;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class TicketAssetActivity extends AbstractK1MBaseActivity {
    @BindView(R.id.assetName)
    ValueItemView mAssetName;
    @BindView(R.id.assetTypeName)
    ValueItemView mAssetTypeName;
    @BindView(R.id.assetCreatedDate)
    ValueItemView mAssetCreatedDate;
    @BindView(R.id.assetModifiedDate)
    ValueItemView mAssetModifiedDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithDrawer(R.layout.activity_ticket_asset);
        // Binding comes after the content view is set, because the required views only exist once
        // the layout is inflated.
        ButterKnife.bind(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = getIntent();
        // A missing AssetID extra reads as 0, which skips the fetch, so the value views keep their
        // layout contents.
        final long assetId = intent.getLongExtra("AssetID", 0);
        if (assetId != 0) {
            getAsset(assetId);
        }
        final long ticketId = intent.getLongExtra("TicketID", 0);
        // The ticket ID is zero-padded to at least four digits: 42 gives "TICK:0042" and 12345
        // stays "TICK:12345". A missing TicketID shows "TICK:0000".
        setTitle(getString(R.string.asset_for) + " TICK:" + String.format("%04d", ticketId));
        // Until the fetch answers, the subtitle shows the name passed in the intent.
        setSubtitle(intent.getStringExtra("AssetName"));
    }

    protected void getAsset(Long assetId) {

        OnNetUIListener netListener = new OnNetUIListener<Asset>(this, OnNetListener.Timeout.DETECT) {
            @Override
            public void onNetUISuccess(Asset data) {
                TicketAssetActivity.this.mAssetName.setValue(data.name);
                TicketAssetActivity.this.mAssetTypeName.setValue(data.assetTypeName);
                TicketAssetActivity.this.mAssetCreatedDate.setValue(data.createdDate);
                TicketAssetActivity.this.mAssetModifiedDate.setValue(data.modifiedDate);
                // The fetched name replaces the subtitle taken from the intent.
                TicketAssetActivity.this.setSubtitle(data.name);
            }

            @Override
            public void onNetUIFailure(Throwable ex) {
                TicketAssetActivity.this.error(R.string.error, R.string.error_unknown, R.string.ok, ex, true);
            }
        };
        SpiceTask spiceTask = K1000.getSession().getAsset(assetId, netListener);
        // The same listener is handed to both the task and execute, and the request is keyed by
        // the task's own spice key.
        getSpiceManager().execute(spiceTask, spiceTask.getSpiceKey(), -1L, netListener);
    }

}
