package com.selnenia.kace.k1mobile.activities.help;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseActivity;
import com.selnenia.kace.k1mobile.activities.login.LoginActivity;
import com.selnenia.kace.k1mobile.domain.SessionInformation;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * Shows the app's version, the server of the session if there is one, and the license.
 * Reachable from the login screen's help, so it needs no session.
 */
public class AboutActivity extends AbstractK1MBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.title_activity_about);
        setSubtitleVisibility(View.GONE);

        ((TextView) findViewById(R.id.about_version)).setText(
                getString(R.string.about_version, Utilities.getApplicationVersion()));

        SessionInformation si = K1000.getSessionInfo();
        // The server line needs session info and is skipped when opened from the login screen. It
        // then stays as the layout defines it.
        if (si != null && !LoginActivity.isFromLoginActivity(getIntent())) {
            TextView server = (TextView) findViewById(R.id.about_server);
            server.setText(getString(R.string.about_server, si.serverName, si.serverVersion));
            server.setVisibility(View.VISIBLE);
        }

        ((TextView) findViewById(R.id.about_license)).setText(
                Utilities.stringFromRawResource(this, R.raw.us_sta));
    }

    /**
     * When not opened from the login screen, builds the standard menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // From the login screen the menu stays empty, since there is no session for its items to
        // act on.
        if (!LoginActivity.isFromLoginActivity(getIntent())) {
            super.onCreateOptionsMenu(menu);
        }
        return true;
    }
}
