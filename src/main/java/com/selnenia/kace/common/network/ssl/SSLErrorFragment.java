/*
 * Builds and shows a dialog that explains why an SSL connection failed, then passes the user's
 * choice on. newInstance calls createArguments, which turns a RestClientException into a title, a
 * message, button labels, a certificate summary, trust flags and a cancel flag, all stored in the
 * argument Bundle. onCreateDialog reads these back into fields before the dialog appears.
 * sendResult then delivers the first button press only, either to a target fragment through
 * onActivityResult or to a hosting activity that implements Callback, and opens an
 * SSLCertificateFragment for the view-certificate button.
 */
package com.selnenia.kace.common.network.ssl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.selnenia.kace.common.network.rest.CertificateAcceptedThenExpiredException;
import com.selnenia.kace.common.network.rest.RestClientException;
import com.selnenia.kace.common.ui.AlertDialogFragment;
import com.selnenia.kace.k1mobile.R;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.EnumSet;
import java.util.Set;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

/** Alert dialog fragment that reports an SSL certificate error and lets the user accept, reject or view the certificate. */
public class SSLErrorFragment extends AlertDialogFragment
{
    // Unique Base Keys
    private static final String BASE = "com.selnenia.kace.common.network.ssl.SSLErrorFragment.";
    /**
     * Keys carry the full class-name prefix so they stay distinct from the base class's keys in
     * the same argument Bundle, and from any other extras the target receives.
     */
    public static final String CERT = BASE + "cert";
    public static final String TRUST = BASE + "trust";
    public static final String DETAILS = BASE + "details";
    public static final String ALLOW_CANCEL = BASE + "allow_cancel";

    /**
     * @param act The parent activity.
     * @return An instance of this dialog.
     */
    public static final SSLErrorFragment newInstance(final Activity act, RestClientException e)
    {
        SSLErrorFragment frag = new SSLErrorFragment();
        // The arguments must be set before the fragment is shown, because onCreateDialog reads
        // CERT, TRUST and ALLOW_CANCEL from them.
        frag.setArguments(frag.createArguments(act, e));
        return frag;
    }

    /**
     * Used only when no target fragment is set and the hosting activity implements it; sendResult
     * calls accept with the trust flags or calls reject.
     */
    public static interface Callback
    {
        public void OnSSLCertificateAccept(final Set<SSLCertificate.Trust> trust);
        public void OnSSLCertificateReject();
    }

    /**
     * These fields are filled from the arguments in onCreateDialog and later forwarded by
     * sendResult, so the defaults here only matter before the dialog is created.
     */
    private String mCertificate = null;
    private Set<SSLCertificate.Trust> mTrust = EnumSet.noneOf(SSLCertificate.Trust.class);
    private boolean mAllowCancel = true;
    /**
     * Set on the first call to sendResult so that a second press cannot dismiss the dialog again
     * or deliver a second result.
     */
    private boolean mResultSent = false;

    public Bundle createArguments(final Activity act, RestClientException e)
    {
        // The cause is dereferenced below for its message, so e must carry a non-null cause.
        Throwable t = e.getCause();
        final Set<SSLCertificate.Trust> trust = EnumSet.noneOf(SSLCertificate.Trust.class);
        final SSLCertificate cert = new SSLCertificate(e.getCertificate());

        boolean allowCancel = true;

        int titleResID;
        // Both branches add all three of BAD_NAME, BAD_CERTIFICATE and BAD_DATES, so the trust set
        // is the same either way and only the title resource differs.
        if (e.isNameError())
        {
            trust.add(SSLCertificate.Trust.BAD_NAME);
            trust.add(SSLCertificate.Trust.BAD_CERTIFICATE);
            trust.add(SSLCertificate.Trust.BAD_DATES);
            titleResID = R.string.login_accept_name_title;
        }
        else
        {
            trust.add(SSLCertificate.Trust.BAD_NAME);
            trust.add(SSLCertificate.Trust.BAD_CERTIFICATE);
            trust.add(SSLCertificate.Trust.BAD_DATES);
            titleResID = R.string.login_accept_cert_title;
        }

        String msg = t.getMessage();
        if ((msg == null) || (msg.isEmpty()))
        {
            // Order matters: the specific SSLException subclasses are tested before SSLException
            // itself, and CertificateAcceptedThenExpiredException is tested before
            // CertificateExpiredException, so the first match picks the text.
            if (t instanceof SSLHandshakeException)
                msg = act.getString(R.string.login_SSL_handshake_exception);
            else if (t instanceof SSLKeyException)
                msg = act.getString(R.string.login_SSL_key_exception);
            else if (t instanceof SSLPeerUnverifiedException)
                msg = act.getString(R.string.login_SSL_peer_unverified_exception);
            else if (t instanceof SSLProtocolException)
                msg = act.getString(R.string.login_SSL_protocol_exception);
            else if (t instanceof SSLException)
                msg = act.getString(R.string.login_invalid_cert_message);
            else if (t instanceof CertificateNotYetValidException)
                msg = String.format(act.getString(R.string.login_not_yet_valid_cert_message),
                        cert.getIssueDateString(act));
            else if (t instanceof CertificateAcceptedThenExpiredException)
            {
                msg = String.format(act.getString(R.string.login_expired_cert_message),
                        cert.getExpireDateString(act));
                // A previously accepted certificate that has since expired removes the Cancel
                // button, and via ALLOW_CANCEL it also makes the dialog non-cancelable.
                allowCancel = false;
            }
            else if (t instanceof CertificateExpiredException)
                msg = String.format(act.getString(R.string.login_expired_cert_message),
                        cert.getExpireDateString(act));
            else if (e.isNameError())
            {
                msg = String.format(act.getString(R.string.login_name_not_verified_message),
                        e.getHostName());
            }
            else
                msg = act.getString(R.string.login_invalid_cert_message);
        }
        else if (msg.contains("Exception: "))
            msg = msg.substring(msg.lastIndexOf("Exception: ")
                    + "Exception: ".length());

        if (e.isNameError())
        {
            String advertisedName = cert.getSubjectName();
            // Name errors get an extra line naming the subject that the certificate advertises,
            // whichever message was chosen above.
            msg += "\n" + String.format(act.getString(R.string.login_invalid_name_message), advertisedName);
        }

        msg += "\n" + act.getString(R.string.login_accept_cert_message);

        // The Cancel label is passed as null when cancel is not allowed.
        Bundle args = super.createArguments(titleResID, msg,
                R.string.accept,
                allowCancel ? Integer.valueOf(R.string.cancel) : null,
                R.string.login_accept_cert_viewcert_button,
                android.R.drawable.ic_dialog_alert, null);
        args.putString(CERT, cert.getSummary(act));
        // The cast is needed because putSerializable takes a Serializable and EnumSet is one,
        // while Set is not declared as such.
        args.putSerializable(TRUST, (EnumSet<SSLCertificate.Trust>) trust);
        args.putBoolean(ALLOW_CANCEL, allowCancel);
        return args;
    }

    /* {@inheritDoc} */
    @Override
    public Dialog onCreateDialog(final Bundle state)
    {
        Dialog dialog = super.onCreateDialog(state);

        // Read from the arguments each time the dialog is created, so the values come back when
        // the fragment is re-created with its arguments.
        mCertificate = getArguments().getString(CERT);
        mTrust = (Set<SSLCertificate.Trust>) getArguments().getSerializable(TRUST);
        mAllowCancel = getArguments().getBoolean(ALLOW_CANCEL, true);

        /* Set Dialog Window Layout */
        Window window = dialog.getWindow();
        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Cancelability is set on both the fragment and the Dialog, while touching outside never
        // closes it, so a non-cancelable dialog can only be left through its buttons.
        setCancelable(mAllowCancel);
        dialog.setCancelable(mAllowCancel);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /* {@inheritDoc} */
    @Override
    protected void sendResult(final int which)
    {
        if(!mResultSent)
        {
            mResultSent = true;
            dismiss();

            if (getTargetFragment() != null)
            {
                // 0 = accept, 1 = reject, any other value = view certificate
                if ((which == 0) || (which == 1))
                {
                    // Send response to the target fragment.
                    final Intent intent = new Intent();
                    // The whole argument Bundle goes back as extras, so the target can read TRUST
                    // and CERT; which 0 gives RESULT_OK and which 1 gives RESULT_CANCELED.
                    intent.putExtras(getArguments());
                    getTargetFragment().onActivityResult(getTargetRequestCode(),
                            (which == 0) ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                            intent);
                }
                else
                {
                    final SSLCertificateFragment dialog = SSLCertificateFragment.newInstance(mTrust, mCertificate, mAllowCancel);
                    // The details dialog gets the same target and request code, so its result
                    // reaches the fragment that would have received this one.
                    dialog.setTargetFragment(getTargetFragment(), getTargetRequestCode());
                    dialog.show(getFragmentManager(), DETAILS);
               }
            }
            else
            {
                // Send response to the parent activity.
                final Activity parentActivity = getActivity();
                // If the activity does not implement Callback, the press is dropped after
                // dismissal; unlike the target path, only which 2 opens the details here.
                if (parentActivity instanceof Callback)
                {
                    final Callback callback = (Callback)parentActivity;
                    if (which == 0)
                        callback.OnSSLCertificateAccept(mTrust);
                    else if (which == 1)
                        callback.OnSSLCertificateReject();
                    else if (which == 2)
                    {
                        final SSLCertificateFragment dialog = SSLCertificateFragment.newInstance(mTrust, mCertificate, mAllowCancel);
                        dialog.show(getFragmentManager(), DETAILS);
                    }
                }
            }
        }
    }
}
