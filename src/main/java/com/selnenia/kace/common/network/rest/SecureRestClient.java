/*
 * Builds HTTPS connections that accept server certificates the user chose to trust, keeping them
 * in two keystore files in the app's files directory. getConnection reuses the socket factory and
 * hostname verifier built for the last validated host. For any other host it fetches the server's
 * leaf certificate, records it in the certificate or name keystore as the Trust flags allow, and
 * checks its dates. It then builds a factory and verifier from the keystores, probes with a
 * connect and disconnect, and returns a fresh connection. updateServerCertificate fills
 * mCertificate and mSslCertificate, which getConnection reads and the exception handlers attach to
 * RestClientException.
 */
package com.selnenia.kace.common.network.rest;

import android.content.Context;
import android.net.Uri;

import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.network.ssl.CustomKeyStore;
import com.selnenia.kace.common.network.ssl.SSLCertificate;
import com.selnenia.kace.common.network.ssl.SSLCertificate.Trust;
import com.selnenia.kace.common.network.ssl.SSLUtils;
import com.selnenia.kace.common.utilities.KotlinUtils;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.K1MobileApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;

public class SecureRestClient extends RestClient {
	
	/**
	 * processCertFile writes only files with these two names; the certificate store backs the
	 * socket factory and the name store backs the hostname verifier.
	 */
	private static final String CERT_KEYSTORE_FILENAME = "K1GoCustomKeyStore.cer";
	private static final String CERT_KEYSTORE_CREDENTIAL = "keystore";
	private static final String NAME_KEYSTORE_FILENAME = "K1GoCustomNameKeyStore.cer";
	private static final String NAME_KEYSTORE_CREDENTIAL = "namekeystore";

	/**
	 * Empty by default, so nothing is added to a keystore until initialize supplies flags; the set
	 * passed in is held, not copied, so adding BAD_NAME in getConnection also changes the caller's
	 * set.
	 */
	private Set<Trust> mTrust = EnumSet.noneOf(Trust.class);
	/**
	 * Leaf certificate from the last updateServerCertificate call, with its SSLCertificate wrapper
	 * on the next line; both are null after a failed fetch.
	 */
	private Certificate mCertificate =null;
	private SSLCertificate mSslCertificate =null;
	private CustomKeyStore mCertKeyStore = new CustomKeyStore(CERT_KEYSTORE_FILENAME, CERT_KEYSTORE_CREDENTIAL);
	private CustomKeyStore mNameKeyStore = new CustomKeyStore(NAME_KEYSTORE_FILENAME, NAME_KEYSTORE_CREDENTIAL);
	/**
	 * Host whose factory and verifier are cached below, compared ignoring case; it starts null, so
	 * the first HTTPS call always takes the full validation path.
	 */
	private String mHostNameValidatedSSL =null;
	private SSLSocketFactory mSocketFactory = null;
	private HostnameVerifier mHostnameVerifier = null;
	
	/**
	 * Gets a mapping of file names to file uris of the keystore files.
	 * 
	 * @return Returns a map of keystore file names to their uris.
	 */
	public static HashMap<String, Uri> getKeystoreURIs() {
		Context context = K1MobileApplication.getAppContext();
		// processCertFile writes through openFileOutput, which lands in getFilesDir, so that is
		// the directory searched.
		return KotlinUtils.lookupProvidableFiles(context.getFilesDir(), "cer");
	}
	
	/**
	 * Copies a certificate file into the files directory under the given file name.
	 * 
	 * @param uri <code>Uri</code> contains the file path for the intial file.
	 * @param fileName <code>String</code> is the name of the file to add.
	 */
	public static void processCertFile(Uri uri, String fileName) {
		FileOutputStream fileOut = null;
		
		// Make sure we have a valid fileName.
		if (fileName.equals(NAME_KEYSTORE_FILENAME)||fileName.equals(CERT_KEYSTORE_FILENAME)) {
			try {
				// MODE_PRIVATE replaces an existing keystore file; a failed copy is only logged,
				// so the caller cannot tell it happened.
				fileOut = K1MobileApplication.getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE);
				KotlinUtils.copyUriIntoFile(uri, fileOut);
			} catch (IOException e) {
				DebugLog.e(e);
			} finally {
				if (fileOut != null)
					Utilities.safeClose(fileOut);
			}
		}
	}

	@Override
	public void initialize() {
		// Let the super class initialize without any credentials.
		super.initialize();
	}

	/**
	 * Sets the credentials through the superclass and the Trust flags that getConnection uses to
	 * decide which keystores may receive the server certificate.
	 */
	public void initialize( String hostName, String userName, String password, Set<Trust> trust) {
		super.initialize(hostName, userName, password);
		try {
			mTrust = trust;
		}
		catch (Exception e) {
			LogUnexpectedException("initialize(...)", e);
		}
	}

	@Override
	public HttpURLConnection getConnection(Uri uri, String method, Integer timeOutSeconds)
			throws IOException, CertificateException {
		// Plain HTTP connections skip all certificate handling and are returned unchanged.
		HttpURLConnection conn = getBasicConnection(uri, method, timeOutSeconds);
		HttpsURLConnection httpsConn = null;
		if (conn instanceof HttpsURLConnection) {
			httpsConn = (HttpsURLConnection) conn;
			String hostname = uri.getHost();
			try {
				// Fast path: this host already passed the probe below, so the cached factory and
				// verifier are applied without fetching the certificate again.
				if (hostname.equalsIgnoreCase(mHostNameValidatedSSL)) {
					httpsConn.setSSLSocketFactory(mSocketFactory);
					httpsConn.setHostnameVerifier(mHostnameVerifier);
				}
				else {
					updateServerCertificate(uri, method, timeOutSeconds);
					if (mCertificate==null)
						throw new SocketException("Couldn't get the certificate because of SSL exception");
					// With BAD_DATES, a stored certificate whose save date is before now is
					// removed and added again, replacing the stored entry; an unknown one is
					// simply added.
					if (mTrust.contains(Trust.BAD_DATES)){
						// If we have this certificate in the keystore, only accept today or later dates.
						if (mCertKeyStore.containsCertificate(hostname, mCertificate)){
							Date certStartDate = mCertKeyStore.getAliasSaveDate(hostname);
							if (certStartDate.before(new Date())){
								mCertKeyStore.removeCertificate(hostname);
								mCertKeyStore.addCertificate(hostname, mCertificate);
							}
						}
						else{
							mCertKeyStore.addCertificate(hostname, mCertificate);
						}
					}
					if (mTrust.contains(Trust.BAD_CERTIFICATE)) {
						if (!mCertKeyStore.containsCertificate(hostname, mCertificate)) {
							mCertKeyStore.addCertificate(hostname, mCertificate);
						}
					}
					if (mTrust.contains(Trust.BAD_NAME)) {
						if (!mNameKeyStore.containsCertificate(hostname, mCertificate)) {
							mNameKeyStore.addCertificate(hostname, mCertificate);
						}
					}
					// A stored certificate is checked against the date it was saved, any other
					// against today; failures throw the certificate exceptions caught below.
					if (mCertKeyStore.containsCertificate(hostname, mCertificate)){
						Date certStartDate = mCertKeyStore.getAliasSaveDate(hostname);
						mSslCertificate.verifyValidSinceDate(certStartDate);
					}
					else
						mSslCertificate.verifyValidToday();
					// Rebuilt after the keystore updates above, so certificates just added are
					// included.
					mHostnameVerifier = getCustomHostNameVerifier();
					mSocketFactory = getCustomSSLSocketFactory();
					httpsConn.setSSLSocketFactory(mSocketFactory);
					httpsConn.setHostnameVerifier(mHostnameVerifier);
					// A rejected handshake surfaces here as SSLException or IOException; on
					// success this connection is already used, so a new one is built with the same
					// factory and verifier.
					httpsConn.connect();
					httpsConn.disconnect();
					// Do not use this connection. Get a new one
					httpsConn = null;
					conn = null;
					// Recorded only after the probe succeeds, so later calls for this host take
					// the fast path.
					mHostNameValidatedSSL = hostname;
					conn = getBasicConnection(uri, method, timeOutSeconds);
					if (conn instanceof HttpsURLConnection) {
						httpsConn = (HttpsURLConnection) conn;
						httpsConn.setSSLSocketFactory(mSocketFactory);
						httpsConn.setHostnameVerifier(mHostnameVerifier);
					}
				}
			} catch (SSLException e) {
				DebugLog.e("getConnection() SSLException: ", e);
                String message = e.getMessage();
                if (message != null)
                    message = message.toLowerCase();
                // Messages are compared in lower case; these two are raised as SocketException, a
                // network failure rather than a certificate problem.
                if (message!=null && (message.equals("connection closed by peer") || message.contains("ssl handshake aborted"))){
                    throw new SocketException(message);
                }
				// If the certificate cannot be fetched again, the original SSLException is
				// rethrown.
				if (!updateServerCertificate(uri, method, timeOutSeconds)) {
					throw e;
				}

				// Does this certificate exist in our key store? If it does
				// then don't try something that doesn't work.
				boolean CA = this.mCertKeyStore.containsCertificate(mHostName, mCertificate);
				// Would this certificate be added due to host name in the host name key store?
				boolean inHostKS =isInHostKeyStore(mHostName, mCertificate);
				
				// Recovers only when the certificate is missing from the certificate keystore but
				// present in the per-host file: BAD_NAME is trusted, the certificate is stored,
				// the factory rebuilt and a new connection returned.
				if (!CA && inHostKS) {
					mTrust.add(Trust.BAD_NAME);
					mHostNameValidatedSSL = mHostName;
					// Add the certificate to the store because we trust it.
					this.mCertKeyStore.addCertificate(mHostName, mCertificate);
					mSocketFactory = getCustomSSLSocketFactory();
					HttpURLConnection temp = getBasicConnection(uri, method, timeOutSeconds);
					if (temp instanceof HttpsURLConnection) {
						httpsConn = (HttpsURLConnection)temp;
						httpsConn.setSSLSocketFactory(mSocketFactory);
						httpsConn.setHostnameVerifier(mHostnameVerifier);
					}
					else {
						// A non-HTTPS result is returned as the plain connection.
						httpsConn = null;
						conn = temp;
					}
				}
				else {
					throw e;
				}
			} catch (IOException e) {
				DebugLog.e("getConnection() IOException: ", e);
				String message = e.getMessage();
				// Refreshes mCertificate so HandleIOException can attach the server's current
				// certificate, then rethrows.
				if (message!=null && message.endsWith("was not verified")) {
					updateServerCertificate(uri, method, timeOutSeconds);
				}
				throw e;

			} catch (CertificateNotYetValidException e) {
				// Date failures are logged and rethrown for HandleCertificateException to wrap.
				DebugLog.e("getConnection() CertificateNotYetValidException: ", e);
				throw e;
			} catch (CertificateAcceptedThenExpiredException e) {
				DebugLog.e("getConnection() CertificateAcceptedThenExpiredException: ", e);
				throw e;
			} catch (CertificateExpiredException e) {
				DebugLog.e("getConnection() CertificateExpiredException: ", e);
				throw e;
			} catch (Exception e) {
				// Any other exception is logged and not rethrown, so the method returns the
				// connection built so far.
				LogUnexpectedException("getConnection()", e);
			}
		}
		// httpsConn is null only when the connection is not HTTPS, and conn is returned instead.
		return (httpsConn != null) ? httpsConn : conn;
	}

	@Override
	protected void HandleIOException(IOException e)
			throws IOException, RestClientException {
		// SSL failures become RestClientException carrying mHostName and the last fetched
		// mCertificate.
		if (e instanceof SSLException) {
			DebugLog.e("HandleIOException() SSLException: ", e);
			throw new RestClientException(e, mHostName, mCertificate);
		} else if (e instanceof IOException) {
			DebugLog.e("HandleIOException() IOException: ", e);
			String message = e.getMessage();
			// A message ending in "was not verified" is treated like an SSL failure; every other
			// IOException passes through unchanged.
			if (message!=null && message.endsWith("was not verified")) {
				throw new RestClientException(e, mHostName, mCertificate);
			} else {
				// throw all others
				throw e;
			}
		}
	}

	@Override
	protected void HandleCertificateException(CertificateException e)
			throws CertificateException, RestClientException {
		// The three date failures are wrapped with host and certificate; any other
		// CertificateException is rethrown as is.
		if (e instanceof CertificateNotYetValidException) {
			DebugLog.e("HandleCertificateException() CertificateNotYetValidException: ", e);
			throw new RestClientException(e, mHostName, mCertificate);
		} else if (e instanceof CertificateAcceptedThenExpiredException) {
			DebugLog.e("HandleCertificateException() CertificateAcceptedThenExpiredException: ", e);
			throw new RestClientException(e, mHostName, mCertificate);
		} else if (e instanceof CertificateExpiredException) {
			DebugLog.e("HandleCertificateException() CertificateExpiredException: ", e);
			throw new RestClientException(e, mHostName, mCertificate);
		}
		else {
			DebugLog.e("HandleCertificateException() CertificateException: ", e);
			// throw all others
			throw e;
		}
	}

	protected boolean updateServerCertificate(Uri uri, String method, Integer timeOutSeconds) {
		// Cleared first so a failed fetch leaves both fields null rather than describing an
		// earlier server.
		mSslCertificate=null;
		mCertificate = getServerCertificate(uri, method, timeOutSeconds);
		if (mCertificate!=null)
			mSslCertificate = new SSLCertificate(mCertificate);
		return (mCertificate!=null);
	}

	protected Certificate getServerCertificate(Uri uri, String method, Integer timeOutSeconds) {
		Certificate certificate = null;
        List<Certificate> certificates;
        try {
            certificates = getServerCertificates(uri, method, timeOutSeconds);
        } catch (Exception e) {
            LogUnexpectedException("getServerCertificate()", e);
            certificates = null;
        }
        // The first entry of the chain is the server's own certificate; a null or empty chain
        // yields null.
        if ((certificates != null) && (certificates.size() > 0)) {
        	certificate = certificates.get(0);
        }
		return certificate;
	}

	protected List<Certificate> getServerCertificates(Uri uri, String method, Integer timeOutSeconds) {
        List<Certificate> certificates = null;
    	HttpsURLConnection conn = null;

    	try
		{
			// Always probes with GET whatever method is passed; an HTTP URI fails the cast, is
			// logged, and null is returned.
			conn = (HttpsURLConnection)getBasicConnection(uri, "GET", timeOutSeconds);
			conn.setHostnameVerifier(SSLUtils.getNullHostnameVerifier());
			conn.setSSLSocketFactory(SSLUtils.getUnsafeSSLSocketFactory());
			conn.connect();
			// Uses the null hostname verifier and socket factory from SSLUtils, then reads the
			// chain the server presented.
			certificates = new ArrayList<Certificate>(Arrays.asList(conn.getServerCertificates()));
		}
		catch (Exception e) {
			LogUnexpectedException("getServerCertificates()", e);
		}
        finally {
        	if (conn != null) {
        		// Runs in finally so the probe connection is released even when reading the chain
        		// fails.
        		conn.disconnect();
        	}
        }

        return certificates;
	}

	protected SSLSocketFactory getCustomSSLSocketFactory() throws AssertionError {
		// Built only from the certificate keystore's contents.
		return SSLUtils.getSSLSocketFactory(mCertKeyStore.getKeyStore());
	}
	
	protected HostnameVerifier getCustomHostNameVerifier() {
		// Built only from the name keystore's contents.
		return SSLUtils.getCustomHostNameVerifier(mNameKeyStore.getKeyStore());
	}

	protected boolean isInHostKeyStore(String certFile, Certificate certificate) throws AssertionError {
		// Would this certificate be added due to host name in the host name key store?
		if (certFile==null)
			certFile="";
		// Example: host "server" opens the file "server.cer" and looks up alias "server.cer" in
		// it; a null host becomes ".cer". A new CustomKeyStore is opened on each call.
		certFile += ".cer";
		CustomKeyStore certKeyStorePersonal = new CustomKeyStore(certFile, CERT_KEYSTORE_CREDENTIAL);
		boolean inHostKS = certKeyStorePersonal.containsCertificate(certFile, certificate);
		return inHostKS;
	}
}
