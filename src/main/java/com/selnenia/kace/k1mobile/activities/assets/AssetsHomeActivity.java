package com.selnenia.kace.k1mobile.activities.assets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.barcode.ScanBarcodeActivity;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseActivity;
import com.selnenia.kace.k1mobile.domain.AssetSummary;
import com.selnenia.kace.k1mobile.domain.AssetSummary_Paged;
import com.selnenia.kace.k1mobile.domain.PermissionsPolicy;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.ui.item.ImageItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

/**
 * Assets home screen.  It presents the user with :
 - All assets
 - Archived assets
 - Add assets
 - Barcode scanner
 - The total count of assets and total count of archived assets.
 */
public class AssetsHomeActivity extends AbstractK1MBaseActivity {
	private static final String BASE = "com.selnenia.kace.k1mobile.activities.assets.AssetsHomeActivity.";
	@BindView(R.id.all_assets_button) ValueItemView mAllAssetsButton;
	@BindView(R.id.archived_assets_button) ValueItemView mArchivedAssetsButton;
	@BindView(R.id.add_new_asset_button) ImageItemView mAddNewAssetButton;
	@BindView(R.id.scan_barcode_button) ImageItemView mScanBarcodeButton;

	/** Tracks an in-progress, network SPICE request by key. */
	protected static final String NETWORK_REQUEST_KEY = BASE + "NetworkRequestKey";
	protected String mNetworkRequestKey;
	protected String mNetworkArchiveRequestKey;

	/** Tracks the return-type of the network requests so we can check for pending request. */
	protected Class<AssetSummary_Paged> mNetworkResultType;
	protected OnNetUIListener<AssetSummary_Paged> mSummaryNetListener;
	protected OnNetUIListener<AssetSummary_Paged> mArchivedSummaryNetListener;

	/**
	 * Build the screen and its listeners.
	 * @param savedInstanceState - If applicable this is the bundle that should be used
	 * 			to restore prior state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithDrawer(R.layout.activity_assets_home);

		ButterKnife.bind(this);

		setupListeners();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Only Write permission allows creating an asset; read access or none hides the menu item.
		if (getPermission(AssetSummary.permissionId()) != PermissionsPolicy.Permissions.Write) {
			setMenuItemVisibility(R.id.menu_asset_create, false);
		} else {
			setMenuItemVisibility(R.id.menu_asset_create, true);
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mNetworkRequestKey != null) {
			// Only the total request key is saved; the archived request key is not, so an archived
			// count in flight is not reattached after recreation.
			outState.putCharSequence(NETWORK_REQUEST_KEY, mNetworkRequestKey);
		}
	}

	@Override
	protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		mNetworkRequestKey = savedInstanceState.getString(NETWORK_REQUEST_KEY);

		if (mNetworkRequestKey != null) {
			if (mSummaryNetListener != null) {
				// mNetworkResultType is never assigned in this class, so the lookup runs with a
				// null result type.
				getSpiceManager().addListenerIfPending(mNetworkResultType, mNetworkRequestKey, mSummaryNetListener);
			}
		}
	}

	private void setupListeners() {

		mSummaryNetListener = new OnNetUIListener<AssetSummary_Paged>(this, OnNetListener.Timeout.DETECT) {
			@Override
			protected void onNetUISuccess(AssetSummary_Paged page) {
				int nameId = (page.totalCount == 1 ? R.string.item : R.string.items);
				setSubtitleVisibility(View.VISIBLE);
				setSubtitle(page.totalCount + " " + getString(nameId));
				mAllAssetsButton.setValue(Integer.toString(page.totalCount));

				// The archived count is fetched only after the total count succeeds, so a failed
				// total also leaves the archived count unfetched.
				RefreshArchivedAssetsList();
			}

			@Override
			protected void onNetUIFailure(Throwable error) {
				AssetsHomeActivity.this.error(R.string.error, R.string.error_loading_items, android.R.string.ok, error, true);
			}
		};

		mArchivedSummaryNetListener = new OnNetUIListener<AssetSummary_Paged>(this, OnNetListener.Timeout.DETECT) {
			//Callback for network results.
			@Override
			protected void onNetUISuccess(AssetSummary_Paged page) {
				mArchivedAssetsButton.setValue(Integer.toString(page.totalCount));
			}

			@Override
			protected void onNetUIFailure(Throwable error) {
				AssetsHomeActivity.this.error(R.string.error, R.string.error_loading_items, android.R.string.ok, error, true);
			}
		};
	}

	/**
	 * Create the activity appropriate intent for the screen that should be shown
	 * @param context - Context of the operation
	 * @return - Intent to kickoff the appropriate screen
	 */
	public static Intent CreateAppropriate(Context context) {
		return Create(context);
	}

	public static boolean AlreadyShowing(Context context) {
		return context instanceof AssetsHomeActivity;
	}

	public static Intent Create(Context context) {
		return new Intent(context, AssetsHomeActivity.class);
	}

	public void onStart() {
		super.onStart();

		setTitle(R.string.assets_home_title);

		// Without a session there is nothing to query; the counts and button visibility are left
		// unchanged.
		if (K1000.getSession() == null) return;

		RefreshTicketList();

		// archived assets need REST API version 8 or later
		mArchivedAssetsButton.setVisibility(K1000.getSessionInfo().restApiVersion < 8 ? View.GONE : View.VISIBLE);

		if (getPermission(AssetSummary.permissionId()) != PermissionsPolicy.Permissions.Write) {
			mAddNewAssetButton.setVisibility(View.GONE);
		} else {
			mAddNewAssetButton.setVisibility(View.VISIBLE);
		}
	}

	/** Refreshes the total count of assets. */
	public void RefreshTicketList() {
		int pageNumber = 0;
		int total = 0;
		// Despite the name this counts assets, not tickets; page 0 and total 0 ask only for the
		// summary count.
		SpiceTask<AssetSummary_Paged> task = K1000.getSession().getAssetSummaries(pageNumber, total, "filtering", null, null, null, null, false, null);

		mNetworkRequestKey = task.getSpiceKey();
		// A cache duration of -1 means the count is always fetched fresh.
		getSpiceManager().execute(task, mNetworkRequestKey, -1L, mSummaryNetListener);
	}

	/** Refreshes the total count of archived assets */
	public void RefreshArchivedAssetsList() {
		// archived assets need REST API version 8 or later
		if (K1000.getSessionInfo().restApiVersion < 8) return;

		int pageNumber = 0;
		int total = 0;
		SpiceTask<AssetSummary_Paged> task = K1000.getSession().getArchivedAssetSummaries(pageNumber, total, "filtering", null, null, null, null);

		mNetworkArchiveRequestKey = task.getSpiceKey();
		getSpiceManager().execute(task, mNetworkArchiveRequestKey, -1L, mArchivedSummaryNetListener);
	}

	/**
	 * Launch the all Assets screen
	 * @param v - All assets button
	 */
	@OnClick(R.id.all_assets_button) public void onClickAllAssets(View v) {
		AllAssetsActivity.startActivity(this, false);
	}

	/**
	 * Launch the archived Assets screen
	 * @param v - Archived assets button
	 */
	@OnClick(R.id.archived_assets_button) public void onClickArchivedAssets(View v) {
		AllAssetsActivity.startActivity(this, true);
	}

	/**
	 * Launch the barcode scanner
	 * @param v - Scan barcode button
	 */
	@OnClick(R.id.scan_barcode_button) public void onClickScanBarcode(View v) {
		startActivity(new Intent(AssetsHomeActivity.this, ScanBarcodeActivity.class));
	}

	/**
	 * Start a new Asset
	 * @param v - Add new asset button
	 */
	@OnClick(R.id.add_new_asset_button) public void onClickAddNewAsset(View v) {
		AssetActivity.startActivityCreateNew(this);
	}
}
