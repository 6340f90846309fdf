package com.selnenia.kace.k1mobile.activities.login;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.k1mobile.fragments.login.PinFragment;

/**
 * The Activity used to render the PIN fragment: it unlocks the saved accounts, sets a new PIN or
 * resets it, and guards a session when the app comes back from the background.
 */
public class PinActivity extends AbstractLoginActivity
{
    @Override
    protected Fragment createFragment()
    {
        return new PinFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Phones are held in portrait, while tablets may rotate.
        if (!VersionDependent.deviceIsTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ActionBar actionBar = getActionBar();
        // getActionBar can return null, for example under a theme without an action bar.
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Called once the PIN has been accepted for a session that was interrupted by the app going
     * to the background: the screen that was showing comes back as it was.
     */
    public void resumeOldSession()
    {
        // Only finishes, so the screen beneath it in the stack shows again.
        finish();
    }
}
