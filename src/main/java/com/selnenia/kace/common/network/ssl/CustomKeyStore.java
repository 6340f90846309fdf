package com.selnenia.kace.common.network.ssl;

import android.content.Context;

import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.K1MobileApplication;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.util.Date;

/**
 * A custom wrapper around a self contained KeyStore
 * so we can pass around an easily manageable data structure.
 */
public class CustomKeyStore
{
    /**
     * The file name the certificates are stored in.
     */
	private String mFileName;

    /**
     * The password used for the certificate store.
     */
	private String mCredential;

    /**
     * The refereced javakeystore object.
     */
	private KeyStore mStore;

    /**
     * Construct a list of certificates using the given file name and password.
     */
	public CustomKeyStore(String fileName, String credential)
	{
		// The store is read at once. mStore can still be null when the BKS type is unavailable.
		mFileName = fileName;
		mCredential = credential;
        mStore = read();
	}

	/**
	 * Get the certificate store.
	 */
	public KeyStore getKeyStore()
	{
        // Retries the read when an earlier read produced null.
        if (mStore == null)
            mStore = read();

		return mStore;
	}

	/**
	 * Write out a certificate store to the file.
	 * If no file exists, one will be created.
	 */
	public void write() throws AssertionError
	{
        // Overwrites the app-private file, protected by mCredential. Any failure is logged and
        // rethrown as AssertionError.
        FileOutputStream out = null;

        try
		{
            out = K1MobileApplication.getAppContext().openFileOutput(mFileName,  Context.MODE_PRIVATE);
            mStore.store(out, mCredential.toCharArray());
            // Reloads from the file just written so mStore matches what is on disk.
            mStore = read();
		}
		catch (Exception e)
		{
			DebugLog.e("CustomKeyStore.write() Exception: ", e);
			throw new AssertionError(e);
		}
        finally
        {
            Utilities.safeClose(out);
        }
	}

	/**
	 * Read in a certificate store from the file.
     * If there is no data file, we'll present an empty empty store.
     */
	public KeyStore read()
	{
        // A missing or corrupt file yields an empty store with the same password. Null is returned
        // only if getInstance itself fails.
        FileInputStream in = null;
        KeyStore log = null;

        try
        {
            log = KeyStore.getInstance("BKS");
            in = K1MobileApplication.getAppContext().openFileInput(mFileName);
            log.load(in, mCredential.toCharArray());
            in.close();
        }
        catch (FileNotFoundException e)
        {
            // The file doesn't exist.
            DebugLog.e("CustomKeyStore.read: The KeyStore file is missing. " +
                           "This is normal before the first K1 SSL login.", e);
            try {
                // load(null) initialises an empty store, so later calls do not throw for an
                // uninitialised KeyStore.
                log.load(null, mCredential.toCharArray());
            }
            catch (Exception aint) {
                DebugLog.e(aint);
            }
        }
        catch (EOFException e)
        {
            // The file is corrupt.
            DebugLog.e("CustomKeyStore.read: The KeyStore file is corrupt. " +
                           "Not normal, but we need to recover from this.", e);
            try {
                log.load(null, mCredential.toCharArray());
            }
            catch (Exception aint) {
                DebugLog.e(aint);
            }
        }
        catch (Exception e)
        {
            DebugLog.e("CustomKeyStore.read: Unexpected Exception. " +
                           "Not normal, but we need to recover from this.", e);

            // log is null here when getInstance threw, and that null is returned.
            if (null != log)
                try {
                    log.load(null, mCredential.toCharArray());
                }
                catch (Exception aint) {
                    DebugLog.e(aint);
                }
        }

        return log;
	}

	/**
	 * Return a save date if one exists for the given alias.
	 */
	public Date getAliasSaveDate(String alias) throws AssertionError
	{
		// Returns null when the alias is absent or holds something other than a trusted
		// certificate.
		try
		{
			if (containsAlias(alias))
                return mStore.getCreationDate(alias);
		}
		catch (Exception e)
		{
			DebugLog.e("CustomKeyStore.getAliasSaveDate() Exception: ", e);
			throw new AssertionError(e);
		}

		return null;
	}

	/**
	 * Checks if there is a certificate bound to the named alias.
	 */
	public boolean containsAlias(String alias) throws AssertionError
	{
        try
        {
            // Only trusted certificate entries count; a key entry under the alias gives false.
            return getCertificate(alias) != null;
        }
        catch (Exception e)
        {
            DebugLog.e("CustomKeyStore.containsAlias() Exception: ", e);
            throw new AssertionError(e);
        }
	}

	/**
	 * Checks a certificate bound to the named alias.
	 */
	public boolean containsCertificate(String alias, Certificate cert) throws AssertionError
	{
		try
		{
            Certificate existing;

			// Returns false for a null cert or when nothing is stored under the alias.
			if (cert != null && (existing = getCertificate(alias)) != null)
				return cert.equals(existing);
		}
		catch (Exception e)
		{
			DebugLog.e("CustomKeyStore.containsCertificate() Exception: ", e);
			throw new AssertionError(e);
		}

		return false;
	}

    /**
     * Get the certificate object associated with the named alias.
     */
    public Certificate getCertificate(String alias) throws AssertionError
    {
        try
        {
            if (alias != null && mStore != null)
            {
                // A null protection parameter suits trusted certificate entries, which carry no
                // password.
                KeyStore.Entry entry = mStore.getEntry(alias, null);

                if (entry != null && entry instanceof KeyStore.TrustedCertificateEntry)
                    return ((KeyStore.TrustedCertificateEntry) entry).getTrustedCertificate();
            }
        }
        catch (Exception e)
        {
            DebugLog.e("CustomKeyStore.getCertificate() Exception: ", e);
            throw new AssertionError(e);
        }

        return null;
    }

	/**
	 * Add a certificate by alias and save the store.
     */
	public void addCertificate(String alias, Certificate cert) throws AssertionError
	{
		try
		{
			// An existing entry under the alias is replaced, and the whole file is rewritten on
			// every add.
			mStore.setCertificateEntry(alias, cert);
            write();
		}
		catch (Exception e)
		{
			DebugLog.e("CustomKeyStore.addCertificate() Exception: ", e);
			throw new AssertionError(e);
		}
	}

	/**
	 * Remove a certificate by alias and save the store.
	 */
	public void removeCertificate(String alias) throws AssertionError
	{
		try
		{
			mStore.deleteEntry(alias);
            write();
		}
		catch (Exception e)
		{
			DebugLog.e("CustomKeyStore.removeCertificate() Exception: ", e);
			throw new AssertionError(e);
		}
	}

    /**
	 * Enumerates the certificates in the store to the log.
	 * Dumps basic identifying data about the certificate
	 * so we can positively identify what's in there.
	 */
	public void dump()
	{
		try
		{
			if (mStore != null)
			{
				// PKIXParameters throws InvalidAlgorithmParameterException when the store holds no
				// trusted certificate, so an empty store only logs that exception.
				PKIXParameters params = new PKIXParameters(mStore);

				for (TrustAnchor ta : params.getTrustAnchors() )
  				{
					SSLCertificate cert = new SSLCertificate(ta.getTrustedCert());
					DebugLog.e("SubjectName: " + cert.getSubjectName());
        		}
			}
		}
		catch (KeyStoreException e)
		{
			DebugLog.e("CustomKeyStore.dump() KeyStoreException: ", e);
		}
		catch (InvalidAlgorithmParameterException e)
		{
			DebugLog.e("CustomKeyStore.dump() InvalidAlgorithmParameterException: ", e);
		}
	}
}
