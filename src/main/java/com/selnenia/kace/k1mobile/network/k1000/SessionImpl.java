package com.selnenia.kace.k1mobile.network.k1000;

import android.net.Uri;

import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.network.rest.RestClient;
import com.selnenia.kace.common.network.rest.RestResponse;
import com.selnenia.kace.common.network.ssl.SSLCertificate;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SessionImpl {
    boolean mSSL;
    String mServer;
    String mUser;
    String mPassword;
    Set<SSLCertificate.Trust> mTrust;
    String mProtocolString;
    RestClient mInfoClient;
    RestClient mLoginClient;

    public SessionImpl(boolean ssl, String server, String user, String password, Set<SSLCertificate.Trust> trust) {
        mSSL = ssl;
        mServer = server;
        mUser = user;
        mPassword = password;
        mTrust = trust;

        // The protocol is chosen once here, so every URL built by this session uses the same
        // scheme.
        mProtocolString = mSSL ? "https" : "http";

        mInfoClient = null;
        mLoginClient = null;
    }

    public Uri.Builder getUriBuilder(String uri) {
        return buildUri(uri).buildUpon();
    }

    public Uri buildUri(String uriString) {
        return Uri.parse(buildUrlString(uriString));
    }

    public String buildUrlString(String uriString) {
        return buildUrlString(mProtocolString, mServer, uriString);
    }

    public String buildUrlString(String server, String uriString) {
        return buildUrlString(mProtocolString, server, uriString);
    }

    public static String buildUrlString(String protocol, String server, String uriString) {
        return protocol + "://" + server + uriString;
    }

    public void addCountOptions(Uri.Builder builder, int offset, int limit) {
        // Uses the older start/count parameters.
        addCountOptions(builder, offset, limit, false);
    }

    public void addCountOptions(Uri.Builder builder, int offset, int limit, Boolean newAPI) {
        // newAPI is unboxed, so it must not be null. With the new API, offset 20 and limit 10 add
        // paging="limit 10 offset 20", and a limit of -1 adds no paging at all.
        if (newAPI) {
            if (limit != -1) {
                builder.appendQueryParameter("paging", "limit " + String.valueOf(limit) + " offset " + String.valueOf(offset));
            }
        } else {
            // With the older API, a limit of -1 means no limit and is sent as
            // count=Integer.MAX_VALUE, which is 2147483647.
            if (limit == -1) {
                builder.appendQueryParameter("start", String.valueOf(offset));
                builder.appendQueryParameter("count", String.valueOf(Integer.MAX_VALUE));
            } else {
                builder.appendQueryParameter("start", String.valueOf(offset));
                builder.appendQueryParameter("count", String.valueOf(limit));
            }
        }
    }

    /**
     * Add to the Uri Builder the given suffix and suffix value if neither is <code>null</code> or empty and the call doesn't throw an exception.
     *
     * @param uriBuilder  the Uri builder
     * @param optionName  the suffix
     * @param optionValue the suffix value
     * @return true if the Uri Builder was updated, otherwise false
     */
    public boolean addOptions(Uri.Builder uriBuilder, String optionName, String optionValue) {
        if (optionName == null || optionName.isEmpty() || optionValue == null || optionValue.isEmpty()) {
            return false;
        }
        try {
            uriBuilder.appendQueryParameter(optionName, optionValue);
            return true;
        } catch (Exception ex) {
            // Failures are logged under the tag "addOptions" and reported as false instead of
            // being rethrown.
            DebugLog.e("addOptions", ex);
        }
        return false;
    }

    public String composeErrorMessage(RestResponse response) {
        boolean doTheDefault = true;

        StringBuilder sb = new StringBuilder("");
        sb.append(response.getHttpResponseCode());
        sb.append(" - ");

        if (response.getJson() != null) {
            try {
                // The "message" key wins over "error". For example, a 500 response with
                // {"message":"x"} gives "500 - x".
                if (response.getJson().has("message")) {
                    sb.append(response.getJson().get("message"));
                    doTheDefault = false;

                } else if (response.getJson().has("error")) {
                    sb.append(response.getJson().get("error"));
                    doTheDefault = false;
                }
            } catch (JSONException e) {
                // default message
            }
        }

        // If neither key yields text, the raw response body is appended; if that is null too, the
        // result is only the code followed by " - ".
        if (doTheDefault && response.getResponse() != null) {
            sb.append(response.getResponse());
        }

        return sb.toString();
    }

    protected String safeSpiceToken(String token) {
        if (token == null) {
            token = "";
        } else if (token.length() > 8) {
            token = token.substring(0, 4) + ".." + token.substring(token.length() - 4);
        }
        return token;
    }

    protected String safeSpiceKey(String key) {
        if (key == null) {
            key = "";
        } else if (key.length() > 80) {
            // Caps a key near 80 characters: the first 39, the whole key's hash and the last 39, so
            // keys that differ only in the middle (e.g. a machine's open and all tickets) stay apart.
            key = key.substring(0, 39) + "." + Integer.toHexString(key.hashCode()) + "." + key.substring(key.length() - 39);
        }
        return key;
    }

    /**
     * Subclasses decide whether these methods build a new client or reuse one; the login client is
     * the one expected to carry credentials.
     */
    public abstract RestClient createInfoClient();

    public abstract RestClient getInfoClient();

    public abstract RestClient createLoginClient();

    public abstract RestClient getLoginClient();
}
