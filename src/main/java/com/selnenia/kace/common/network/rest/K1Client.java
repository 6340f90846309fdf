/*
 * Extends the secure REST client with optional debug query parameters and extra request headers.
 * getURL reads a debug token and delay from Preferences and adds them, with a pretty-print flag,
 * before the base class builds the URL. getBasicConnection takes the base connection and adds the
 * shared header map from K1HttpParams. It then adds timestamp, API version and optional CSRF token
 * headers and turns off automatic redirects. The public csrfToken field is read on every
 * connection, so it must be set before the requests that need it.
 */
package com.selnenia.kace.common.network.rest;

import android.net.Uri;
import android.util.Base64;

import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.network.ssl.SSLCertificate;
import com.selnenia.kace.k1mobile.network.k1000.K1HttpParams;
import com.selnenia.kace.k1mobile.preferences.Preferences;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertificateException;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLException;

public class K1Client extends SecureRestClient {
	/**
	 * Never assigned in this class; sent as x-dell-csrf-token only when it is non-null and
	 * non-empty.
	 */
	public String csrfToken;
	
	@Override
	public void initialize() {
		super.initialize();
	}
	
	@Override
	public void initialize(String urlBase, String username, String password, Set<SSLCertificate.Trust> trust) {
		super.initialize(urlBase, username, password, trust);
	}
	
	/**
	 * Generate base URL with query parameters for Xdebug, response delay and pretty print.
	 *
	 * @param uri request URI
	 * @param timeout request timeout in milliseconds, may be null
	 * @return A basic URL with Xdebug, delay and pretty print parameters
	 */
	@Override
	public URL getURL(Uri uri, Integer timeout) {
		Preferences preferences = Preferences.getInstance();
		String token = preferences.getDebugToken();
		int delay = preferences.getDebugDelay();
		URL url;
		
		// The URI is rebuilt only when a token or delay is configured, so _pretty is added only in
		// that case and the URI otherwise passes through unchanged.
		if (token != null || delay > 0) {
			Uri.Builder uriBuilder = uri.buildUpon();
			
			// Each parameter is added only if the caller's URI lacks it, so an existing value is
			// kept and never duplicated.
			if ((token != null) && (uri.getQueryParameter("XDEBUG_SESSION_START") == null)) {
				uriBuilder.appendQueryParameter("XDEBUG_SESSION_START", token);
			}
			if (delay > 0 && uri.getQueryParameter("_delay") == null) {
				// The delay preference is scaled by 1000 so it can be compared with the
				// millisecond timeout.
				int ms = delay * 1000;
				// Keeps the requested delay one second under the timeout; for example, a delay of
				// 10 gives 10000 ms, and a timeout of 8000 is below 11000, so _delay becomes 7000.
				if (timeout != null && timeout < (ms + 1000)) {
					uriBuilder.appendQueryParameter("_delay", Integer.toString(timeout - 1000));
				} else {
					uriBuilder.appendQueryParameter("_delay", Integer.toString(ms));
				}
			}
			if (uri.getQueryParameter("_pretty") == null) {
				// Appended with an empty value so it acts as a bare flag.
				uriBuilder.appendQueryParameter("_pretty", "");
			}
			url = super.getURL(uriBuilder.build(), timeout);
		} else {
			url = super.getURL(uri, timeout);
		}
		return url;
	}
	
	@Override
	protected HttpURLConnection getBasicConnection(Uri uri, String method, Integer timeout) throws IOException, CertificateException {
		HttpURLConnection http = null;
		
		try {
			http = super.getBasicConnection(uri, method, timeout);
			Map<String, String> httpHeaders = K1HttpParams.getHttpParams();
			for (String header: httpHeaders.keySet()) {
				http.setRequestProperty(header, httpHeaders.get(header));
			}
			addDellHeaders(http);
			// With redirects off, 3xx responses reach the caller instead of being followed.
			http.setInstanceFollowRedirects(false);
		} catch (IOException e) {
			// The log line differs for SSL failures, but the same exception is rethrown either
			// way.
			if(e instanceof SSLException) {
				DebugLog.e("getBasicConnection() SSLException: ", e);
			} else {
				DebugLog.e("getBasicConnection() IOException: ", e);
			}
			throw e;
		} catch (CertificateException e) {
			DebugLog.e("getBasicConnection() CertificateException: ", e);
			throw e;
		} catch (Exception e) {
			// Any other exception is logged and not rethrown, so the result may be null or a
			// connection without all its headers.
			LogUnexpectedException("getBasicConnection()", e);
		}
		return http;
	}
	
	/**
	 * Add timestamp, API version and CSRF token headers
	 *
	 * @param http HttpURLConnection
	 */
	private void addDellHeaders(HttpURLConnection http) {
		// The timestamp is in whole seconds since the epoch, from integer division of
		// milliseconds.
		http.setRequestProperty("x-dell-auth-timestamp", String.valueOf(System.currentTimeMillis()/1000));
		http.setRequestProperty("x-dell-api-version", String.valueOf(8));
	
		if (csrfToken != null && !csrfToken.isEmpty())
			http.setRequestProperty("x-dell-csrf-token", csrfToken);
	}
	
	/**
	 * HMAC-SHA256 of data with key, Base64 encoded
	 *
	 * @param key HMAC key
	 * @param data data to sign
	 * @return the encoded signature, or data itself if signing fails
	 */
	private static String encode(String key, String data) {
		try {
			Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
			SecretKeySpec secret_key = new SecretKeySpec(key.getBytes(), "HmacSHA256");
			sha256_HMAC.init(secret_key);
			return Base64.encodeToString(sha256_HMAC.doFinal(data.getBytes()), Base64.NO_WRAP);
		} catch (Exception e) {
		}
		
		return data;
	}
}
