/*
 * Static helpers that set up SSL connections and keep accepted certificates. Socket factories come
 * from the platform default, from a given KeyStore, or from a trust manager whose checks do
 * nothing. Host name verifiers and a BKS KeyStore in app-private storage complete the set.
 * Accepted certificates are stored as trusted-certificate entries whose alias is the host name,
 * and the lookup helpers, getCertificateSaveDate and CustomHostNameVerifier all find them that
 * way. Lookups, writes and getSSLSocketFactory log failures and rethrow them as AssertionError,
 * while readKeyStore, dumpKeyStore and getUnsafeSSLSocketFactory only log.
 */
package com.selnenia.kace.common.network.ssl;

import android.content.Context;
import android.util.Log;

import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.K1MobileApplication;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** Helper methods for SSL sockets, host name verification and KeyStore persistence. */
public class SSLUtils {

    /**
     * The returned verifier approves every host and only logs whether the certificate CN matches
     * it.
     */
    public static HostnameVerifier getNullHostnameVerifier()
    {
        return NullHostNameVerifier.factory();
    }

    /**
     * The store is kept by reference, so certificates added to it later take part in verification.
     */
    public static HostnameVerifier getCustomHostNameVerifier(KeyStore nameKeyStore)
    {
        return CustomHostNameVerifier.factory(nameKeyStore);
    }

    protected static void LogUnexpectedException(String method, Exception e)
    {
        DebugLog.e(method + " UNEXPECTED EXCEPTION: ", e);
        // Writes to both the app's DebugLog and Android logcat, with the method name used as the
        // logcat tag.
        Log.e(method, " UNEXPECTED EXCEPTION: ", e);
    }

    public static SSLSocketFactory getSSLSocketFactory(KeyStore ks)
    {
        SSLSocketFactory factory;
        // A null store gives the platform default factory; otherwise the factory is built from ks,
        // and a constructor failure becomes an AssertionError, so this never returns null.
        if (ks == null)
        {
            //  No Root Certificates, so revert to generic SSL behavior.
            factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
        else
        {
            try
            {
                // Add the known root CA Certificates to the known "CA" certificates.
                factory = new AdditionalKeyStoresSSLSocketFactory(ks);
            }
            catch (Exception e)
            {
                DebugLog.e("getSSLSocketFactory() Exception: ", e);
                throw new AssertionError(e);
            }
        }
        return factory;
    }

    //  Write the KeyStore to persistence so it can be accepted in the future.
    public static void writeKeyStore(final String filename, final String password, final KeyStore keystore)
            throws AssertionError
    {
        FileOutputStream stream = null;
        try
        {
            // MODE_PRIVATE writes to the app's internal files directory and replaces any existing
            // file of that name, so each call saves the full current contents of the store.
            stream = K1MobileApplication.getAppContext().openFileOutput(filename, Context.MODE_PRIVATE);
            keystore.store(stream, password.toCharArray());
        }
        catch(Exception e)
        {
            DebugLog.e("writeKeyStore() Exception: ", e);
            throw new AssertionError(e);
        }
        finally
        {
            // The stream is closed on both the success and the failure path.
            Utilities.safeClose(stream);
        }
    }

    //  Read the KeyStore from persistence.
    public static KeyStore readKeyStore(final String filename, final String password)
    {
        KeyStore keystore = null;
        try
        {
            // If getInstance itself fails, keystore stays null, the generic catch below skips the
            // reset, and null is returned.
            keystore = KeyStore.getInstance("BKS");
            FileInputStream in = K1MobileApplication.getAppContext().openFileInput(filename);
            keystore.load(in, password.toCharArray());
            in.close();
        }
        catch(final FileNotFoundException e)
        {
            // On a missing file, load(null, password) initializes an empty store, so a first-time
            // caller still gets a usable KeyStore.
            DebugLog.e("readKeyStore: The KeyStore file is missing. This is normal before the first K1 SSL login.", e);
            //  Force KeyStore to construct a new one.
            try
            {
                keystore.load(null, password.toCharArray());
            }
            catch (Exception e2)
            {
                DebugLog.e(e2);
            }
        }
        catch(final EOFException e)
        {
            // A truncated file is handled the same way: the store is reset to empty and any saved
            // certificates are dropped for this session.
            DebugLog.e("readKeyStore: The KeyStore file is corrupt. Not normal, but we need to recover from this.", e);
            //  Force KeyStore to construct a new one.
            try
            {
                keystore.load(null, password.toCharArray());
            }
            catch (Exception e2)
            {
                DebugLog.e(e2);
            }
        }
        catch(Exception e)
        {
            DebugLog.e("readKeyStore: Unexpected Exception. Not normal, but we need to recover from this.", e);
            // keystore is null here only when the BKS type could not be obtained.
            if (keystore != null)
            {
                try
                {
                    keystore.load(null, password.toCharArray());
                }
                catch (Exception e2)
                {
                    DebugLog.e(e2);
                }
            }
        }
        // Callers can get a loaded store, an empty store after recovery, or null when BKS is
        // unavailable.
        return keystore;
    }

    static public Date getCertificateSaveDate(final String host, final KeyStore keystore)
            throws AssertionError {
        Date saveDate = null;
        try
        {
            // Returns null when the host has no trusted-certificate entry, for example for a host
            // that was never accepted.
            if (isInKeyStore(host, keystore))
                saveDate = keystore.getCreationDate(host);
        }
        catch(Exception e)
        {
            DebugLog.e("getCertificateSaveDate() Exception: ", e);
            throw new AssertionError(e);
        }

        return saveDate;
    }

    static public boolean isInKeyStore(final String host, final KeyStore keystore)
            throws AssertionError
    {
        try
        {
            // True only when the alias holds a trusted-certificate entry; a null host gives false.
            return (getCertificateFromKeyStore(host, keystore) != null);
        }
        catch(Exception e)
        {
            DebugLog.e("isHostInKeyStore() Exception: ", e);
            throw new AssertionError(e);
        }
    }

    static public boolean isInKeyStore(final String host, final Certificate certificate,
            final KeyStore keystore)
            throws AssertionError
    {
        boolean exists = false;
        // True only when the certificate saved for the host equals the presented one; a null
        // certificate or a missing entry gives false.
        if (certificate != null) {
            try {
                final Certificate savedCert = getCertificateFromKeyStore(host, keystore);
                if (savedCert != null)
                    exists = certificate.equals(savedCert);
            } catch (Exception e) {
                DebugLog.e("isCertificateInKeyStore() Exception: ", e);
                throw new AssertionError(e);
            }
        }
        return exists;
    }

    static public Certificate getCertificateFromKeyStore(final String host, final KeyStore keystore)
            throws AssertionError
    {
        Certificate savedCert = null;

        // The host name is the alias. A null host returns null without touching the store, and
        // entries that are not trusted-certificate entries also yield null.
        if (host != null) {
            try {
                // No protection parameter is passed, which suits trusted-certificate entries,
                // since they carry no password.
                final KeyStore.Entry entry = keystore.getEntry(host, null);
                if (entry != null) {
                    if (entry instanceof KeyStore.TrustedCertificateEntry)
                        savedCert = ((KeyStore.TrustedCertificateEntry) entry).getTrustedCertificate();
                }
            } catch (Exception e) {
                DebugLog.e("getCertificateFromKeyStore() Exception: ", e);
                throw new AssertionError(e);
            }
        }
        return savedCert;
    }

    //  For debugging Android KeyStore
    static public void dumpKeyStore(KeyStore keyStore)
    {
        if (keyStore != null)
        {
            try
            {
                // PKIXParameters collects each trusted-certificate entry as a trust anchor and
                // throws InvalidAlgorithmParameterException when there are none, which is logged
                // below.
                final PKIXParameters params = new PKIXParameters(keyStore);
                for(final TrustAnchor ta : params.getTrustAnchors())
                {
                    SSLCertificate sslCert = new SSLCertificate(ta.getTrustedCert());
                    DebugLog.e("SubjectName: " + sslCert.getSubjectName());
                }
            }
            catch(KeyStoreException e)
            {
                DebugLog.e("dumpKeyStore() KeyStoreException: ", e);
            }
            catch(InvalidAlgorithmParameterException e)
            {
                DebugLog.e("dumpKeyStore() InvalidAlgorithmParameterException: ", e);
            }
        }
    }

    public static SSLSocketFactory getUnsafeSSLSocketFactory()
    {
        SSLSocketFactory sslSocketFactory = null;
        try
        {
            // The context gets no key managers and only the trust manager from
            // getUnsafeTrustManagerList, so server chains pass without checks; null is returned if
            // setup fails.
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, SSLUtils.getUnsafeTrustManagerList(),
                    new java.security.SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        }
        catch(final GeneralSecurityException e)
        {
            DebugLog.e("getUnsafeSSLSocketFactory() GeneralSecurityException: ", e);
        }
        catch(Exception e)
        {
            SSLUtils.LogUnexpectedException("getUnsafeSSLSocketFactory()", e);
        }
        return sslSocketFactory;
    }

    /**
     * Obtain trust managers that will accept any X.509 certificate.
     *
     * @return an array holding the X509 Trust Manager that always passes all certificates.
     */
    public static TrustManager[] getUnsafeTrustManagerList()
    {
        return new TrustManager[]{getUnsafeTrustManager()};
    }

    public static TrustManager getUnsafeTrustManager()
    {
        // Both check methods have empty bodies, so they never throw and any chain passes;
        // getAcceptedIssuers returns null.
        return new X509TrustManager()
        {
            @Override
            public void checkClientTrusted(final X509Certificate[] chain, final String authType) {}
            @Override
            public void checkServerTrusted(final X509Certificate[] chain, final String authType) {}
            @Override
            public X509Certificate[] getAcceptedIssuers()
            {
                return null;
            }
        };
    }

    /**
     * <code>HostnameVerifier</code> that falls back to a saved <code>KeyStore</code> to validate the host and the certificate.
     */
    public static class CustomHostNameVerifier implements HostnameVerifier
    {
        /**
         * Holds the store of certificates accepted per host, searched when the platform verifier
         * rejects a name.
         */
        private KeyStore mNameKeyStore;

        public static CustomHostNameVerifier factory(KeyStore nameKeyStore)
        {
            return new CustomHostNameVerifier(nameKeyStore);
        }

        private CustomHostNameVerifier(KeyStore nameKeyStore)
        {
            mNameKeyStore = nameKeyStore;
        }

        @Override
        public boolean verify(String host, SSLSession session)
        {
            boolean verified = false;
            try
            {
                // certName is used only in the log lines.
                String certName = SSLCertificate.getPrincipalField(session.getPeerPrincipal(),
                        "CN");
                verified = HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                if (verified) {
                    DebugLog.i("DefaultHostnameVerifier Approved Host: '" + host + "'  Certificate: '" +
                            certName + "'");
                }
                else
                {
                    // Index 0 of the peer chain is the server's own certificate, which is what
                    // writeKeyStore callers store under the host alias.
                    final Certificate cert = session.getPeerCertificates()[0];
                    verified = isInKeyStore(host, cert, mNameKeyStore);
                    if (verified)
                        DebugLog.i("CustomHostnameVerifier Approved Host: '" + host + "'  Certificate: '" +
                                certName + "'");
                    else
                        DebugLog.i("CustomHostnameVerifier DENIED Host: '" + host + "'  Certificate: '" + certName + "'");
                }
            } catch (final SSLException e) {
                DebugLog.i("Approving Host: " + host);
            } catch (Exception e) {
                DebugLog.i("Approving Host: " + host);
            }
            return verified;
        }
    }

    /** <code>HostnameVerifier</code> that does not verify the host at all; certificate checks are left to the SSL layer. */
    public static class NullHostNameVerifier implements HostnameVerifier
    {
        public static HostnameVerifier factory()
        {
            return new NullHostNameVerifier();
        }

        private NullHostNameVerifier() {}

        @Override
        public boolean verify(String host, SSLSession session)
        {
            try
            {
                String certName = SSLCertificate.getPrincipalField(session.getPeerPrincipal(),
                        "CN");

                // The CN comparison ignores case and affects only which log line is written; the
                // result is true whether the names match, differ, or the principal cannot be read.
                if (host.equalsIgnoreCase(certName))
                    DebugLog.i("Approving Host: " + host);
                else
                    DebugLog.e("Approving Host: " + host + " BUT advertised name is: " + certName);

                // NOTE: Let the SSL layer verify that the certificate is known.
            }
            catch (Exception e)
            {
                DebugLog.i("Approving Host: " + host);
            }
            return true;  //  Return true to mean the host is approved.
        }

    }

}
