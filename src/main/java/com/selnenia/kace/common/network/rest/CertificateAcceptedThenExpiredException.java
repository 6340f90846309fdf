/*
 * Gives one certificate expiry case its own exception type, which RestClientException sorts with
 * other expiry and not-yet-valid errors as a date error.
 */
package com.selnenia.kace.common.network.rest;

import java.security.cert.CertificateExpiredException;

public class CertificateAcceptedThenExpiredException extends CertificateExpiredException {
	private static final long serialVersionUID = 1L;

	public CertificateAcceptedThenExpiredException(String message) {
		super(message);
	}

	public CertificateAcceptedThenExpiredException() {
	}
}
