/*
 * Shows a certificate's text in a dialog with an Accept button and, optionally, a Cancel button,
 * and reports the user's choice exactly once. newInstance packs the trust set, the certificate
 * text and the allow-cancel flag into the fragment's arguments. onCreateDialog reads them back and
 * wires the buttons. sendResult delivers the choice either to a target fragment through
 * onActivityResult or to a hosting activity that implements SSLErrorFragment.Callback.
 */
package com.selnenia.kace.common.network.ssl;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selnenia.kace.k1mobile.R;

import java.util.EnumSet;
import java.util.Set;

/**
 * Dialog Fragment for displaying the information found in a certificate.
 */
public class SSLCertificateFragment extends DialogFragment
{
	// Certificate was accepted.
	public static final int SSL_DIALOG_POSITIVE_BUTTON_CLICKED = 0;

	// Allows the implementer to cancel the connection
	public static final int SSL_DIALOG_NEGATIVE_BUTTON_CLICKED = 1;

	/**
	 * Filled from the arguments bundle in onCreateDialog, so the values survive the fragment being
	 * recreated.
	 */
	private String mCertificate;
	private Set<SSLCertificate.Trust> mTrust = EnumSet.noneOf(SSLCertificate.Trust.class);

	/**
	 * Set by the first sendResult so that later button clicks cannot report a second result.
	 */
	private boolean mResultSent = false;
	private boolean mAllowCancel = true;

	/**
	 * Create a new instance of SSLCertificateFragment, providing "trust",
	 * "certificate" and "allow cancel" as an argument.
	 */
	public static final SSLCertificateFragment newInstance(Set<SSLCertificate.Trust> trust, String certificate, boolean allowCancel)
	{
		SSLCertificateFragment f = new SSLCertificateFragment();
		f.setArguments(f.createArguments(trust, certificate, allowCancel));

		return f;
	}

	/**
	 * Create Arguments, providing "trust", "certificate" and "allow cancel" as an argument.
	 */
	public Bundle createArguments(Set<SSLCertificate.Trust> trust, String certificate, boolean allowCancel)
	{
		Bundle args = new Bundle();

		// The cast requires callers to pass an EnumSet, which is Serializable. These three keys
		// are read back in onCreateDialog and copied into the target fragment's result Intent.
		args.putSerializable("com.selnenia.kace.common.network.ssl.SSLErrorFragment.trust", (EnumSet<SSLCertificate.Trust>) trust);
		args.putString("com.selnenia.kace.common.network.ssl.SSLErrorFragment.cert", certificate);
		args.putBoolean("com.selnenia.kace.common.network.ssl.SSLErrorFragment.allow_cancel", allowCancel);

		return args;
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
		mCertificate = getArguments().getString("com.selnenia.kace.common.network.ssl.SSLErrorFragment.cert");
		mTrust = (Set<SSLCertificate.Trust>) getArguments().getSerializable("com.selnenia.kace.common.network.ssl.SSLErrorFragment.trust");
		// A missing flag defaults to allowing cancel.
		mAllowCancel = getArguments().getBoolean("com.selnenia.kace.common.network.ssl.SSLErrorFragment.allow_cancel", true);

		dialog.setContentView(R.layout.dialog_view_certificate);

		// Both the fragment and its dialog are set, so the back key cannot dismiss the dialog when
		// cancel is disallowed.
		setCancelable(mAllowCancel);
		dialog.setCancelable(mAllowCancel);
		dialog.setCanceledOnTouchOutside(false);

		TextView message = (TextView)dialog.findViewById(R.id.certMismatchMessage);
		message.setText(getString(R.string.login_view_cert_title));

		TextView certView = (TextView)dialog.findViewById(R.id.certAsText);
		certView.setText(mCertificate);

		certView.setTypeface(Typeface.MONOSPACE);
		// Lets long certificate text scroll inside the TextView.
		certView.setMovementMethod(new ScrollingMovementMethod());

		final Button okButton = (Button)dialog.findViewById(R.id.btnAccept);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				sendResult(SSL_DIALOG_POSITIVE_BUTTON_CLICKED);
			}
		});

		final Button cancelButton = (Button)dialog.findViewById(R.id.btnCancel);
		if (mAllowCancel) {
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					sendResult(SSL_DIALOG_NEGATIVE_BUTTON_CLICKED);
				}
			});
		} else {
			// With cancel disallowed, the button is removed from the layout and the only way out
			// is Accept.
			cancelButton.setVisibility(View.GONE);
		}

		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


		return dialog;
    }

	/**
	 * Send the results to either the Target fragment if there was one, otherwise to the Activity.
	 * @param buttonId Which action the user took.
	 */
	protected void sendResult(int buttonId)
	{
		// Dismissing through the fragment as well as the dialog keeps the fragment manager in step
		// with the closed dialog.
		if (!mResultSent)
		{
			mResultSent = true;
			dismiss();

			if( getTargetFragment() != null )
			{
				Intent data = new Intent();
				// Passing the original arguments lets the target read the trust set and
				// certificate text under the same keys.
				data.putExtras(getArguments());

				// Only the positive button maps to RESULT_OK; any other id becomes
				// RESULT_CANCELED.
				int resultCode = buttonId == SSL_DIALOG_POSITIVE_BUTTON_CLICKED ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
				getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, data);
			}
			else if (getActivity() instanceof SSLErrorFragment.Callback)
			{
				SSLErrorFragment.Callback activity = (SSLErrorFragment.Callback)getActivity();

				// Ids other than the two button constants produce no callback to the activity.
				if( buttonId == SSL_DIALOG_POSITIVE_BUTTON_CLICKED )
					activity.OnSSLCertificateAccept(mTrust);

				else if( buttonId == SSL_DIALOG_NEGATIVE_BUTTON_CLICKED )
					activity.OnSSLCertificateReject();
			}
		}
	}
}
