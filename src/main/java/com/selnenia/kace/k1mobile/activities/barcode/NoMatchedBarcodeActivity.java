/*
 * Shows the details of a scanned barcode that matched no asset. For users with Write permission on
 * barcodes it offers two ways to attach the barcode: create a new asset or add it to an existing
 * one. Either button starts a chooser for a result, and on RESULT_OK onActivityResult opens a
 * choice dialog of the asset type's barcode tags, with the asset details carried in its extras.
 * choiceDialogItemSelected names the scan after the chosen tag and checks the asset's existing
 * barcodes for that name. It then either starts AssetActivity to add the barcode and finishes, or
 * first asks through an alert dialog whose positive button does the same. scannedBarcode is the
 * state shared along this path.
 */
package com.selnenia.kace.k1mobile.activities.barcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selnenia.kace.common.ui.AlertDialogFragment;
import com.selnenia.kace.common.ui.ChoiceDialogFragment;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.assets.AssetActivity;
import com.selnenia.kace.k1mobile.activities.assets.AssetChooseAssetActivity;
import com.selnenia.kace.k1mobile.activities.assets.BarcodeScanAssetTypeChooserActivity;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseActivity;
import com.selnenia.kace.k1mobile.activities.login.LoginActivity;
import com.selnenia.kace.k1mobile.domain.AssetSummary;
import com.selnenia.kace.k1mobile.domain.AssetType;
import com.selnenia.kace.k1mobile.domain.BarcodeScan;
import com.selnenia.kace.k1mobile.domain.PermissionsPolicy;
import com.selnenia.kace.k1mobile.ui.item.ImageItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;
import com.google.zxing.integration.android.IntentIntegrator;

public class NoMatchedBarcodeActivity extends AbstractK1MBaseActivity
		implements ChoiceDialogFragment.Callback, AlertDialogFragment.Callback
{
	/**
	 * Codes 1 and 2 identify the chooser activities in onActivityResult, while 3 and 4 tag alert
	 * dialogs through REQUEST_CODE_KEY.
	 */
	private final static int REQUEST_ASSIGN_ASSET = 1;
	private final static int REQUEST_CREATE_ASSET = 2;
	private static final int LOGIN_SUPPORT        = 3;
	private final static int REQUEST_CONFIRM_REPLACE_BARCODE = 4;
	
	@BindView(R.id.contents)
	ValueItemView contents;

	@BindView(R.id.type)
	ValueItemView type;

	@BindView(R.id.orientation)
	ValueItemView orientation;

	@BindView(R.id.time)
	ValueItemView    time;
	@BindView(R.id.location)
	ValueItemView    location;
	@BindView(R.id.latitude)
	ValueItemView    latitude;
	@BindView(R.id.longitude)
	ValueItemView    longitude;

	private              IntentIntegrator integrator;
	public static final  String           ALERT_DIALOG = "AlertDialog";
	/**
	 * Set by setBarcode. The chosen tag later becomes its name, and this is the object added to
	 * the asset.
	 */
	BarcodeScan scannedBarcode = null;

	public static Intent CreateAppropriate(Context context)
	{
		if (VersionDependent.deviceIsTablet(context))
		{
			return Create(context);
		} else
		{
			return Create(context);
		}
	}

	public static boolean AlreadyShowing(Context context)
	{
		if (VersionDependent.deviceIsTablet(context))
		{
			return (context instanceof NoMatchedBarcodeActivity);
		} else
		{
			return (context instanceof NoMatchedBarcodeActivity);
		}
	}

	public static Intent Create(Context context)
	{
		return new Intent(context, NoMatchedBarcodeActivity.class);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set and bound before setBarcode runs, because setBarcode writes into
		// the bound views.
		setContentView(R.layout.activity_scan_no_match);
		ButterKnife.bind(this);
		setTitle("No Match Found");
		setSubtitleVisibility(View.GONE);
		setBarcode((BarcodeScan) this.getIntent().getSerializableExtra("Barcode"));


		PermissionsPolicy.Permissions permissions = this.getPermission(BarcodeScan.permissionId());
		// Any value other than Write, null included, hides both buttons and leaves the screen
		// read-only.
		if (permissions != PermissionsPolicy.Permissions.Write)
		{
			mCreateNewAssetButton.setVisibility(View.GONE);
			mAddBarcodeToAssetButton.setVisibility(View.GONE);
		} else
		{
			mCreateNewAssetButton.setVisibility(View.VISIBLE);
			mAddBarcodeToAssetButton.setVisibility(View.VISIBLE);
		}
	}

	public void setBarcode(BarcodeScan scan)
	{

		scannedBarcode = scan;
		contents.setValue(scan.data);
		type.setValue(scan.format);
		time.setValue(scan.lastScannedDate);
		orientation.setValue(scan.orientation);

		// The latitude and longitude rows are always hidden here, so only the combined location
		// row can show.
		latitude.setVisibility(View.GONE);
		longitude.setVisibility(View.GONE);

		// Prefers the last scanned location and falls back to the first. For example, an empty
		// last location with a first location of "x" shows "x", and the row is hidden when both
		// are null or empty.
		if (scan.lastScannedGeolocation != null && !scan.lastScannedGeolocation.isEmpty())
		{
			location.setValue(scan.lastScannedGeolocation);
			location.setVisibility(View.VISIBLE);
		} else if (scan.firstScannedGeolocation != null && !scan.firstScannedGeolocation.isEmpty())
		{
			location.setValue(scan.firstScannedGeolocation);
			location.setVisibility(View.VISIBLE);
		} else
		{
			location.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		//Need to check if we're in the wake of a successful login...
		if (!LoginActivity.isFromLoginActivity(this.getIntent()))
		{
			// The base menu is built and its help item hidden only outside the post-login flow.
			// Otherwise the menu stays empty, though returning true still lets it display.
			super.onCreateOptionsMenu(menu);
			menu.findItem(R.id.menu_help).setVisible(false);
		}
		return true;
	}

	@BindView(R.id.create_new_asset)
	ImageItemView mCreateNewAssetButton;

	@OnClick(R.id.create_new_asset)
	public void onClickCreateNewAsset(View v)
	{
		Bundle extras = new Bundle();
		// The scanned barcode travels in the extras so that the type chooser receives it.
		extras.putSerializable("Barcode", this.scannedBarcode);
		Intent i = BarcodeScanAssetTypeChooserActivity.CreateIntent(
				NoMatchedBarcodeActivity.this,
				getString(R.string.barcode_select_asset),
				extras);
		startActivityForResult(i, REQUEST_CREATE_ASSET);
	}

	@BindView(R.id.add_barcode_to_asset)
	ImageItemView mAddBarcodeToAssetButton;

	@OnClick(R.id.add_barcode_to_asset)
	public void onClickAddBarcodeToAsset(View v)
	{
		Bundle extras = new Bundle();
		extras.putString("PickMode", "BarcodeSupport");
		extras.putSerializable("Barcode", this.scannedBarcode);
		Intent i = AssetChooseAssetActivity.CreateIntent(
				NoMatchedBarcodeActivity.this,
				getString(R.string.barcode_select_asset),
				extras);
		startActivityForResult(i, REQUEST_ASSIGN_ASSET);
	}

	/**
	 * REQUEST_CODE_KEY marks dialogs started here, so the alert callbacks can tell them apart from
	 * dialogs the base class raises.
	 */
	private static final String REQUEST_CODE_KEY     = "com.selnenia.kace.k1mobile.activities.barcode.NoMatchedBarcodeActivity.RequestCode";
	private static final String BASE                 = "com.selnenia.kace.k1mobile.activities.barcode.NoMatchedBarcodeActivity.";
	private static final String DIALOG_CHOICE        = BASE + "DialogChoice";

	@Override
	public void choiceDialogItemSelected(Long id, Bundle args)
	{
		AssetType type = (AssetType) args.getSerializable("AssetType");
		long assetId = args.getLong("AssetId");
		String assetName = args.getString("AssetName");
		AssetSummary asset = (AssetSummary) args.getSerializable("selectedAsset");
		
		// Got the value...
		String value = type.BarcodeTags.get(id.intValue());
		scannedBarcode.name = value;
		//First, we want to check if the asset selected already has this barcoe on it. If so we should
		//make sure the user is okay with that. If they back out, we'll skip the add to asset portion
		boolean bConflict = false;
		// A new asset arrives without "selectedAsset", so asset is null and no conflict check
		// runs.
		if(asset != null && asset.barcodes != null)
		{
			for(int i = 0; i < asset.barcodes.size(); i++)
			{
				// A conflict means the asset already has a barcode with the chosen tag name. In
				// that case the user must confirm in an alert before the add goes ahead.
				if(scannedBarcode.name.equals(asset.barcodes.get(i).name))
				{
					bConflict = true;
					break;
				}
			}
		}
		if(!bConflict)
		{
			// For a new asset, assetId is -1 and assetName is the "(required)" placeholder set in
			// onActivityResult.
			AssetActivity.startActivityAddBarcodeToAsset(this, assetId, type.id, assetName, scannedBarcode);
			finish();
		} else
		{
			Bundle alertArgs = new Bundle();
			alertArgs.putInt(NoMatchedBarcodeActivity.REQUEST_CODE_KEY, REQUEST_CONFIRM_REPLACE_BARCODE);
			// The original args are copied in so that the positive-button handler can rebuild the
			// same add call.
			alertArgs.putAll(args);
			AlertDialogFragment.newInstance(
					R.string.confirmation_dialog_title,
					R.string.barcode_replace_confirmation, 
					R.string.confirmation_dialog_yes,
					R.string.confirmation_dialog_no,
					android.R.drawable.ic_dialog_alert,
					alertArgs).show(getFragmentManager(), ALERT_DIALOG);
		}
	}

	@Override
	public void choiceDialogDismissed(Bundle args)
	{
		args.getInt(REQUEST_CODE_KEY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results other than RESULT_OK return before reaching super, so the base class only sees
		// RESULT_OK results here.
		if (resultCode != Activity.RESULT_OK)
		{
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case REQUEST_CREATE_ASSET:
			{
				AssetType type = BarcodeScanAssetTypeChooserActivity.GetAssetType(data);
				// A new asset has no name yet
				Bundle extras = new Bundle();
				// These values describe an asset that does not exist yet: the name "(required)",
				// AssetId -1, and no "selectedAsset".
				extras.putString("FieldEditType", "Choice");
				extras.putString("AssetName", "(required)");
				extras.putSerializable("AssetType", type);
				extras.putLong("AssetId", -1);
				
				// What is the tag?
				ChoiceDialogFragment.newInstance(
						getString(R.string.assign_tag),
						type.BarcodeTags.toArray(new String[type.BarcodeTags.size()]),
						0L,
						extras
				        ).show(getFragmentManager(), DIALOG_CHOICE);

				break;
			}
			case REQUEST_ASSIGN_ASSET:
			{	
				// The picked asset summary is passed along so that choiceDialogItemSelected can
				// check its existing barcodes.
				AssetSummary asset =    AssetChooseAssetActivity.GetAsset(data);
				long assetId =          AssetChooseAssetActivity.GetAssetId(data);
				AssetType assetType =   AssetChooseAssetActivity.GetAssetType(data);

				Bundle extras = new Bundle();
				extras.putString("FieldEditType", "Choice");
				extras.putString("AssetName", AssetChooseAssetActivity.GetAssetName(data));
				extras.putSerializable("AssetType", assetType);
				extras.putLong("AssetId", assetId);
				extras.putSerializable("selectedAsset", asset);

				// What is the tag?
				ChoiceDialogFragment.newInstance(
						getString(R.string.assign_tag),
						assetType.BarcodeTags.toArray(new String[assetType.BarcodeTags.size()]),
						0L,
						extras
				        ).show(getFragmentManager(), DIALOG_CHOICE);

				break;
			}
		}
	}

	@Override
	public void alertDialogPositiveButtonClicked(Bundle args)
	{
		// Only dialogs carrying REQUEST_CODE_KEY are handled here, and all others go to the base
		// class.
		if (args.containsKey(REQUEST_CODE_KEY))
		{
			switch (args.getInt(REQUEST_CODE_KEY))
			{
			case LOGIN_SUPPORT:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.dialog_login_support_url))));
				break;
			case REQUEST_CONFIRM_REPLACE_BARCODE:
				AssetType assetType = (AssetType)args.getSerializable("AssetType");
				long assetId = args.getLong("AssetId");
				String assetName = args.getString("AssetName");
				AssetSummary asset = (AssetSummary) args.getSerializable("selectedAsset");
				// The asset details come from the args copied into the alert, while the barcode is
				// the scannedBarcode field, whose name was already set to the chosen tag.
				AssetActivity.startActivityAddBarcodeToAsset(this, assetId, assetType.id, assetName, scannedBarcode);
				finish();
				break;
			}
		} else
		{
			super.alertDialogPositiveButtonClicked(args);
		}
	}

	@Override
	public void alertDialogNegativeButtonClicked(Bundle args)
	{
		// For a keyed dialog the negative or neutral button does nothing, which skips the add and
		// leaves this screen open.
		if (!args.containsKey(REQUEST_CODE_KEY))
		{
			super.alertDialogNegativeButtonClicked(args);
		}
	}

	@Override
	public void alertDialogNeutralButtonClicked(Bundle args)
	{
		if (!args.containsKey(REQUEST_CODE_KEY))
		{
			super.alertDialogNeutralButtonClicked(args);
		}
	}
}
