package com.selnenia.kace.common.network.rest;

import android.net.Uri;
import android.util.Base64;

import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.network.ssl.SSLCertificate;
import com.selnenia.kace.k1mobile.preferences.Preferences;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertificateException;
import java.util.EnumSet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLException;

public class NotifyClient extends SecureRestClient {
	@Override
	public void initialize() {
		super.initialize();
	}
	
	@Override
	public void initialize(String urlBase, String username, String password) {
		// Connections from this client are created with an empty trust set.
		super.initialize(urlBase, username, password, EnumSet.noneOf(SSLCertificate.Trust.class));
	}
	
	/**
	 * Generate base URL with query parameters for Xdebug.
	 *
	 * @param uri request URI
	 * @param timeout request timeout in milliseconds, may be null
	 * @return A basic URL with Xdebug parameters
	 */
	@Override
	public URL getURL(Uri uri, Integer timeout) {
		URL url;
		Preferences preferences = Preferences.getInstance();
		String token = preferences.getDebugToken();
		
		// The token is added only when the URI does not already carry one. Unlike K1Client, no
		// delay or pretty parameters are added.
		if (token != null && uri.getQueryParameter("XDEBUG_SESSION_START") == null) {
			Uri.Builder uriBuilder = uri.buildUpon();
			uriBuilder.appendQueryParameter("XDEBUG_SESSION_START", token);
			url = super.getURL(uriBuilder.build(), timeout);
		} else {
			url = super.getURL(uri, timeout);
		}
		
		return url;
	}
	
	
	@Override
	protected HttpURLConnection getBasicConnection(Uri uri, String methodName, Integer timeout) throws IOException, CertificateException {
		HttpURLConnection http = null;
		
		try {
			http = super.getBasicConnection(uri, methodName, timeout);
			addDellHeaders(http);
		} catch (IOException e) {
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
			LogUnexpectedException("getBasicConnection()", e);
		}
		
		return http;
	}
	
	/**
	 * Add timestamp and API version headers
	 *
	 * @param http HttpURLConnection
	 */
	private void addDellHeaders(HttpURLConnection http) {
		// Same timestamp and version headers as K1Client, but no CSRF token is sent.
		http.setRequestProperty("x-dell-auth-timestamp", String.valueOf(System.currentTimeMillis()/1000));
		http.setRequestProperty("x-dell-api-version", String.valueOf(8));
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
		
		// Returns the input unchanged if HMAC signing fails.
		return data;
	}
}
