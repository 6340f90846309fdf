package com.selnenia.kace.k1mobile.notifications;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.InitialActivity;
import com.selnenia.kace.k1mobile.event.NotificationEvent;
import com.selnenia.kace.k1mobile.preferences.Preferences;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.greenrobot.event.EventBus;

/**
 * Service that handles the broadcast intents by showing appropriate Android notifications.
 */
public class GCMIntentService extends IntentService {
    /** The GCM Sender ID (project number) used when registering with GCM. */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /** These are used to simulate an initial query notification when setting up notification. */
    private static final Object sInitialAlertLock = new Object();
    /**
     * Starts at 10 so the one simulated alert reports ten results. fakeInitialAlert swaps it to 0
     * under sInitialAlertLock, which is what limits the fake alert to a single post.
     */
    private static long sInitialAlertCount = 10L;

    public GCMIntentService() {
        super("GCMIntentService");
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. completeWakefulIntent is
     * reached on every path that doesn't throw, including empty extras and unrecognised message
     * types.
     */
    @Override protected void onHandleIntent(final Intent intent) {
        final Bundle extras = intent.getExtras();
        final GoogleCloudMessaging messagingClient = GoogleCloudMessaging.getInstance(this);
        final String messageType = messagingClient.getMessageType(intent);
        // An intent with no extras throws here when getExtras() returns null. Only a non-empty
        // bundle reaches the message-type checks.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                DebugLog.e("GCMIntentService: GoogleCloudMessaging Send Error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                DebugLog.e("GCMIntentService: GoogleCloudMessaging Deleted Message Error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Send a notification indicating a update.
                sendNotification(intent);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMReceiver.completeWakefulIntent(intent);
    }

    /**
     * Processes the message to be properly displayed to the user as a notification.
     * <p>
     * Monitoring alerts are also broadcast as a NotificationEvent on the EventBus.
     * @param intent the received GCM intent
     */
    private void sendNotification(final Intent intent) {
        DebugLog.v("Push notification received: " + intent.toString());
        // Any other action is ignored, so no notification is shown and no event is posted.
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            @SuppressWarnings("unused") final Context context = K1MobileApplication.getAppContext();

            Intent notificationIntent = null;
            final String type = intent.getStringExtra("type");
            // A message without a "type" extra is ignored. Types other than the two below fall
            // through without any effect.
            final boolean ticketNotification = "ticket_status".equals(type);
            final boolean monitoringNotification = "monitor_query".equals(type);

            if (ticketNotification) {
                notificationIntent = buildDefaultNotificationIntent(intent);

                final String ticketParam = intent.getStringExtra("ticket");
                // A missing "ticket" extra gives 0. A non-numeric value throws
                // NumberFormatException and aborts the whole notification.
                final long ticketId = (ticketParam != null) ? Long.parseLong(ticketParam) : 0;
                notificationIntent.putExtra("TicketID", ticketId);

                final String title = intent.getStringExtra("title");
                // The ticket id, truncated to int, is both the PendingIntent request code and the
                // notification id. A later push for the same ticket therefore replaces the earlier
                // one, and ids that differ only above 32 bits collide.
                launchNotification(notificationIntent, (int)ticketId, title, R.drawable.icon_notification_service_desk);
            } else if (monitoringNotification) {
                final String queryParam = intent.getStringExtra("query");
                final long queryId = (queryParam != null) ? Long.parseLong(queryParam) : 0;

                final String title = intent.getStringExtra("title");

                final String countParam = intent.getStringExtra("count");
                // Missing numeric extras ("query", "count", "org") default to 0. A malformed
                // number throws before the count is summed or the event is posted.
                final long count = (countParam != null) ? Long.parseLong(countParam) : 0;

                final String orgParam = intent.getStringExtra("org");
                final long org = (orgParam != null) ? Long.parseLong(orgParam) : 0;

                final String username = intent.getStringExtra("user");

                final String serialNumber = intent.getStringExtra("serial");

                // This keeps the total alerts consistent with the total number sent by the server.
                Preferences.getInstance().sumMonitoringAlertsCount(count, serialNumber);

                // Broadcast the alert to any subscribers.
                NotificationEvent notificationEvent = new NotificationEvent(queryId, title, count, org, username, serialNumber);
                // The count is added to Preferences before the event is posted, so subscribers
                // that read the running total already see this alert included.
                EventBus.getDefault().post(notificationEvent);

                notificationIntent = buildDefaultNotificationIntent(intent);
                notificationIntent.putExtra("QueryID", queryId);
                notificationIntent.putExtra("Count", count);

                // Keyed by query id, so repeated alerts for one query update a single notification
                // rather than stacking.
                launchNotification(notificationIntent, (int)queryId, title, R.drawable.icon_home_monitoring);
            }
        }
    }

    /**
     * Build basic notification intent data from incoming GCM message data.
     * @param intent The intent containing information from GCM regarding the notification.
     * @return The built intent.
     */
    private Intent buildDefaultNotificationIntent(final Intent intent) {
        final Context context = K1MobileApplication.getAppContext();
        final String title = intent.getStringExtra("title");
        final String orgId = intent.getStringExtra("org");
        // A missing "org" extra gives 0.
        final long org = (orgId != null) ? Long.parseLong(orgId) : 0;
        final String username = intent.getStringExtra("user");
        final String serialNumber = intent.getStringExtra("serial");

        final Intent notificationIntent = new Intent(context, InitialActivity.class);
        // Needed because the activity is started from a notification, outside any existing task.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        notificationIntent.putExtra("K1Serial", serialNumber);
        notificationIntent.putExtra("OrgID", org);
        notificationIntent.putExtra("Username", username);
        return notificationIntent;
    }

    /**
     * Launch the final notification and display it to the user.
     * @param notificationIntent final Intent for the notification to launch
     * @param hashCode The request code and notification id for this notification.
     * @param title The title to display in the notification.
     * @param iconId The resource id of the desired icon to display in the notification.
     */
    private void launchNotification(final Intent notificationIntent, final int hashCode, final String title, final int iconId) {
        final Context context = K1MobileApplication.getAppContext();
        // Flags of 0 mean that if a PendingIntent with the same request code and intent already
        // exists, the system reuses it with its original extras. A repeated ticket or query id can
        // therefore open with stale TicketID, QueryID or Count values.
        final PendingIntent contentIntent = PendingIntent.getActivity(context, hashCode, notificationIntent, 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(iconId)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentTitle(title)
                .setTicker(title)
                .setAutoCancel(true);

        mBuilder.setContentIntent(contentIntent);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(hashCode, mBuilder.build());
    }

    /**
     * Fake sending a notification that we can use to simulate an alarm.
     */
    public static void fakeInitialAlert() {
        final Preferences pref = Preferences.getInstance();
        // Once any real notification event has been stored, no simulated alert is produced.
        if (pref.getLastNotificationEvent() != null) {
            return;
        } else {
            // The fake alert is only posted once.
            long temp;
            // The counter is read and cleared atomically, so concurrent callers cannot both see a
            // non-zero value and post twice.
            synchronized (sInitialAlertLock) {
                temp = GCMIntentService.sInitialAlertCount;
                GCMIntentService.sInitialAlertCount = 0L;
            }
            if (temp == 0)
                return;
            final NotificationEvent event = new NotificationEvent(0, "fake alert", temp, 1L, "admin", "blahblah");
            // new Handler() binds to the calling thread's Looper, so this method must be called
            // from a thread that has one, such as the main thread.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(event);
                }
            }, 15000L);
        }
    }
}
