/*
 * Lets the image loader fetch images through the current K1000 session's login client, so image
 * requests share that client's connection setup. The connect and read timeouts are handed to the
 * base downloader and also kept in fields.
 */
package com.selnenia.kace.common.network.rest;

import android.content.Context;
import android.net.Uri;

import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.cert.CertificateException;

/**
 * Custom image downloader
 *
 */
public class SecureImageDownloader extends BaseImageDownloader {
	/** {@value} */ public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5 * 1000; // milliseconds
	/** {@value} */ public static final int DEFAULT_HTTP_READ_TIMEOUT = 20 * 1000; // milliseconds
	
	private int mConnectTimeout;
	private int mReadTimeout;
	
	/**
	 * @param context Application context
	 */
	public SecureImageDownloader(Context context) {
		// The defaults are 5000 ms to connect and 20000 ms to read.
		this(context, DEFAULT_HTTP_CONNECT_TIMEOUT, DEFAULT_HTTP_READ_TIMEOUT);
	}
	
	public SecureImageDownloader(Context context, int connectTimeout, int readTimeout) {
		super(context, connectTimeout, readTimeout);
		mConnectTimeout = connectTimeout;
		mReadTimeout = readTimeout;
	}
	
	@Override
	public InputStream getStreamFromNetwork(String imageUrl, Object extra) throws IOException {
		InputStream imageStream = null;
		
		try {
			Uri uri = Uri.parse(imageUrl);
			// The connection comes from the session's login client, with the 5000 ms default
			// constant passed as its timeout.
			HttpURLConnection connection = K1000.getSession().getLoginClient().getConnection(uri, "GET", DEFAULT_HTTP_CONNECT_TIMEOUT);
			
			// Wrapped in a buffer of the base class's BUFFER_SIZE for reading.
			imageStream = new BufferedInputStream(connection.getInputStream(), BUFFER_SIZE);
		} catch (IOException e) {
			DebugLog.e("getStreamFromNetwork() IOException: ", e);
			throw e;
		} catch (CertificateException e) {
			DebugLog.e("getStreamFromNetwork() CertificateException: ", e);
		} catch (Exception e) {
			DebugLog.e("getStreamFromNetwork()", e);
		}
		
		return imageStream;
	}
}
