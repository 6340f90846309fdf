/*
 * Shows one barcode scan in a BarcodeScanFragment without any network load. The barcode comes from
 * the saved state if present, otherwise from the "Barcode" intent extra, and loadEntity hands that
 * same object straight to its listener. onFirstStart passes it to the fragment. A back press
 * returns it to the caller under "Barcode" with Activity.RESULT_FIRST_USER, and choice dialog
 * selections are forwarded to the fragment.
 */
package com.selnenia.kace.k1mobile.activities.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.ui.AbstractEntityFragment;
import com.selnenia.kace.common.ui.ChoiceDialogFragment;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractEntityActivity;
import com.selnenia.kace.k1mobile.domain.BarcodeScan;
import com.selnenia.kace.k1mobile.fragments.barcodes.BarcodeScanFragment;

public class BarcodeActivity extends AbstractEntityActivity<BarcodeScan, BarcodeScanFragment.EventListener>
		implements BarcodeScanFragment.EventListener, ChoiceDialogFragment.Callback
{

	private BarcodeScan              barcode;
	protected BarcodeScanFragment mDetailFragment;

	@Override
	public void choiceDialogItemSelected(Long id, Bundle args)
	{
		((BarcodeScanFragment) getEntityFragment()).choiceDialogItemSelected(id, args);
	}

	@Override
	public void choiceDialogDismissed(Bundle args)
	{
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState)
	{
		// Saving the barcode lets onCreate restore it from the saved state instead of rereading
		// the intent extra when the activity is recreated.
		outState.putSerializable("Barcode", barcode);
		super.onSaveInstanceState(outState);
	}

	@Override
	public Long getEntityId()
	{
		// Relies on onCreate having already set barcode.
		return barcode.id;
	}

	@Override
	protected AbstractEntityFragment<BarcodeScan, BarcodeScanFragment.EventListener> createFragment()
	{
		return new BarcodeScanFragment();
	}

	@Override
	public void onFirstStart()
	{
		super.onFirstStart();
		mDetailFragment = (BarcodeScanFragment) getEntityFragment();
		mDetailFragment.setBarcode(barcode);
	}

	@Override
	public void refreshEntity()
	{
		// Nothing to refresh
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.containsKey("Barcode"))
		{
			barcode = (BarcodeScan) savedInstanceState.getSerializable("Barcode");
		} else
		{ // This is first create
			barcode = (BarcodeScan) this.getIntent().getSerializableExtra("Barcode");
		}
	}

	@Override
	public void onBackPressed()
	{
		Intent i = new Intent();
		i.putExtra("Barcode", barcode);
		i.putExtra("Result", "Back");
		// AssetBarcodesActivity treats this result code as an update, so leaving this screen
		// always sends the barcode back to be matched by name.
		setResult(Activity.RESULT_FIRST_USER, i);
		finish();
		overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_left);
	}

	@Override
	protected boolean handleError(Throwable e)
	{
		error(R.string.error, R.string.error_loading_mi, android.R.string.ok, e, false);
		return false;
	}

	@Override
	public void handleLoadingError(Throwable e)
	{
		handleError(e);
	}

	@Override
	protected void loadEntity(Long id, INetListener<BarcodeScan> listener)
	{
		// Answers at once with the barcode held in memory, and the id is not used.
		listener.onNetSuccess(barcode);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mDetailFragment = null;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
}
