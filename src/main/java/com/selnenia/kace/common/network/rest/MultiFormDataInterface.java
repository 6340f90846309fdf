/*
 * Builds a multipart form upload step by step: add fields and files, then finish completes it and
 * returns a RestResponse.
 */
package com.selnenia.kace.common.network.rest;

import java.io.IOException;

import org.apache.http.auth.AuthenticationException;

public interface MultiFormDataInterface {
	void addFormField(String key, String value) throws IOException;
	void addFile(String key, String fileName, String file) throws IOException;
	RestResponse finish() throws AuthenticationException, IOException;
}
