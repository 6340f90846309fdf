/*
 * Base list screen for asset summaries that leaves only the paged network request to subclasses.
 * onCreate sets up the menu, refresh, search and sort, optionally restores the stored sort choice,
 * then wires the listeners. When the list asks for a page, the fetch listener builds the
 * subclass's request and runs it through the spice manager. The net listener then updates the
 * item-count subtitle and hands the page or the failure back to the list. Picking an entry opens
 * AssetActivity for that asset.
 */
package com.selnenia.kace.k1mobile.activities.assets.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnEntitySelectedListener;
import com.selnenia.kace.common.event.listeners.OnItemFetchRequestListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.event.listeners.OnSortOptionChangeListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.assets.AssetActivity;
import com.selnenia.kace.k1mobile.activities.common.AbstractEntityActivity;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseListActivity;
import com.selnenia.kace.k1mobile.domain.AssetSummary;
import com.selnenia.kace.k1mobile.domain.AssetSummary_Paged;
import com.selnenia.kace.k1mobile.preferences.Preferences;

/**
 * AbstractAssetsActivity - base class for all the assets activities which need to deal
 * with assetsummary-list.
 *
 */
public abstract class AbstractAssetsActivity extends AbstractK1MBaseListActivity<AssetSummary,
        AssetSummary_Paged> implements OnSortOptionChangeListener {

    /**
     * Instantiates a new Abstract assets activity.
     */
    public AbstractAssetsActivity() {
        // The paged result class is handed to the base list activity.
        super(AssetSummary_Paged.class);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subtitle stays hidden until the first page arrives and onNetUISuccess fills in the
        // count.
        setSubtitleVisibility(View.INVISIBLE);
        setOptionsMenu(R.menu.activity_list);

        enableRefresh(R.id.menu_refresh);
        enableSearch(R.id.menu_search, R.string.search_assets);
        setSearchDomain("filtering");

        // The display and value arrays are picked by the same version-dependent call with the same
        // third argument, so labels and stored values come from matching variants.
        enableSort(R.id.menu_sortby, R.string.sort_dialog_title, Utilities.getVersionDependentResource(
                R.array.asset_sort_options_display, R.array.asset_sort_options_display_location_support, 6),
                Utilities.getVersionDependentResource(
                        R.array.asset_sort_options_values, R.array.asset_sort_options_values_location_support, 6),
                R.array.sort_direction_values);

        // Only in this case is this activity registered as the sort listener, so sort changes are
        // saved to Preferences only when the stored sort option is in use.
        if (getUseStoredSortOption()) {
            Preferences prefs = Preferences.getInstance();
            setSortById(prefs.getAssetListSortBy());
            setSortDirectionId(prefs.getAssetListSortDirection());
            setSortOptionChangeListener(this);
        }
        setupListeners();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning to this screen, for example from AssetActivity, reloads the list from the last
        // position shown.
        refreshFromLastPosition();
    }

    private void setupListeners() {
        mSummaryNetListener = new OnNetUIListener<AssetSummary_Paged>(
                this, OnNetListener.Timeout.DETECT) {

            protected void onNetUISuccess(final AssetSummary_Paged paged) {
                int total = paged.totalCount;
                // Chooses singular or plural by count: a total of 1 shows "1 item", while 0 or 5
                // show "0 items" or "5 items".
                int subtitleId = (total == 1) ? R.string.item : R.string.items;
                setSubtitleVisibility(View.VISIBLE);
                setSubtitle(String.valueOf(total) + " " + getString(subtitleId));
                // Runs after the subtitle update; without this forward the list would never
                // receive the page.
                mOnItemFetchRequestListener.getOnResultListener().onNetSuccess(paged);
            }

            protected void onNetUIFailure(final Throwable t) {
                int titleId = R.string.error;
                int messageId = R.string.error_loading_items;
                int okId = android.R.string.ok;
                error(titleId, messageId, okId, t, true);
                // The failure is passed on as well, so the list's result listener learns of it
                // after the error is shown.
                mOnItemFetchRequestListener.getOnResultListener().onNetFailure(t);
            }
        };

        mOnItemFetchRequestListener = new OnItemFetchRequestListener<AssetSummary>() {
            public void onItemFetchRequested(final int offset, final int limit) {
                // The offset and limit come from the list and go unchanged to the subclass's
                // getAssetSummaries.
                SpiceTask<AssetSummary_Paged> paged = getAssetSummaries(
                        offset, limit, mSummaryNetListener);

                // The request's spice key is stored in the shared mNetworkRequestKey field and
                // also used as the key for execute.
                mNetworkRequestKey = paged.getSpiceKey();
                getSpiceManager().execute(paged, mNetworkRequestKey, 3000L,
                        mSummaryNetListener);
            }
        };

        setOnItemFetchRequestListener(mOnItemFetchRequestListener);
        setOnEntitySelectedListener(new OnEntitySelectedListener<AssetSummary>() {
            public void onEntitySelected(final AssetSummary assetSummary, final View view) {
                // Only the summary's id and name are encoded, and AssetActivity receives them
                // through encodeArguments.
                Intent intent = new Intent(AbstractAssetsActivity.this, AssetActivity.class);
                AbstractEntityActivity.encodeArguments(intent, assetSummary.id, assetSummary.name);
                startActivity(intent);
            }
        });
    }

    /**
     * Get asset summaries spice task.
     *
     * @param offset   the offset
     * @param pageSize the page size
     * @param listener the listener
     *
     * @return the spice task
     */
    public abstract SpiceTask<AssetSummary_Paged> getAssetSummaries(final int offset, final int pageSize,
                                                                    final INetListener<AssetSummary_Paged> listener);

    /**
     * Storing both ids lets the next onCreate restore this sort when getUseStoredSortOption is
     * true.
     */
    @Override
    public void onSortOptionChanged(final int sortById, final int sortDirectionId) {
        Preferences prefs = Preferences.getInstance();
        prefs.setAssetListSortBy(sortById);
        prefs.setAssetListSortDirection(sortDirectionId);
    }
}
