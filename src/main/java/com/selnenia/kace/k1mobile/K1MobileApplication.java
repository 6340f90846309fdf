/*
 * Holds process-wide app state in static fields and starts shared services when the process is
 * created. onCreate sets the shared context, fonts, crash reporting, the image loader, queue
 * settings, a local broadcast receiver, EventBus registration and activity lifecycle tracking, and
 * onTerminate undoes the receiver, bus and lifecycle hooks. Other code reads and writes sessions,
 * server login details and flags through the static getters and setters, so these values last only
 * as long as the process. Notification events from the bus are kept both in memory and in
 * preferences, and the lifecycle counter decides whether the app counts as returning from a long
 * stay in the background.
 */
package com.selnenia.kace.k1mobile;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.selnenia.kace.common.network.rest.SecureImageDownloader;
import com.selnenia.kace.common.utilities.TypefaceOverride;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.domain.QueuesSettings;
import com.selnenia.kace.k1mobile.domain.SessionInformation;
import com.selnenia.kace.k1mobile.event.AlertCountResetEvent;
import com.selnenia.kace.k1mobile.event.NotificationEvent;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.notifications.GCMRegistrationService;
import com.selnenia.kace.k1mobile.preferences.Preferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.config.ACRAConfiguration;
import org.acra.config.ACRAConfigurationException;
import org.acra.config.ConfigurationBuilder;
import org.acra.sender.HttpSender;

/**
 * The form URI here is a placeholder; onCreate builds the real crash-log URL at runtime and passes
 * it to ACRA.
 */
@ReportsCrashes(formUri = "URL_SET_DYNAMICALLY", httpMethod = HttpSender.Method.POST,
                mode = ReportingInteractionMode.DIALOG, reportType = HttpSender.Type.JSON, resDialogText = R.string.crash_dialog_text,
                resDialogTitle = R.string.crash_dialog_title)
public class K1MobileApplication extends Application implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Package-private so LastNotificationPoster can read it; onCreate restores it from preferences
     * and the EventBus handlers below replace or clear it.
     */
    static NotificationEvent mLastNotificationEvent;

    private static Context mContext;
    private static K1000.Session mSession;
    private static K1000.NotificationSession mNotificationSession;
    private static SessionInformation mSessionInfo;
    private static QueuesSettings mQueuesSettings;
    private static String mLastServerLogin = "";
    private static boolean mLastServerUsesSsl;
    private static boolean mLastServerNeedsOrg;
    private static boolean mAllowQueueAccess = true;
    private static BroadcastReceiver mNetworkIntentReceiver;
    private static GoogleApiClient mGoogleApiClient;
    private static Location mLastLocation;
    private static boolean requiresPinScreen;
    private static String mUpgradeAppID;

    private static boolean mIsUnderUnitTest;
    private static LifecycleListener lifecycleListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because later steps, such as QueuesSettings and the delayed network
        // broadcast, reach the context through getAppContext, which returns null until this runs.
        mContext = getApplicationContext();
        // Override default typeface
        TypefaceOverride.setDefaultTypefaceName("OpenSans");
        TypefaceOverride.overrideEveryTypeface(this);
        // switch between logging (development) and crash reporting (acceptance or production)
        if (!Utilities.isDebugging() && !ACRA.isACRASenderServiceProcess()) {
            // Initialize ACRA IF we are NOT debugging AND NOT ACRA SENDER (avoids multiple sendings at once)
            try {
                // The crash-log endpoint is the notification server URL followed directly by
                // "mobile_device/crash_log"; the concatenation adds no separator.
                ACRAConfiguration config = new ConfigurationBuilder(this).setFormUri(GCMRegistrationService.getNotificationServerUrl() +
                                "mobile_device/crash_log").build();
                ACRA.init(this, config);
            } catch (ACRAConfigurationException e) {
                // Ignore ACRA errors caused by incorrect config
            }
        }
        // Initialize sources of graphics
        initImageLoader(getApplicationContext());
        // Initialize queue settings
        mQueuesSettings = new QueuesSettings(getAppContext());

        // Setup network intent receiver
        setupNetworkIntentReceiver();

        // Register for events
        registerForEventBus();

        // Get the last notification event
        mLastNotificationEvent = Preferences.getInstance().getLastNotificationEvent();
        // Start the lifecycle listener
        lifecycleListener = new LifecycleListener();
        // Registered last; clearBackgroundedFlag and wasBackgrounded dereference
        // lifecycleListener, so they must not be called before onCreate reaches this point.
        registerActivityLifecycleCallbacks(lifecycleListener);
    }

    /**
     * Configures the global ImageLoader singleton; denying multiple sizes keeps at most one
     * decoded size per image URI in the memory cache.
     */
    public static void initImageLoader(Context context) {
        // Images are fetched through the secure downloader; the disk cache is cleared on every init
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context)
                .imageDownloader(new SecureImageDownloader(context))
                .denyCacheImageMultipleSizesInMemory();

        if (Utilities.isDebuggable()) {
            config.writeDebugLogs();
        }
        ImageLoaderConfiguration configuration = config.build();
        ImageLoader.getInstance().init(configuration);
        ImageLoader.getInstance().clearDiskCache();
    }

    /**
     * Tears down the receiver, bus subscription and lifecycle listener that onCreate set up; the
     * platform calls this only in emulated processes, so on devices these hooks normally last for
     * the whole process.
     */
    @Override
    public void onTerminate() {
        // Unregister from events
        unregisterForEventBus();
        // Cleanup network intent receiver
        shutdownNetworkIntentReceiver();
        // Unhook the lifecycle listener
        unregisterActivityLifecycleCallbacks(lifecycleListener);
        // Do cleanup
        super.onTerminate();
    }

    public static Context getAppContext() {
        return mContext;
    }

    public static K1000.Session getSession() {
        return mSession;
    }

    public static void setSession(K1000.Session session) {
        mSession = session;
    }

    public static K1000.NotificationSession getNotificationSession() {
        return mNotificationSession;
    }

    public static void setNotificationSession(K1000.NotificationSession notificationSession) {
        mNotificationSession = notificationSession;
    }

    public static SessionInformation getSessionInfo() {
        return mSessionInfo;
    }

    public static void setSessionInfo(SessionInformation sessionInfo) {
        mSessionInfo = sessionInfo;
    }

    public static QueuesSettings getQueuesSettings() {
        return mQueuesSettings;
    }

    /**
     * Posts the new settings as a sticky event before storing them, so subscribers that register
     * later still receive the most recent settings.
     */
    public static void setQueuesSettings(QueuesSettings queuesSettings) {
        EventBus.getDefault().postSticky(queuesSettings);
        mQueuesSettings = queuesSettings;
    }

    public static String getLastServerLogin() {
        return mLastServerLogin;
    }

    public static void setLastServerLogin(String lastServerLogin) {
        mLastServerLogin = lastServerLogin;
    }

    public static boolean getLastServerUsesSsl() {
        return mLastServerUsesSsl;
    }

    public static void setLastServerUsesSsl(boolean lastServerUsesSsl) {
        mLastServerUsesSsl = lastServerUsesSsl;
    }

    public static boolean getLastServerNeedsOrg() {
        return mLastServerNeedsOrg;
    }

    public static void setLastServerNeedsOrg(boolean lastServerNeedsOrg) {
        mLastServerNeedsOrg = lastServerNeedsOrg;
    }

    public static boolean getAllowQueueAccess() {
        return mAllowQueueAccess;
    }

    public static void setAllowQueueAccess(boolean allowQueueAccess) {
        mAllowQueueAccess = allowQueueAccess;
    }

    /**
     * The receiver is static, so it is registered at most once per process, and a call while it is
     * set does nothing; it listens locally for "intent-network-delayed".
     */
    private void setupNetworkIntentReceiver() {
        if (mNetworkIntentReceiver == null) {
            mNetworkIntentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    scheduleNetworkIntent(intent.getExtras());
                }
            };

            // Setup and register receiver
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(mNetworkIntentReceiver, new IntentFilter("intent-network-delayed"));
        }
    }

    /**
     * Nulling the field lets setupNetworkIntentReceiver register a fresh receiver later; with none
     * registered this does nothing.
     */
    private void shutdownNetworkIntentReceiver() {
        if (mNetworkIntentReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mNetworkIntentReceiver);
            mNetworkIntentReceiver = null;
        }
    }

    /**
     * Re-broadcasts a delayed request as "intent-network" carrying only the "cmd-message" extra,
     * since the delay is used up here; a null bundle is ignored.
     */
    private void scheduleNetworkIntent(final Bundle extras) {
        if (extras != null) {
            long delay = extras.getLong("cmd-delay", 0);

            Runnable runnable = new Runnable() {
                public void run() {
                    // Send intent
                    Intent intent = new Intent("intent-network");
                    intent.putExtra("cmd-message", extras.getString("cmd-message"));
                    LocalBroadcastManager.getInstance(K1MobileApplication.getAppContext()).sendBroadcast(intent);
                }
            };

            // Execute after delay
            ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
            // Delays under 1 ms become 1, so a missing "cmd-delay" (0) or a negative value fires
            // after 1 ms, while 2500 stays 2500 ms. Each call gets its own single-thread executor,
            // and shutting it down right after scheduling still lets the delayed task run by
            // default, after which the thread ends.
            worker.schedule(runnable, (delay < 1) ? 1 : delay, TimeUnit.MILLISECONDS);
            worker.shutdown();
        }
    }

    private void registerForEventBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterForEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this by reflection on the main thread, hence the warning suppression; the
     * event is saved to preferences first so onCreate can read it back after a restart.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(NotificationEvent event) {
        // Save latest last notification event in preferences and read it in on restart
        Preferences.getInstance().setLastNotificationEvent(event);
        // Store last notification event
        mLastNotificationEvent = event;
    }

    /**
     * Clearing both the saved and the in-memory event leaves LastNotificationPoster nothing to
     * repost until a new NotificationEvent arrives.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(AlertCountResetEvent event) {
        // Clear last notification event from preferences
        Preferences.getInstance().setLastNotificationEvent(null);
        // Clear last notification event
        mLastNotificationEvent = null;
    }

    public static NotificationEvent getLastNotificationEvent() {
        return mLastNotificationEvent;
    }

    /**
     * Builds a location client with this application as its callback target but does not connect
     * it, so getLastLocation stays null until onConnected has run.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Takes a single snapshot of the fused last location, which may itself be null; it changes
        // only when the client connects again.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {}

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Forgets the stored backgrounding time, so wasBackgrounded returns false until every started
     * activity has stopped again.
     */
    public static void clearBackgroundedFlag() {
        lifecycleListener.clearFlag();
    }

    /**
     * True only when fewer than two activities are started and more than 600000 ms (10 minutes)
     * have passed since the count last fell to zero. Example: the last activity stops at time t
     * and one starts at t plus 11 minutes, giving a count of 1 and 660000 ms, so true; with no
     * stored time the elapsed value is 0, so false.
     */
    public static boolean wasBackgrounded() {
        return lifecycleListener.getActivitiesRunning() < 2
                && lifecycleListener.timeSinceLastBackgrounding() > 10 * 60 * 1000;
    }

    public static Location getLastLocation() {
        return mLastLocation;
    }

    public static boolean getRequiresPinScreen() {
        return requiresPinScreen;
    }

    public static void setRequiresPinScreen(boolean value) {
        requiresPinScreen = value;
    }

    public static String getUpgradeApplicationID() {
        return mUpgradeAppID;
    }

    public static void setUpgradeApplicationID(String upgradeAppID) {
        mUpgradeAppID = upgradeAppID;
    }

    /**
     * Tracks started minus stopped activities and records the moment the count drops to zero;
     * onCreate creates the only instance.
     */
    class LifecycleListener implements Application.ActivityLifecycleCallbacks {
        private int activitiesRunning = 0;
        private Date lastBackgrounding = null;

        private LifecycleListener() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        private void clearFlag() {
            lastBackgrounding = null;
        }

        private int getActivitiesRunning() {
            return activitiesRunning;
        }

        /**
         * Returns 0 when nothing is stored, which keeps wasBackgrounded false.
         */
        private long timeSinceLastBackgrounding() {
            if (lastBackgrounding == null) {
                return 0;
            }
            Date curTime = new Date();
            return curTime.getTime() - lastBackgrounding.getTime();
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            activitiesRunning++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Only the step down to zero records a time; stops while another activity is still
            // started leave the earlier time unchanged.
            activitiesRunning--;
            if (activitiesRunning == 0) {
                lastBackgrounding = new Date();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
