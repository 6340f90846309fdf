// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (not
// served here). The plain stand-in service is always available.
package com.google.android.gms.common;

import android.app.PendingIntent;
import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        // This stub always returns SUCCESS, unlike the library, which checks the service installed
        // on the device.
        return ConnectionResult.SUCCESS;
    }

    /** There is never anything to resolve, so no intent is returned. */
    public static PendingIntent getErrorPendingIntent(int errorCode, Context context, int requestCode) {
        return null;
    }
}
