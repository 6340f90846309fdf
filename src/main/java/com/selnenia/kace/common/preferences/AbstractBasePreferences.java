/*
 * Keeps a few app-wide settings in the default SharedPreferences: a license acceptance record, a
 * GCM registration ID tied to the app version code, and a wipe that keeps the license record. The
 * license counts as accepted only while the stored version equals the version given to the
 * constructor, so raising that number asks for acceptance again. The registration ID is saved
 * together with the current version code. It reads back as empty once the installed version code
 * differs. getAppVersion reads the version code through the application context from
 * K1MobileApplication.
 */
package com.selnenia.kace.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.k1mobile.K1MobileApplication;

import java.util.Map;

public abstract class AbstractBasePreferences
{
    /**
     * Package-private and set in the constructor; getPreferences refills it from the application
     * context if it is ever null, so reads should go through getPreferences.
     */
    SharedPreferences mPreferences;
    private static final String LICENSE_AGREED_TO = "license_agreed_to";
    private static final String ACCEPTED_LICENSE_VERSION = "accepted_license_version";

    public static final int LAYOUT_PAUSE_DELAY_MS = 250; // 1/4 second

    private static final String PROPERTY_APP_VERSION = "gcm_application_version";

    private static final String PROPERTY_GCM_REG_ID  = "gcm_registration_id";

    /**
     * EULA version this build requires; compared with the stored value in isLicenseAgreedTo and
     * written by agreeToLicense.
     */
    final int mEulaVersion;

    protected AbstractBasePreferences(Context context, int eulaVersion)
    {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mEulaVersion = eulaVersion;
    }

    protected SharedPreferences getPreferences()
    {
        if (mPreferences == null)
        {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(K1MobileApplication.getAppContext());
        }

        return mPreferences;
    }

    /**
     * Reads the two license values before clearing, then writes them back through the same editor.
     * Android applies an editor's clear before its puts, so only the license record survives.
     * apply writes to disk asynchronously.
     */
    public void wipeAllInfomation()
    {
        SharedPreferences.Editor editor = getPreferences().edit();

        // A missing key reads as false and version 0, so a wipe before any acceptance stores
        // false/0.
        boolean isEulaAccepted = getPreferences().getBoolean(LICENSE_AGREED_TO, false);

        int eulaVersion = getPreferences().getInt(ACCEPTED_LICENSE_VERSION, 0);

        editor.clear();

        editor.putBoolean(LICENSE_AGREED_TO, isEulaAccepted);

        editor.putInt(ACCEPTED_LICENSE_VERSION, eulaVersion);

        editor.apply();
    }

    public boolean isLicenseAgreedTo()
    {
        boolean isAgreed = getPreferences().getBoolean(LICENSE_AGREED_TO, false);

        int version      = getPreferences().getInt(ACCEPTED_LICENSE_VERSION, 0);

        // Both must hold: for example, a stored version 2 against mEulaVersion 3 returns false
        // even though the agreed flag is true.
        return (isAgreed && (version == mEulaVersion));
    }

    public void agreeToLicense()
    {
        SharedPreferences.Editor editor = getPreferences().edit();

        editor.putBoolean(LICENSE_AGREED_TO, true);

        editor.putInt(ACCEPTED_LICENSE_VERSION, mEulaVersion);

        editor.apply();
    }

    /**
     * Get GCM Registration ID.
     *
     * @return Registration ID if it exists otherwise and empty string.
     */
    public String getGcmRegistrationID()
    {
        final SharedPreferences prefs = getPreferences();

        String registrationId = prefs.getString(PROPERTY_GCM_REG_ID, "");

        if (registrationId == null || registrationId.isEmpty())
        {
            DebugLog.i("GCM Registration ID not stored.");
        }
        else
        {
            // A missing stored version reads as Integer.MIN_VALUE, which does not match a real
            // version code, so the ID is treated as stale.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);

            int currentVersion = getAppVersion();

            // For example, an ID saved under version 12 and read under 13 returns an empty string;
            // the stored ID itself is not removed.
            if (registeredVersion != currentVersion)
            {
                DebugLog.i("New app version, clearing GCM Registration ID.");

                registrationId = "";
            }
        }

        return registrationId;
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param regId registration ID
     */
    public void storeGcmRegistrationID(String regId)
    {
        // Saving the current version code with the ID is what lets getGcmRegistrationID detect an
        // app upgrade later.
        final int appVersion = getAppVersion();

        DebugLog.i("Saving regId on app version " + appVersion);

        SharedPreferences.Editor editor = getPreferences().edit();

        editor.putString(PROPERTY_GCM_REG_ID, regId);

        editor.putInt(PROPERTY_APP_VERSION, appVersion);

        editor.apply();
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    public static int getAppVersion()
    {
        try
        {
            Context context = K1MobileApplication.getAppContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Looking up the app's own package should not fail; if it does, the checked exception
            // is rethrown unchecked with its text in the message.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public Map<String, ?> getAllPreferences()
    {
        // Android documents the returned map as one that must not be modified.
        return getPreferences().getAll();
    }
}
