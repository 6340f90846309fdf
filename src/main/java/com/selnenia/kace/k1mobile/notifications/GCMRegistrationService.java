package com.selnenia.kace.k1mobile.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.domain.SessionInformation;
import com.selnenia.kace.k1mobile.domain.User;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.preferences.Preferences;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.concurrent.CountDownLatch;

import static com.selnenia.kace.k1mobile.notifications.GCMIntentService.SENDER_ID;

/**
 * Service that handles registration of the app with the Google Play Services (Cloud Messaging) servers
 * to receive Push Notifications from the notification server.
 */
public class GCMRegistrationService extends IntentService {
    // The hard-coded notification server (test).
    private static final String DEVELOPMENT_NOTIFICATION_NAME = "notify-sandbox.example";
    /**
     * Both servers use SSL, so getNotificationServerUrl always yields https whichever server is
     * chosen.
     */
    private static final boolean DEVELOPMENT_NOTIFICATION_SSL = true;

    // The hard-coded notification server (production).
    private static final String PRODUCTION_NOTIFICATION_NAME = "notify.example";
    private static final boolean PRODUCTION_NOTIFICATION_SSL = true;

    // Used to specify the type of request broadcasted within the app.
    public static final String MESSAGE = "message";
    public static final String REGISTER_GCM = "registerGcm";
    public static final String REGISTER_KACE = "registerKace";
    public static final String UNREGISTER_KACE = "unregisterKace";
    public static final String UNREGISTER_GCM = "unregisterGcm";

    private SpiceManager mSpiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * Determines whether to use the development notification server instead of the production notification server.
     * @return TRUE to use the development notification server, otherwise the production notification server is used.
     */
    public static boolean getDebugNotificationServer() {
        // The development server is used only when the build is debuggable and the preference is
        // set. A release build always goes to production regardless of the stored preference.
        return Utilities.isDebuggable() && Preferences.getInstance().getDebugNotificationServer();
    }

    /**
     * Gets the hard-coded Push Notifications server name.
     * @return The notification server name.
     */
    public static String getNotificationServerName() {
        return getDebugNotificationServer() ? DEVELOPMENT_NOTIFICATION_NAME : PRODUCTION_NOTIFICATION_NAME;
    }

    /**
     * Gets whether the Push Notifications servers use SSL.
     * @return TRUE if the notification server uses SSL, or FALSE if not.
     */
    public static boolean getNotificationServerSsl() {
        final boolean debug = getDebugNotificationServer();
        return debug ? DEVELOPMENT_NOTIFICATION_SSL : PRODUCTION_NOTIFICATION_SSL;
    }

    /**
     * Gets the hard-coded Push Notifications server URL.
     * @return The notification server name and scheme.
     */
    public static String getNotificationServerUrl() {
        final boolean ssl = getNotificationServerSsl();
        final String name = getNotificationServerName();
        return ( ssl ? "https" : "http") + "://" + name + "/";
    }

    /**
     * Simple Result class used to query results from the GCMRegistrationService class.
     */
    public static class Result {
        /** If null, no error occurred. Does not include GoogleCloudMessaging error codes. */
        public Exception error = null;

        /** Connection result code, -1 by default. */
        public int connectionResult = -1;
    }

    public GCMRegistrationService() {
        super("GCMRegistrationService");
    }

    @Override public void onCreate() {
        super.onCreate();
        // The SpiceManager is started once per service instance and stopped in onDestroy, so every
        // network call must happen between the two.
        if (!mSpiceManager.isStarted()) {
            mSpiceManager.start(this);
        }
    }

    @Override public void onDestroy() {
        if (mSpiceManager.isStarted()) {
            mSpiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * Returns the SpiceManager if it has been started.
     *
     * @return The started SpiceManager, or null if it has not been started.
     */
    private SpiceManager getSpiceManager() {
        if (mSpiceManager.isStarted()) {
            return mSpiceManager;
        }
        DebugLog.e("GCMRegistrationService: SpiceManager has not been started, returning null. Make sure network calls are only made after onRestart() or onStart()");
        // Callers dereference the result directly. A null here throws NullPointerException, which
        // the surrounding catch then logs as a register or unregister exception.
        return null;
    }

    @Override protected void onHandleIntent(final Intent intent) {
        final Bundle extras = intent.getExtras();
        if (!extras.isEmpty()) {
            final String message = extras.getString(GCMRegistrationService.MESSAGE);
            // This is a separate if, not part of the chain below, so REGISTER_GCM is checked
            // independently. registerGcmInternal itself calls registerKaceInternal when a session
            // exists, so no second call is needed here. A missing "message" extra throws
            // NullPointerException.
            if (message.equalsIgnoreCase(GCMRegistrationService.REGISTER_GCM)) {
                registerGcmInternal();
            }
            if (message.equalsIgnoreCase(GCMRegistrationService.REGISTER_KACE)) {
                registerKaceInternal();
            } else if (message.equalsIgnoreCase(GCMRegistrationService.UNREGISTER_KACE)) {
                unregisterKaceInternal();
            }
        }
    }

    /**
     * Logs the failure and broadcasts a delayed registration-failure message within the app.
     */
    private void signalRegistrationFailure(final Throwable cause) {
        String message = "";
        // The wrapped cause's message is preferred over the top-level one. If neither exists, an
        // empty message is logged.
        if ((cause != null) && (cause.getCause() != null) && (cause.getCause().getMessage() != null)) {
            message = cause.getCause().getMessage();
        } else if ((cause != null) && (cause.getMessage() != null)) {
            message = cause.getMessage();
        }
        DebugLog.e("Acme notification server: Error on POST: " + message);

        // Asks an in-app receiver to deliver "msg-registration-fail" after 10 000 ms, rather than
        // reporting the failure immediately.
        final Intent intent = new Intent("intent-network-delayed");
        intent.putExtra("cmd-delay", 10 * 1000L);
        intent.putExtra("cmd-message", "msg-registration-fail");
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
    }

    /**
     * Communicates with the Google Cloud Messaging service, registers the app with GCM servers and stores
     * the returned registration ID. Afterwards registers with the notification server if a session exists.
     */
    public void registerGcmInternal() {
        DebugLog.v("Google Play Services: attempting to register...");
        try {
            // A single countdown is shared by all four terminal callbacks. Each one counts down in
            // a finally block, so await() returns whether the callback succeeds or throws.
            final CountDownLatch latch = new CountDownLatch(1);
            // Note that we use OnNetListener<String> here since we want to store this data in Preferences if successful.
            final OnNetListener<String> listener = new OnNetListener<String>(null, OnNetListener.Timeout.IGNORE, null) { // We never timeout, just let it go.

                @Override public void onNetSuccess(final String result) {
                    try {
                        // A null or empty ID is logged but not stored, so any previously stored
                        // registration ID remains in Preferences.
                        if ((result != null) && !result.isEmpty()) {
                            DebugLog.i("Google Play Services: returned GCM Registration ID: " + result);
                            Preferences.getInstance().storeGcmRegistrationID(result);
                        } else {
                            DebugLog.e("Google Play Services: returned an EMPTY GCM Registration ID!");
                        }
                        super.onNetSuccess(result);
                    } finally {
                        latch.countDown();
                    }
                }

                @Override public boolean onNetFailure(final Throwable cause) {
                    boolean pause = false;
                    try {
                        pause = super.onNetFailure(cause);
                        // When the base listener asks to pause, nothing is logged here, but the
                        // latch is still released.
                        if (!pause) {
                            String message = "";
                            if ((cause != null) && (cause.getMessage() != null))
                                message = cause.getMessage();
                            DebugLog.e("Google Play Services: registration error: " + message);
                        }
                    } finally {
                        latch.countDown();
                    }
                    return pause;
                }

                @Override public void onNetCancel() {
                    try {
                        super.onNetCancel();
                    } finally {
                        latch.countDown();
                    }
                }

                @Override public void onNetRequestNotFound() {
                    try {
                        super.onNetRequestNotFound();
                    } finally {
                        latch.countDown();
                    }
                }
            };

            final SpiceTask<String> task = new SpiceTask<String>(String.class, listener) {

                @Override protected String loadData() throws Exception {
                    DebugLog.i("Acquiring GCM Registration ID in background process using Play Services API...");
                    final String registrationID = GoogleCloudMessaging.getInstance(K1MobileApplication.getAppContext()).register(SENDER_ID);
                    DebugLog.i("gcm.register() succeeded");
                    return registrationID;
                }

                @Override public String getSpiceKey() {
                    return "gcm.register";
                }
            };

            // The -1L cache duration is passed together with a fixed key of "gcm.register". This
            // blocks the worker thread until a callback fires; with timeouts set to IGNORE, a
            // callback that never arrives would block the worker indefinitely.
            getSpiceManager().execute(task, task.getSpiceKey(), -1L, listener);
            latch.await(); // Here we block current thread to wait until latch is counted down before continuing...

            DebugLog.v("Google Play Services: finished register attempt");

            // Try registering with the notification server immediately afterwards if there is a valid session.
            final K1000.Session session = K1000.getSession();
            // The notification server is registered only after the GCM ID callback has completed,
            // so registerKaceInternal reads whatever ID that attempt stored.
            if ((session != null) && (session.getSessionInfo() != null)) {
                registerKaceInternal();
            }
        } catch (Exception e) {
            String message = "";
            if (e.getMessage() != null) {
                message = e.getMessage();
            }
            DebugLog.e("Google Play Services: register exception: " + message);
        }
    }

    /**
     * Registers the GCM registration ID with the notification server.
     */
    private void registerKaceInternal() {
        DebugLog.v("Acme notification server: attempting to register...");
        try {
            final String registrationID = Preferences.getInstance().getGcmRegistrationID();
            // Without a GCM ID there is nothing to register, so the method returns early and no
            // failure broadcast is sent.
            if ((registrationID == null) || registrationID.isEmpty()) {
                DebugLog.w("Acme notification server: Unable to register - no GCM Registration ID.");
                return;
            }
            final CountDownLatch latch = new CountDownLatch(1);
            // Throws if K1000.getSession() is null. The exception is caught below and only logged,
            // with no failure broadcast.
            final SessionInformation session = K1000.getSession().getSessionInfo();
            final OnNetListener<Boolean> listener = new OnNetListener<Boolean>(null, OnNetListener.Timeout.IGNORE, null) { // We never timeout, just let it go.

                @Override public void onNetStart() {
                    DebugLog.v("Acme notification server: register start.");
                    super.onNetStart();
                }

                @Override public void onNetSuccess(final Boolean result) {
                    try {
                        DebugLog.v("Acme notification server: register success.");
                        super.onNetSuccess(result);
                    } finally {
                        latch.countDown();
                    }
                }

                @Override public boolean onNetFailure(final Throwable cause) {
                    boolean pause = false;
                    try {
                        pause = super.onNetFailure(cause);
                        if (!pause) {
                            String message = "";
                            if (cause.getMessage() != null) {
                                message = cause.getMessage();
                            }
                            DebugLog.v("Acme notification server: register fail: " + message);
                            // Only non-paused failures trigger the delayed retry broadcast. A
                            // paused failure only releases the latch.
                            signalRegistrationFailure(cause);
                        }
                    } finally {
                        latch.countDown();
                    }
                    return pause;
                }

                @Override public void onNetCancel() {
                    try {
                        super.onNetCancel();
                    } finally {
                        latch.countDown();
                    }
                }

                @Override public void onNetRequestNotFound() {
                    try {
                        super.onNetRequestNotFound();
                    } finally {
                        latch.countDown();
                    }
                }
            };

            // Build and execute the request synchronously since we're in an IntentService.
            final String secret = session.ssl ? "https" : "http";
            // The session's user is cast to User. A different runtime type throws
            // ClassCastException, which is caught below and only logged.
            final SpiceTask task = K1000.getNotificationSession().registerNotify(registrationID, (long) session.restApiVersion, secret, session.serialNumber, ((User) session.user).name, !session.isEndUser, session.currentOrganization, listener);
            getSpiceManager().execute(task, task.getSpiceKey(), -1L, listener);
            latch.await(); // Here we block current thread to wait until latch is counted down before continuing...

            DebugLog.v("Acme notification server: finished register attempt");
        } catch (Exception e) {
            String message = "";
            if (e.getMessage() != null) {
                message = e.getMessage();
            }
            DebugLog.e("Acme notification server: register exception: " + message);
        }
    }

    /**
     * Unregisters the GCM registration ID from the notification server.
     */
    private void unregisterKaceInternal() {
        try {
            final String unregistrationID = Preferences.getInstance().getGcmRegistrationID();
            // An unregister request is sent only when a stored ID exists.
            if ((unregistrationID == null) || unregistrationID.isEmpty()) {
                DebugLog.w("Acme notification server: Unable to unregister - no GCM Registration ID.");
                return;
            }
            final CountDownLatch latch = new CountDownLatch(1);
            final OnNetListener<Boolean> listener = new OnNetListener<Boolean>(null, OnNetListener.Timeout.IGNORE, null) { // We never timeout, just let it go.

                @Override public void onNetStart() {
                    DebugLog.v("Acme notification server: unregister start.");
                    super.onNetStart();
                }

                @Override public void onNetSuccess(final Boolean result) {
                    try {
                        DebugLog.v("Acme notification server: unregister success.");
                        super.onNetSuccess(result);
                    } finally {
                        latch.countDown();
                    }
                }

                @Override public boolean onNetFailure(final Throwable cause) {
                    boolean pause = false;
                    try {
                        pause = super.onNetFailure(cause);
                        // Unlike register, an unregister failure is only logged and never
                        // broadcasts a retry.
                        if (!pause) {
                            String message = "";
                            if (cause.getMessage() != null) {
                                message = cause.getMessage();
                            }
                            DebugLog.v("Acme notification server: unregister fail: " + message);
                        }
                    } finally {
                        latch.countDown();
                    }
                    return pause;
                }

                @Override public void onNetCancel() {
                    try {
                        super.onNetCancel();
                    } finally {
                        latch.countDown();
                    }
                }

                @Override public void onNetRequestNotFound() {
                    try {
                        super.onNetRequestNotFound();
                    } finally {
                        latch.countDown();
                    }
                }
            };

            // Build and execute the request synchronously since we're in an IntentService.
            final SpiceTask task = K1000.getNotificationSession().unregisterNotify(unregistrationID, listener);
            getSpiceManager().execute(task, task.getSpiceKey(), -1L, listener);
            latch.await(); // Here we block current thread to wait until latch is counted down before continuing...

            DebugLog.v("Acme notification server: finished unregister attempt");
        } catch (Exception e) {
            String message = "";
            if (e.getMessage() != null) {
                message = e.getMessage();
            }
            DebugLog.e("Acme notification server: unregister exception: " + message);
        }
    }
}
