package com.selnenia.kace.k1mobile.preferences;

/**
 * A server host name with the REST API version it reported at its last login.
 */
public class ServerVersion {

    private String mHostName;
    private int mRestApiVersion;

    public ServerVersion(String hostName, int restApiVersion) {
        mHostName = hostName;
        mRestApiVersion = restApiVersion;
    }

    public String getHostName() {
        return mHostName;
    }

    public int getRestApiVersion() {
        return mRestApiVersion;
    }

    /**
     * Changed in place when a later login reports another version; the host name never changes.
     */
    public void setRestApiVersion(int restApiVersion) {
        mRestApiVersion = restApiVersion;
    }
}
