package com.selnenia.kace.k1mobile.activities.assets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnEntitySelectedListener;
import com.selnenia.kace.common.event.listeners.OnItemFetchRequestListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseListActivity;
import com.selnenia.kace.k1mobile.domain.AssetType;
import com.selnenia.kace.k1mobile.domain.AssetType_Paged;
import com.selnenia.kace.k1mobile.fragments.assets.AssetTypeListFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * BarcodeScanAssetTypeChooserActivity
 * class derived from AbstractK1MBaseListActivity basically used to implement the selection of
 * an asset type from the list of asset types with barcode support
 */
public class BarcodeScanAssetTypeChooserActivity extends AbstractK1MBaseListActivity<AssetType,
        AssetType_Paged> {

    /**
     * The Network request key.
     */
    protected String mNetworkRequestKey;
    /**
     * The Network result type.
     */
    protected Class<AssetType_Paged> mNetworkResultType;

    /**
     * Prefix of the extra keys.
     */
    private final static String BASE = "com.selnenia.kace.k1mobile.activities.assets.BarcodeScanAssetTypeChooserActivity";
    /**
     * The Asset type id.
     */
    private final static String ASSET_TYPE_ID = BASE + "AssetTypeId";
    /**
     * The Asset type.
     */
    private final static String ASSET_TYPE = BASE + "AssetType";
    /**
     * The constant NETWORK_REQUEST_KEY.
     */
    protected final static String NETWORK_REQUEST_KEY = BASE + "NetworkRequestKey";

    /**
     * Instantiates a new Barcode scan asset type chooser activity.
     */
    public BarcodeScanAssetTypeChooserActivity() {
        // Tells the base list activity which paged result type to expect.
        super(AssetType_Paged.class);
    }

    @Override
    protected AssetTypeListFragment createListFragment() {
        return new AssetTypeListFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        // The key must match the literal that CreateIntent writes.
        setTitle(i.getStringExtra("com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseListActivity.title"));
        setupListeners();
    }

    /**
     * Wires network results into the list, and turns a tap on an item into a result for the
     * caller.
     */
    private void setupListeners() {
        mSummaryNetListener = new OnNetUIListener<AssetType_Paged>(this, OnNetListener.Timeout
                .DETECT) {

            protected void onNetUISuccess(final AssetType_Paged paged) {
                // Read but unused; the subtitle is a fixed prompt rather than a count.
                int total = paged.totalCount;
                int subtitleId = R.string.assets_pick_a_type;
                setSubtitleVisibility(View.VISIBLE);
                setSubtitle(subtitleId);
                mOnItemFetchRequestListener.getOnResultListener().onNetSuccess(paged);
            }

            protected void onNetUIFailure(final Throwable t) {
                int titleId = R.string.error;
                int messageId = R.string.error_loading_items;
                int okId = android.R.string.ok;

                // The failure is shown to the user first and then passed on so the list can end
                // its loading state.
                error(titleId, messageId, okId, t, true);
                mOnItemFetchRequestListener.getOnResultListener().onNetFailure(t);
            }
        };
        mOnItemFetchRequestListener = new OnItemFetchRequestListener<AssetType>() {
            // Offset and limit are ignored; the whole barcode-capable type list is fetched in one
            // request.
            public void onItemFetchRequested(final int offset, final int limit) {
                SpiceTask<AssetType_Paged> paged = getAssetTypesWithBarcodeSupport
                        (mSummaryNetListener);

                mNetworkRequestKey = paged.getSpiceKey();
                // Stores the request key so the same request can be found again; 3000L is handed
                // to the spice manager with that key.
                getSpiceManager().execute(paged, mNetworkRequestKey, 3000L,
                        mSummaryNetListener);
            }

        };
        setOnItemFetchRequestListener(mOnItemFetchRequestListener);
        setOnEntitySelectedListener(new OnEntitySelectedListener<AssetType>() {
            public void onEntitySelected(final AssetType assetType, final View view) {
                Intent result = new Intent();
                // The id is sent separately so callers can use GetAssetTypeId without
                // deserialising the whole type.
                result.putExtra(ASSET_TYPE_ID, assetType.id);
                result.putExtra(ASSET_TYPE, assetType);
                // Copies the caller's extras into the result so data passed in with CreateIntent
                // comes back along with the choice.
                result.putExtras(getIntent());
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
    }

    /**
     * Gets asset type id.
     *
     * @param data the data
     *
     * @return the asset type id
     */
    public static long GetAssetTypeId(final Intent data) {
        // Returns -1 when no type was chosen or the extra is missing.
        return data.getLongExtra(ASSET_TYPE_ID, -1);
    }

    /**
     * Gets asset type.
     *
     * @param data the data
     *
     * @return the asset type
     */
    public static AssetType GetAssetType(final Intent data) {
        // Returns null when the extra is absent.
        return (AssetType) data.getSerializableExtra(ASSET_TYPE);
    }

    /**
     * Create intent.
     *
     * @param context    the context
     * @param title      the title
     * @param extrasData the extras data
     *
     * @return the intent
     */
    public static Intent CreateIntent(final Context context, final String title, final Bundle
            extrasData) {
        Intent intent = new Intent(context, BarcodeScanAssetTypeChooserActivity.class);
        intent.putExtra("com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseListActivity.title", title);
        // Extras are added after the title, so a title key inside extrasData replaces the title.
        intent.putExtras(extrasData);
        return intent;
    }

    /**
     * Create appropriate intent.
     *
     * @param context the context
     *
     * @return the intent
     */
    public static Intent CreateAppropriate(final Context context) {
        return Create(context);
    }

    /**
     * Already showing boolean.
     *
     * @param context the context
     *
     * @return the boolean
     */
    public static boolean AlreadyShowing(Context context) {
        // True only when the context is this activity itself, which lets callers avoid stacking a
        // second chooser.
        return (context instanceof BarcodeScanAssetTypeChooserActivity);
    }

    /**
     * Create intent.
     *
     * @param context the context
     *
     * @return the intent
     */
    public static Intent Create(final Context context) {
        Intent intent = new Intent(context, BarcodeScanAssetTypeChooserActivity.class);
        return intent;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, after onCreate, so it replaces the title taken from the intent.
        setTitle(R.string.create_asset);
    }

    /**
     * Gets the asset types with barcode support.
     *
     * @param listener the listener
     *
     * @return the spice task
     */
    public SpiceTask<AssetType_Paged> getAssetTypesWithBarcodeSupport(final INetListener<AssetType_Paged> listener) {
        return K1000.getSession().getAssetTypesWithBarcodeSupport(listener);
    }
}
