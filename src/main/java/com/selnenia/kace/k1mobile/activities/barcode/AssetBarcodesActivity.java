/*
 * Lists the barcodes of one asset and lets the user open each one in BarcodeActivity. The list
 * lives in the "BarcodeList" serializable extra of this activity's own intent, which serves as the
 * shared store. Fetch requests read it, results from BarcodeActivity replace or remove entries and
 * write it back, and the back press returns it to the caller with RESULT_OK. A fetch request
 * builds a page from the list and pushes it through mSummaryNetListener, which passes success or
 * failure on to the list's result listener.
 */
package com.selnenia.kace.k1mobile.activities.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selnenia.kace.common.event.listeners.OnEntitySelectedListener;
import com.selnenia.kace.common.event.listeners.OnItemFetchRequestListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseListActivity;
import com.selnenia.kace.k1mobile.domain.BarcodeScan;
import com.selnenia.kace.k1mobile.domain.BarcodeScan_Paged;
import com.selnenia.kace.k1mobile.fragments.barcodes.AssetBarcodeListFragment;

import java.util.ArrayList;

public class AssetBarcodesActivity extends AbstractK1MBaseListActivity<BarcodeScan, BarcodeScan_Paged>
{
	/**
	 * Set when a returned result changed the stored list, so that onStart calls refresh and the
	 * list is rebuilt from the updated extra.
	 */
	public boolean bNeedsRefresh=false;

	private Long            assetID;
	private final static int REQUEST_BARCODE_DETAILS = 1;

	public AssetBarcodesActivity()
	{
		super(BarcodeScan_Paged.class);
	}

	@Override
	protected AssetBarcodeListFragment createListFragment()
	{
		return new AssetBarcodeListFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		assetID = this.getIntent().getLongExtra("AssetID", 0L);
		disableSearch(null);
		// The fetch request calls this listener directly, so it must be assigned before any fetch
		// runs. On failure it shows an error dialog and still hands the failure on to the result
		// listener.
		mSummaryNetListener = new OnNetUIListener<BarcodeScan_Paged>(this, OnNetListener.Timeout.DETECT)
		{
			@Override
			public void onNetUISuccess(BarcodeScan_Paged paged_data)
			{
				mOnItemFetchRequestListener.getOnResultListener().onNetSuccess(paged_data);
			}

			@Override
			public void onNetUIFailure(Throwable e)
			{
				AssetBarcodesActivity.this.error(R.string.error, R.string.error_loading_items, android.R.string.ok, e, true);
				mOnItemFetchRequestListener.getOnResultListener().onNetFailure(e);
			}
		};
		mOnItemFetchRequestListener = new OnItemFetchRequestListener<BarcodeScan>()
		{
			@Override
			public void onItemFetchRequested(int offset, int limit)
			{
				BarcodeScan_Paged barcodes = BarcodeScan_Paged.fromArrayList(
						(ArrayList<BarcodeScan>) getIntent().getSerializableExtra("BarcodeList"));
				mSummaryNetListener.onNetSuccess(barcodes);
			}
		};
		setOnItemFetchRequestListener(mOnItemFetchRequestListener);
		setOnEntitySelectedListener(new OnEntitySelectedListener<BarcodeScan>()
		{
			@Override
			public void onEntitySelected(BarcodeScan barcodeScan, View view)
			{
				Intent i = new Intent(AssetBarcodesActivity.this, BarcodeActivity.class);
				i.putExtra("Barcode", barcodeScan);
				startActivityForResult(i, REQUEST_BARCODE_DETAILS);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case REQUEST_BARCODE_DETAILS:
			// 1 equals Activity.RESULT_FIRST_USER, which BarcodeActivity's back press returns
			// along with its barcode.
			if (resultCode == 1)
			{
				BarcodeScan updated = (BarcodeScan) data.getSerializableExtra("Barcode");
				//If we're returning here, we know this isn't for an orphan barcode
				//so we need to look for the barcode in the asset.
				ArrayList<BarcodeScan> barcodes = (ArrayList<BarcodeScan>) this.getIntent()
						.getSerializableExtra("BarcodeList");
				// Matches by name, so the first stored entry with the same name is replaced. If no
				// name matches, neither the list nor the refresh flag changes.
				for (int i = 0; i < barcodes.size(); i++)
				{
					if (barcodes.get(i).name.equals(updated.name))
					{
						barcodes.set(i, updated);
						// Stores the list back in the intent so that later fetches and the back
						// press see the change.
						this.getIntent().putExtra("BarcodeList", barcodes);
						bNeedsRefresh = true;
						break;
					}
				}
			} else if (resultCode == 2)
			{
				BarcodeScan deleteed = (BarcodeScan) data.getSerializableExtra("Barcode");
				//If we're returning here, we know this isn't for an orphan barcode
				//so we need to look for the barcode in the asset.
				ArrayList<BarcodeScan> barcodes = (ArrayList<BarcodeScan>) this.getIntent()
						.getSerializableExtra("BarcodeList");
				// List.remove drops only the first element that BarcodeScan.equals finds equal to
				// the returned barcode. If none is equal, nothing is removed, but the refresh flag
				// is still set.
				barcodes.remove(deleteed);
				this.getIntent().putExtra("BarcodeList", barcodes);
				// Removing the last barcode closes this screen at once and returns the now empty
				// list.
				if (barcodes.size() == 0)
				{
					onBackPressed();
				}
				bNeedsRefresh = true;
			}
			break;
		}
	}

	@Override
	public void onBackPressed()
	{
		Intent i = new Intent();
		// Gives the caller the current list, including any edits and deletions made on this
		// screen.
		i.putExtra("BarcodeList", (ArrayList<BarcodeScan>) this.getIntent().getSerializableExtra("BarcodeList"));
		setResult(Activity.RESULT_OK, i);
		finish();
		overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_left);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		setSubtitleVisibility(View.VISIBLE);
		setTitle(R.string.barcodes);
		setSubtitle("");
		if (bNeedsRefresh)
		{
			refresh();
		}
	}

}
