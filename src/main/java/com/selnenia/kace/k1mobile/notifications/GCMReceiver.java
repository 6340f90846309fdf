package com.selnenia.kace.k1mobile.notifications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the push broadcasts and hands each one to GCMIntentService while holding a wake lock;
 * the service releases it with completeWakefulIntent when done.
 */
public class GCMReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The explicit component makes the intent start GCMIntentService of this package and no
        // other.
        ComponentName service = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
        // Result of the ordered broadcast, set once the service has been started.
        setResultCode(Activity.RESULT_OK);
    }
}
