/*
 * Runnable that reposts the application's last stored notification event on the default EventBus,
 * and does nothing when none is stored.
 */
package com.selnenia.kace.k1mobile;

import de.greenrobot.event.EventBus;

class LastNotificationPoster implements Runnable {
    final K1MobileApplication application;

    LastNotificationPoster(K1MobileApplication application) {
        this.application = application;
    }

    public void run() {
        Object event = K1MobileApplication.mLastNotificationEvent;
        if (event != null) {
            EventBus.getDefault().post(event);
        }
    }
}
