/*
 * The result of checking a server: an optional ServerError whose string resource id selects the
 * message to show, plus flags for organization choice and SSL and the REST API version. Defaults
 * are no error, false and 1.
 */
package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.k1mobile.R;

import java.io.Serializable;

/**
 * Used as container for holding initial server information.
 */
public class ServerInformation implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Known list of error messages.
	 */
	public enum ServerError 
	{
		NOT_K1000(R.string.error_bad_server), 
		NO_MOBILE_SUPPORT(R.string.error_kbox_lacks_mobile_support), 
		MOBILE_ACCESS_NOT_ENABLED(R.string.mobile_access_not_enabled),
		API_VERSION_NOT_SUPPORTED(R.string.error_version_mismatch);
		
		private final int mStringId;
		
		private ServerError(int stringId){
			mStringId = stringId;
		}
		
		public final int getErrorStringId() {
			return mStringId;
		}
	}

	/**
	 * Null means no error was recorded.
	 */
	public ServerError errorInfo = null;
	public boolean orgNeeded = false;
	public boolean ssl = false;
	public int restApiVersion = 1;
	
	public ServerInformation() { }
}
