/*
 * Holds the outcome of a REST call: status, body text, optional parsed JSON and file download
 * details. These are public fields that callers fill in after construction. Header lookups go to
 * the connection passed in, when there is one.
 */
package com.selnenia.kace.common.network.rest;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestResponse {
	public String response;
	private HttpURLConnection http;
	public int httpResponseCode;
	public String httpResponseMessage;
	public String localFilePath;
	public String remoteFileName;
	public String fileType;
	public Long fileSize;
	public JSONObject json;
	public JSONArray jsonArray;
	
	/**
	 * Starts every field at an empty string or zero so the getters do not return null, except json
	 * and jsonArray, which stay null until set.
	 */
	public RestResponse(HttpURLConnection connection) {
		http = connection;
		httpResponseCode = 0;
		httpResponseMessage = "";
		response = "";
		localFilePath = "";
		remoteFileName = "";
		fileType = "";
		fileSize = 0L;
		json = null;
		jsonArray = null;
	}
	
	public String getResponse() {
		return response;
	}
	
	public String getHeaderField(String name) {
		// Without a connection there are no headers, so this returns null here and Default in
		// getHeaderFieldInt.
		if (http == null)
			return null;
		
		return http.getHeaderField(name);
	}
	
	public int getHeaderFieldInt(String name, int Default) {
		if (http == null)
			return Default;
		
		return http.getHeaderFieldInt(name, Default);
	}
	
	public int getHttpResponseCode() { return httpResponseCode; }
	public String getHttpResponseMessage() throws IOException { return httpResponseMessage; }
	public String getLocalFilePath() { return localFilePath; }
	public String getRemoteFileName() { return remoteFileName; }
	public String getFileType() { return fileType; }
	public Long getFileSize() { return fileSize; }
	public JSONObject getJson() { return json; }
	public JSONArray getJsonArray() { return jsonArray; }
}
