package com.selnenia.kace.k1mobile.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.selnenia.kace.k1mobile.Manifest;
import com.selnenia.kace.k1mobile.preferences.Preferences;

/**
 * Hands this app's settings, saved accounts and certificates to another build of the app that
 * asks for them with startActivityForResult. Only a caller holding PREF_IMPORT gets them.
 */
public class ImportPreferencesActivity extends Activity {
    /** The package of the released app, which holds the settings to import. */
    private static final String RELEASE_PACKAGE = "com.selnenia.kace.k1mobile";

    /**
     * The intent another build starts, for a result, to get the released app's settings.
     */
    public static Intent requestPreferencesIntent() {
        Intent intent = new Intent();
        // An explicit component in the released package, so the request reaches that app even when
        // it comes from another build.
        intent.setClassName(RELEASE_PACKAGE, ImportPreferencesActivity.class.getName());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getCallingPackage is null unless the activity was started for a result, so a plain
        // startActivity always gets RESULT_CANCELED.
        String caller = getCallingPackage();
        if (caller != null && getPackageManager().checkPermission(Manifest.permission.PREF_IMPORT, caller)
                == PackageManager.PERMISSION_GRANTED) {
            setResult(RESULT_OK, Preferences.getInstance().encodePreferences());
        } else {
            setResult(RESULT_CANCELED);
        }
        // The activity finishes at once and shows nothing; the caller only sees the result.
        finish();
    }
}
