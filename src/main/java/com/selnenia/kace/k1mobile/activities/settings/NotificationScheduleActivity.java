/*
 * Shows the notification do-not-disturb schedule settings in a single-fragment layout, under their
 * own title.
 */
package com.selnenia.kace.k1mobile.activities.settings;

import android.os.Bundle;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseActivity;
import com.selnenia.kace.k1mobile.preferences.NotificationScheduleSettingsFragment;

/**
 * Hosts the do-not-disturb schedule of the push notifications.
 */
public class NotificationScheduleActivity extends AbstractK1MBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        setTitle(R.string.notification_schedule_title);
        // A re-created activity already has its fragment restored by the fragment manager, so a
        // second one is not added.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, new NotificationScheduleSettingsFragment()).commit();
        }
    }
}
