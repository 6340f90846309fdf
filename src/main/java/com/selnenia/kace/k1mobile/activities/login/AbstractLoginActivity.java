/*
 * Base for the login screens: on creation it shows the single-fragment layout, warns about Google
 * Play Services on a fresh start, and adds the subclass's fragment to the container. The warning
 * reads a Play Services status stored in Preferences and, for a disabled, missing or outdated
 * service, shows an alert dialog whose bundle carries REQUEST_CODE_KEY. The button callbacks use
 * that key to tell this dialog from others: a positive click sends the Play Services resolution
 * intent and updates the stored status, while other buttons on it are ignored.
 */
package com.selnenia.kace.k1mobile.activities.login;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.os.Bundle;

import com.selnenia.kace.common.ui.AlertDialogFragment;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseActivity;
import com.selnenia.kace.k1mobile.preferences.Preferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Base abstract activity for the login screens.
 *
 */
public abstract class AbstractLoginActivity extends AbstractK1MBaseActivity implements AlertDialogFragment.Callback
{
    /** The ID required for the Google Play Services update warning dialog. */
    private static final int UPDATE_PLAY_SERVICES = 1;

    /** Base constant string for the keys of this class. */
    private static final String BASE = "com.selnenia.kace.k1mobile.activities.login.AbstractLoginActivity.";

    /** The constant used to determine the error dialog request code. */
    private static final String REQUEST_CODE_KEY = BASE + "RequestCode";

    /** The tag associated with the alert dialog fragment. */
    private static final String ALERT_DIALOG = "AlertDialog";

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        // A null bundle means a fresh start, so a configuration change does not show the warning
        // again.
        if (savedInstanceState == null) {
            checkForGooglePlayServicesUpdate(this);
        }
        FragmentManager fm = getFragmentManager();
        Fragment login = fm.findFragmentById(R.id.fragmentContainer);

        // After recreation the fragment manager already holds the fragment, so a new one is added
        // only when the container is empty; adding it unconditionally would stack duplicates.
        if (login == null) {
            login = createFragment();
            fm.beginTransaction().add(R.id.fragmentContainer, login).commit();
        }
    }

    /**
     * Create the concrete fragment type to put into the container represented by
     * {@link R.id#fragmentContainer}.
     * @return the fragment
     */
    protected abstract Fragment createFragment();

    /**
     * Request that the user update Google Play Services if it is required.
     * @param activity the activity
     */
    protected void checkForGooglePlayServicesUpdate(Activity activity)
    {
        if (!Utilities.isEmulating()) {
            Preferences prefs = Preferences.getInstance();

            // Stays null for any stored status other than the three codes below, and then no
            // dialog is shown.
            Integer stringToDisplay = null;
            int requiredState = prefs.getPlayServicesUpdateRequired();
            if (requiredState == ConnectionResult.SERVICE_DISABLED) {
                stringToDisplay = R.string.error_play_services_disabled;
            } else if (requiredState == ConnectionResult.SERVICE_MISSING) {
                stringToDisplay = R.string.error_play_services_missing;
            } else if (requiredState == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                stringToDisplay = R.string.error_play_services_out_of_date;
            }

            if (stringToDisplay != null) {
                Bundle data = new Bundle();
                // Tags the dialog so the button callbacks can recognise it as the update warning.
                data.putInt(REQUEST_CODE_KEY, UPDATE_PLAY_SERVICES);
                AlertDialogFragment dlg = AlertDialogFragment.newInstance(R.string.play_services_required_title,
                        stringToDisplay, R.string.ok, R.string.cancel,
                        android.R.drawable.ic_dialog_info, data);
                dlg.show(activity.getFragmentManager(), ALERT_DIALOG);
            }
        }
    }

    @Override
    public void alertDialogPositiveButtonClicked(Bundle data)
    {
        // Bundles without the key come from other dialogs and are passed to the base class.
        if (data.containsKey(REQUEST_CODE_KEY)) {
            int requestCode = data.getInt(REQUEST_CODE_KEY);
            if (requestCode == UPDATE_PLAY_SERVICES) {
                try {
                    Preferences prefs = Preferences.getInstance();
                    // When no resolution intent is returned, nothing is sent, but the stored
                    // status is still changed below.
                    PendingIntent pendingIntent =
                            GooglePlayServicesUtil.getErrorPendingIntent(prefs.getPlayServicesUpdateRequired(), this, 0);
                    if (pendingIntent != null) {
                        pendingIntent.send();
                    }
                    // RESOLUTION_REQUIRED matches none of the three codes checked when the warning
                    // is built, so the dialog is not shown again on later fresh starts.
                    prefs.setPlayServicesUpdateRequired(ConnectionResult.RESOLUTION_REQUIRED);
                } catch (PendingIntent.CanceledException e) {
                    // Problem showing Google Play Services intent.
                }
            }
        } else {
            super.alertDialogPositiveButtonClicked(data);
        }
    }

    @Override
    public void alertDialogNegativeButtonClicked(Bundle data)
    {
        // Cancelling the update warning only dismisses it; the stored status is unchanged, so it
        // shows again on the next fresh start.
        if (!data.containsKey(REQUEST_CODE_KEY)) {
            super.alertDialogNegativeButtonClicked(data);
        }
    }

    @Override
    public void alertDialogNeutralButtonClicked(Bundle data)
    {
        if (!data.containsKey(REQUEST_CODE_KEY)) {
            super.alertDialogNeutralButtonClicked(data);
        }
    }
}
