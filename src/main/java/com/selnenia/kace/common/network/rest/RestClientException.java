/*
 * Wraps a connection failure with the host name and certificate involved, and sorts it into one of
 * three certificate error kinds that callers test through the is*Error methods.
 */
package com.selnenia.kace.common.network.rest;

import com.selnenia.kace.common.network.ssl.SSLCertificate;

import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;

import javax.net.ssl.SSLException;

public class RestClientException extends Exception {
	private static final long serialVersionUID = 5717575039632708369L;
	private SSLCertificate.Error mError = null;
	private String mHostName = "";
	private Certificate mCertificate = null;
	
	/**
	 * Leaves mError null, so isDateError, isTrustError and isNameError all return false.
	 */
	public RestClientException() {
	}
	
	public RestClientException (Throwable throwable, String hostName, Certificate certificate) {
		// The message is the cause's toString, or null when there is no cause.
		super(throwable ==null ? null : throwable.toString(), throwable);
		mCertificate = certificate;
		mHostName = hostName;
		// SSLException means trust, expiry or not-yet-valid means date, and anything else,
		// including a null cause, falls through to a name error.
		if (throwable instanceof SSLException) {
			mError = SSLCertificate.Error.INVALID_TRUST;
		} else if ((throwable instanceof CertificateNotYetValidException) || (throwable instanceof CertificateExpiredException) || (throwable instanceof CertificateAcceptedThenExpiredException)) {
			mError = SSLCertificate.Error.INVALID_DATE;
		} else {
			mError = SSLCertificate.Error.INVALID_NAME;
		}
	}
	
	public String getHostName() { return mHostName; }
	
	public Certificate getCertificate() {
		return mCertificate;
	}
	
	public boolean isDateError() {
		return (mError == SSLCertificate.Error.INVALID_DATE);
	}
	
	public boolean isTrustError() {
		return (mError == SSLCertificate.Error.INVALID_TRUST);
	}
	
	public boolean isNameError() {
		return (mError == SSLCertificate.Error.INVALID_NAME);
	}
}
