/*
 * Gives the web view activities the app-wide menu. The menu is inflated before the base class adds
 * its own items. Settings, logout and home are hidden when there is no session. Help, home,
 * settings and logout are handled here; any other item goes to the base class.
 */
package com.selnenia.kace.k1mobile.activities.common;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.selnenia.kace.common.ui.AbstractWebViewActivity;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.help.HelpActivity;
import com.selnenia.kace.k1mobile.activities.home.HomeActivity;
import com.selnenia.kace.k1mobile.activities.settings.SettingsActivity;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.ui.LogoutDialogFragment;

/**
 * Web view activity with the menu shared by the K1Mobile activities.
 */
public abstract class AbstractK1MWebViewActivity extends AbstractWebViewActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflated first, so the items below exist when findItem looks them up.
        getMenuInflater().inflate(R.menu.activity_all, menu);
        super.onCreateOptionsMenu(menu);
        // Web pages are also shown from the login screen, where there is no session.
        if (K1000.getSession() == null) {
            menu.findItem(R.id.menu_settings).setVisible(false);
            menu.findItem(R.id.menu_logout).setVisible(false);
            menu.findItem(R.id.menu_home).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_help) {
            startActivity(new Intent(this, HelpActivity.class));
            return true;
        } else if (item.getItemId() == R.id.menu_home) {
            Intent intent = new Intent(this, HomeActivity.getHomeActivity());
            // If the home activity is already in the task, the activities above it are closed
            // instead of a second home being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // The slide runs from the left, as a move back toward home.
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            return true;
        } else if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (item.getItemId() == R.id.menu_logout) {
            // Logout happens only once the user confirms in the dialog.
            LogoutDialogFragment.confirmLogout(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
