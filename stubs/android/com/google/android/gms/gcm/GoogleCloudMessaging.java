// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (not served
// here). Play services is the phone's own service; this plain version registers on the spot.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging sInstance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    /** Returns a registration token made on the spot (a random UUID). */
    public String register(String... senderIds) throws IOException {
        // This stub never throws, while the library throws IOException when registration with the
        // server fails.
        return UUID.randomUUID().toString();
    }

    /** The "message_type" extra of a push intent; a plain message carries none. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
