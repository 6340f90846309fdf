package com.selnenia.kace.k1mobile.activities.assets;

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
import com.selnenia.kace.k1mobile.activities.common.AbstractEntityActivity;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseListActivity;
import com.selnenia.kace.k1mobile.domain.AssetType;
import com.selnenia.kace.k1mobile.domain.AssetType_Paged;
import com.selnenia.kace.k1mobile.fragments.assets.AssetTypeListFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * Activity that displays a list of Asset Types when creating new Assets.
 */
public class AssetCreateAssetTypeChooserActivity extends AbstractK1MBaseListActivity<AssetType, AssetType_Paged> {
	private static final String BASE = "com.selnenia.kace.k1mobile.activities.assets.AssetCreateAssetTypeChooserActivity";

	/** Tracks an in-progress, network SPICE request by key. */
	protected static final String NETWORK_REQUEST_KEY = BASE + "NetworkRequestKey";
	/**
	 * Only written in this class; it is never saved or restored, so after recreation the request
	 * is not reattached.
	 */
	protected String mNetworkRequestKey;

	/** Return-type of the network requests. */
	protected Class<AssetType_Paged> mNetworkResultType;

	public AssetCreateAssetTypeChooserActivity() {
		super(AssetType_Paged.class);
	}

	@Override
	protected AssetTypeListFragment createListFragment() {
		return new AssetTypeListFragment();
	}

	/**
	 * Create and setup the activity specified by the intent
	 * @param savedInstanceState - Information about any prior instance
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Uses the base list activity's title key directly; onStart later replaces this with the
		// create asset title.
		setTitle(getIntent().getStringExtra("com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseListActivity.title"));

		setupListeners();
	}

	private void setupListeners() {

		// Summary or loading netlistener
		mSummaryNetListener = new OnNetUIListener<AssetType_Paged>(this, OnNetListener.Timeout.DETECT) {

			// Callback for network results.
			@Override
			protected void onNetUISuccess(AssetType_Paged page) {
				// The count is unused here; the subtitle is a fixed prompt rather than a count.
				int total = page.totalCount;
				setSubtitleVisibility(View.VISIBLE);
				setSubtitle(R.string.assets_pick_a_type);

				// Pass through the request results to the normal fetch handler
				mOnItemFetchRequestListener.getOnResultListener().onNetSuccess(page);
			}

			@Override
			protected void onNetUIFailure(Throwable error) {
				// Shows an error dialog as well as passing the failure on, unlike the user
				// chooser, which only passes it on.
				AssetCreateAssetTypeChooserActivity.this.error(R.string.error, R.string.error_loading_items, android.R.string.ok, error, true);
				// Failure, pass though to the fetch request listener
				mOnItemFetchRequestListener.getOnResultListener().onNetFailure(error);
			}
		};

		// FetchRequest Listener
		mOnItemFetchRequestListener = new OnItemFetchRequestListener<AssetType>() {
			@Override
			public void onItemFetchRequested(int page, int total) {
				//Run the network request
				SpiceTask<AssetType_Paged> task = getAssetTypes(mSummaryNetListener);

				mNetworkRequestKey = task.getSpiceKey();
				getSpiceManager().execute(task, mNetworkRequestKey, 3000L, mSummaryNetListener);
			}
		};

		setOnItemFetchRequestListener(mOnItemFetchRequestListener);

		// Item Listener
		setOnEntitySelectedListener(new OnEntitySelectedListener<AssetType>() {
			@Override
			public void onEntitySelected(AssetType entity, View view) {
				Intent intent = new Intent(AssetCreateAssetTypeChooserActivity.this, AssetActivity.class);
				// An id of -1 with an empty name marks the asset screen as a new asset, whose type
				// comes from the NewAssetType extra.
				AbstractEntityActivity.encodeArguments(intent, -1L, "");
				intent.putExtra("NewAssetType", entity.id);
				startActivity(intent);
				// This chooser is closed so Back from the new asset goes past it.
				finish();
			}
		});
	}

	/**
	 * Create the activity appropriate intent for the screen that should be shown
	 * @param context - Context of the operation
	 * @return - Intent to kickstart the appropriate screen
	 */
	public static Intent CreateAppropriate(Context context) {
		return Create(context);
	}

	public static boolean AlreadyShowing(Context context) {
		return context instanceof AssetCreateAssetTypeChooserActivity;
	}

	public static Intent Create(Context context) {
		return new Intent(context, AssetCreateAssetTypeChooserActivity.class);
	}

	public void onStart() {
		super.onStart();

		setTitle(R.string.create_asset);
	}

	/**
	 * Make a real network call to fetch the asset types from the server
	 * @param listener - Network results callback
	 * @return - Spice request that has not yet been populated
	 */
	public SpiceTask<AssetType_Paged> getAssetTypes(INetListener<AssetType_Paged> listener) {
		return K1000.getSession().getAssetTypes(listener);
	}
}
