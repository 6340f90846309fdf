package com.selnenia.kace.k1mobile.activities.login;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;

import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.InitialActivity;
import com.selnenia.kace.k1mobile.activities.settings.ImportPreferencesActivity;
import com.selnenia.kace.k1mobile.fragments.login.LoginFragment;
import com.selnenia.kace.k1mobile.preferences.Preferences;
import com.selnenia.kace.k1mobile.preferences.Security;

/**
 * The Activity used to render the Login/Register fragment.
 *
 */
public class LoginActivity extends AbstractLoginActivity implements LoginFragment.EventListener
{
    /** Constant used to tell the onActivityResult callback this is a Preference Import event. */
    private static final int PREFERENCE_IMPORT_REQUEST = 16;

    @Override
    protected Fragment createFragment()
    {
        return LoginFragment.newInstance(this);
    }


    /**
     * Overrides the pending transition animations.
     *
     * @param enterAnim is the transition animations for starting the new activity
     * @param exitAnim are the transition animations for finishing the old activity
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim)
    {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Preferences prefs = Preferences.getInstance();
        // Stored credentials without a security hash cannot be checked, so the activity closes
        // before any import prompt or layout work.
        if(prefs.getLoginCredentialCount() > 0 && !Security.hashIsSet()) {
            // If we can't auth, we shouldn't be here.
            finish();
            return;
        }

        // The import is offered once; both cancel paths and every import result mark it performed.
        if (!prefs.isInitialImportPerformed()) {
            tryToImportPrefs();
        }
        if (!VersionDependent.deviceIsTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Helper method that tries to import preferences from another
     * app if possible.
     */
    private void tryToImportPrefs()
    {
        final Intent sendIntent = ImportPreferencesActivity.requestPreferencesIntent();
        // The prompt is shown only when some installed app can answer the request intent,
        // otherwise starting it would fail.
        if (sendIntent.resolveActivity(getPackageManager()) != null) { // We can do an intent.
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setTitle(R.string.login_import_available_title);
            dialog.setMessage(getString(R.string.login_import_available_message));
            // The negative button and the cancel listener both mark the import performed, so
            // backing out of the dialog counts as declining.
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Preferences prefs = Preferences.getInstance();
                    prefs.markInitialImportPerformed();
                }
            });
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.import_string), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The result comes back through onActivityResult with this request code.
                    startActivityForResult(sendIntent, PREFERENCE_IMPORT_REQUEST);
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    Preferences prefs = Preferences.getInstance();
                    prefs.markInitialImportPerformed();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Copy the "fromLoginActivity" extra if it's present.
     *
     * @param src is the source intent
     * @param dst is the intent to copy the extra into
     */
    public static void copyActivitySource(Intent src, Intent dst)
    {
        // The extra is copied only when true, so a missing extra and false both leave the
        // destination intent untouched.
        boolean fromLogin = src.getBooleanExtra("fromLoginActivity", false);
        if (fromLogin) {
            dst.putExtra("fromLoginActivity", fromLogin);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // Settings, logout and home are hidden because no user is logged in on this screen.
        menu.findItem(R.id.menu_settings).setVisible(false);
        menu.findItem(R.id.menu_logout).setVisible(false);
        menu.findItem(R.id.menu_home).setVisible(false);
        return true;
    }

    /**
     * Checks to see if the intent was from a login activity.
     *
     * @param src is the source intent
     * @return true if it was, false otherwise
     */
    public static boolean isFromLoginActivity(Intent src)
    {
        return src.getBooleanExtra("fromLoginActivity", false);
    }

    /**
     * Helper method to handle import result from user.
     *
     * @param resultCode is the result code.
     * @param data is the passed in data.
     */
    private void handleImportResult(int resultCode, Intent data)
    {
        Preferences prefs = Preferences.getInstance();
        // Marked performed before checking the result, so even a failed import is not offered
        // again.
        prefs.markInitialImportPerformed();
        switch (resultCode) {
        case Activity.RESULT_OK:
            // Replace our current settings with the imported settings.
            Preferences.getInstance().importPreferences(data);

            // Now move from the login screen to the main activity.
            finish();
            // The new task flag is added because this activity has already called finish.
            Intent intent = new Intent(this, InitialActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            break;
        default:
            // Any result other than OK, including cancellation, is shown as an invalid import.
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setTitle(R.string.login_import_failed_title);
            dialog.setMessage(getString(R.string.login_import_failed_invalid));
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.import_string), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                { }
            });
            dialog.show();
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
        case PREFERENCE_IMPORT_REQUEST:
            handleImportResult(resultCode, data);
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }
}
