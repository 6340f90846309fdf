/*
 * Sends the device's push-notification registration and its do-not-disturb schedule to the
 * server's /mobile_device endpoints. Each public method returns a SpiceTask that does no network
 * work until loadData runs. Its getSpiceKey builds a key from the call's arguments, with the token
 * shortened by safeSpiceToken and the whole key capped by safeSpiceKey. Every request goes through
 * a newly created login client that has been initialized with the session's server, credentials
 * and trust set. Any status code that a method does not accept becomes a SpiceException carrying
 * the text from composeErrorMessage.
 */
package com.selnenia.kace.k1mobile.network.k1000;

import android.net.Uri;
import android.os.Build;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.network.rest.NotifyClient;
import com.selnenia.kace.common.network.rest.RestClient;
import com.selnenia.kace.common.network.rest.RestResponse;
import com.selnenia.kace.common.network.ssl.SSLCertificate;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.domain.DoNotDisturbSchedule;
import com.selnenia.kace.k1mobile.domain.converter.JSONConverter;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.Set;

import org.json.JSONObject;

public class NotificationSessionImpl extends SessionImpl implements K1000.NotificationSession {

    public NotificationSessionImpl(boolean ssl, String server, String user, String password, Set<SSLCertificate.Trust> trust) {
        super(ssl, server, user, password, trust);
    }

    @Override
    public RestClient createInfoClient() {
        return new NotifyClient();
    }

    @Override
    public RestClient getInfoClient() {
        return createInfoClient();
    }

    @Override
    public RestClient createLoginClient() {
        NotifyClient client = new NotifyClient();
        client.initialize(mServer, mUser, mPassword, mTrust);
        return client;
    }

    @Override
    public RestClient getLoginClient() {
        return createLoginClient();
    }

    @Override
    public SpiceTask<Boolean> registerNotify(final String registrationId, final Long currentVersion, final String protocol, final String deviceId, final String currentUser, final boolean isOwner, final Long currentOrganization,
                                             INetListener<Boolean> netListener) {
        return new SpiceTask<Boolean>(Boolean.class, netListener) {

            @Override
            public String getSpiceKey() {
                return safeSpiceKey("registerNotify&token=" + safeSpiceToken(registrationId)
                        + "&sn=" + deviceId
                        + "&user=" + currentUser
                        + "&org=" + String.valueOf(currentOrganization));
            }

            @Override
            public Boolean loadData() throws Exception {
                // uri
                Uri.Builder builder = getUriBuilder("/mobile_device");

                // request
                JSONObject request = new JSONObject();
                request.put("k1_api_version", currentVersion);
                request.put("k1_protocol", protocol);
                // The server's end_user field is the opposite of isOwner, sent as text: isOwner
                // true gives "false".
                request.put("end_user", String.valueOf(!isOwner)); // inverted boolean
                request.put("serial", deviceId);
                request.put("user", currentUser);
                request.put("org", currentOrganization);
                request.put("token", registrationId);
                // The caller's protocol argument is sent as k1_protocol, while this "protocol"
                // field is always the fixed value "gcm".
                request.put("protocol", "gcm");
                request.put("product", Build.PRODUCT);
                request.put("device", Build.DEVICE);
                request.put("manufacturer", Build.MANUFACTURER);
                request.put("brand", Build.BRAND);
                request.put("model", Build.MODEL);
                // For example, release "8.1.0" with codename "REL" is sent as "8.1.0 (REL)".
                request.put("os_version", Build.VERSION.RELEASE + " (" + Build.VERSION.CODENAME + ")");
                request.put("app", Utilities.getApplicationVersion());

                // rest call
                RestResponse response = getLoginClient().post(builder.build(), request);

                // status code
                if (response.getHttpResponseCode() != 200) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                return true;
            }
        };
    }

    @Override
    public SpiceTask<Boolean> unregisterNotify(final String registrationId, INetListener<Boolean> netListener) {
        return new SpiceTask<Boolean>(Boolean.class, netListener) {

            @Override
            public String getSpiceKey() {
                return safeSpiceKey("unregisterNotify&token=" + safeSpiceToken(registrationId));
            }

            @Override
            public Boolean loadData() throws Exception {
                // uri
                Uri.Builder builder = getUriBuilder("/mobile_device");
                // The device is identified by its token in the query string, and the DELETE
                // carries no body.
                builder.appendQueryParameter("token", registrationId);

                // rest call
                RestResponse response = getLoginClient().delete(builder.build());

                if (response.getHttpResponseCode() != 200) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                return true;
            }
        };
    }

    @Override
    public SpiceTask<DoNotDisturbSchedule> getDoNotDisturbSchedule(final String registrationId, INetListener<DoNotDisturbSchedule> netListener) {
        return new SpiceTask<DoNotDisturbSchedule>(DoNotDisturbSchedule.class, netListener) {

            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getDoNotDisturbSchedule&token=" + safeSpiceToken(registrationId));
            }

            @Override
            public DoNotDisturbSchedule loadData() throws Exception {
                // uri
                Uri.Builder builder = getUriBuilder("/mobile_device/dnd");
                builder.appendQueryParameter("token", registrationId);

                // rest call
                RestResponse response = getLoginClient().get(builder.build());

                // A 200 with a JSON body is converted into a schedule, and a 200 without JSON is
                // treated as an error. A 404 returns null, meaning no schedule exists, so callers
                // must accept a null result.
                switch (response.getHttpResponseCode()) {
                    case 200:
                        if (response.getJson() != null) {
                            return JSONConverter.jsonToDomain(response.getJson(), new DoNotDisturbSchedule());
                        }
                        throw new SpiceException(composeErrorMessage(response));

                    case 404: // no schedule -- return null
                        return null;

                    default:
                        throw new SpiceException(composeErrorMessage(response));
                }
            }
        };
    }

    @Override
    public SpiceTask<Boolean> setDoNotDisturbSchedule(final DoNotDisturbSchedule doNotDisturbSchedule, INetListener<Boolean> netListener) {
        return new SpiceTask<Boolean>(Boolean.class, netListener) {

            @Override
            public String getSpiceKey() {
                // Every schedule field is part of the key, so a changed schedule gets a new key.
                // getFrom and getTo must be non-null, or building the key throws.
                return safeSpiceKey("setDoNotDisturbSchedule" +
                        "&token=" + safeSpiceToken(doNotDisturbSchedule.getToken()) +
                        "&always=" + doNotDisturbSchedule.isAlways() +
                        "&from=" + doNotDisturbSchedule.getFrom().getTimeInMillis() +
                        "&to=" + doNotDisturbSchedule.getTo().getTimeInMillis() +
                        "&daysOfWeek=" + doNotDisturbSchedule.getDaysOfWeek());
            }

            @Override
            public Boolean loadData() throws Exception {
                // uri
                Uri.Builder builder = getUriBuilder("/mobile_device/dnd");

                // json request
                JSONObject request = JSONConverter.domainToJson(doNotDisturbSchedule);

                // rest call
                RestResponse response = getLoginClient().post(builder.build(), request);

                int code = response.getHttpResponseCode();
                // Unlike registerNotify, a 201 is accepted here as well as a 200.
                if (code != 200 && code != 201) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                return true;
            }
        };
    }

    @Override
    public SpiceTask<Boolean> clearDoNotDisturbSchedule(final String registrationId, INetListener<Boolean> netListener) {
        return new SpiceTask<Boolean>(Boolean.class, netListener) {

            @Override
            public String getSpiceKey() {
                return safeSpiceKey("clearDoNotDisturbSchedule&token=" + safeSpiceToken(registrationId));
            }

            @Override
            public Boolean loadData() throws Exception {
                // uri
                Uri.Builder builder = getUriBuilder("/mobile_device/dnd");
                builder.appendQueryParameter("token", registrationId);

                // rest call
                RestResponse response = getLoginClient().delete(builder.build());

                switch (response.getHttpResponseCode()) {
                    case 200:
                    // A 404 is counted as success, so clearing when no schedule exists still
                    // returns true.
                    case 404: // no schedule
                        return true; // success

                    default:
                        throw new SpiceException(composeErrorMessage(response));
                }
            }
        };
    }
}
