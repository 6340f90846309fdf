package com.selnenia.kace.k1mobile.activities.settings;

import android.os.Bundle;
import android.view.Menu;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseActivity;
import com.selnenia.kace.k1mobile.preferences.SettingsFragment;

/**
 * Hosts the application settings.
 */
public class SettingsActivity extends AbstractK1MBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        setTitle(R.string.settings_title);
        // After a configuration change the fragment manager has already restored the fragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, new SettingsFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // super runs first; before it the menu has no menu_settings item, and findItem would give
        // null.
        super.onCreateOptionsMenu(menu);
        // This screen is already the settings screen.
        menu.findItem(R.id.menu_settings).setVisible(false);
        return true;
    }
}
