/*
 * Lists assets in a mode carried by the launch intent. startActivity sets the archived flag, and
 * CreateWithIDList sets a list of asset ids. onStart picks the title from these extras, and
 * getAssetSummaries picks the session request: archived summaries when the flag is set, otherwise
 * all summaries, limited to the id list when one was given. Search and sort come from the base
 * activity each time a page is requested.
 */
package com.selnenia.kace.k1mobile.activities.assets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.assets.base.AbstractAssetsActivity;
import com.selnenia.kace.k1mobile.domain.AssetSummary_Paged;
import com.selnenia.kace.k1mobile.fragments.assets.AssetListFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * Lists all assets, only the archived ones, or only the assets whose ids were given.
 */
public class AllAssetsActivity extends AbstractAssetsActivity {
    /**
     * The extra keys start with the class name so they do not clash with other extras in the same
     * intent.
     */
    private static final String BASE = "com.selnenia.kace.k1mobile.activities.assets.AllAssetsActivity.";
    private static final String ARCHIVED = BASE + "Archived";
    private static final String ID_LIST = BASE + "IdList";

    /**
     * Opens either the archived assets (true) or all assets (false), with no id list.
     */
    public static void startActivity(Activity a, boolean archived) {
        Intent intent = new Intent(a, AllAssetsActivity.class);
        intent.putExtra(ARCHIVED, archived);
        a.startActivity(intent);
    }

    /**
     * Lists only the assets with the given ids, e.g. the related assets of one asset.
     */
    public static Intent CreateWithIDList(Context c, long[] ids) {
        // The returned intent is not started here; the caller starts it.
        Intent intent = new Intent(c, AllAssetsActivity.class);
        intent.putExtra(ID_LIST, ids);
        return intent;
    }

    @Override
    protected AssetListFragment createListFragment() {
        return new AssetListFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The id list is checked before the archived flag, so an intent carrying both is titled as
        // related assets.
        if (getIntent().hasExtra(ID_LIST)) {
            setTitle(R.string.asset_related_assets);
        } else if (getIntent().getBooleanExtra(ARCHIVED, false)) {
            setTitle(R.string.archived_assets_title);
        } else {
            setTitle(R.string.all_assets_title);
        }
    }

    @Override
    public SpiceTask<AssetSummary_Paged> getAssetSummaries(final int offset, final int pageSize,
                                                           final INetListener<AssetSummary_Paged> listener) {
        // Here the archived flag is checked first, so the id list is used only by the request for
        // non-archived assets.
        if (getIntent().getBooleanExtra(ARCHIVED, false)) {
            return K1000.getSession().getArchivedAssetSummaries(offset, pageSize, getSearchDomain(),
                    getSearchQuery(), getSortBy(), getSortDirection(), listener);
        }
        // Archived assets are kept in the list, as in the total shown on the assets home screen.
        return K1000.getSession().getAssetSummaries(offset, pageSize, getSearchDomain(),
                getSearchQuery(), getSortBy(), getSortDirection(),
                getIntent().getLongArrayExtra(ID_LIST), false, listener);
    }
}
