/*
 * Lets a screen plug network-driven behaviour into its lifecycle by holding its activity and an
 * optional fragment. The host calls onCreate, onStart, refresh, state save and restore, and
 * activity results on the handler. Subclasses reach the RoboSpice manager, fragment manager,
 * strings and error dialog through the package-private helpers. Only onCreate and onActivityResult
 * must be implemented, and the other hooks do nothing by default.
 */
package com.selnenia.kace.k1mobile.utilities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.selnenia.kace.common.ui.AbstractBaseActivity;
import com.selnenia.kace.k1mobile.fragments.common.BaseFragment;
import com.octo.android.robospice.SpiceManager;

public abstract class AbstractExtensionHandler {

    private AbstractBaseActivity activity;
    private BaseFragment fragment;

    public AbstractExtensionHandler(AbstractBaseActivity activity, BaseFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    Activity getActivity() {
        return activity;
    }

    Fragment getFragment() {
        return fragment;
    }

    /**
     * The cast back to AbstractBaseActivity is needed because getActivity returns the wider
     * Activity type, while the field always holds an AbstractBaseActivity.
     */
    SpiceManager getSpiceManager() {
        return ((AbstractBaseActivity) getActivity()).getSpiceManager();
    }

    FragmentManager getFragmentManager() {
        return activity.getFragmentManager();
    }

    String getString(int rsrcId) {
        return activity.getString(rsrcId);
    }

    public abstract void onCreate(Bundle savedState);

    public void onSaveInstanceState(@NonNull Bundle outState) {}

    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {}

    public void refresh() {}

    public void onStart() {}

    public abstract void onActivityResult(int requestCode, int result, Intent data);

    protected void error(int titleRsrc, int messageRsrc, int button, Throwable error, boolean myFinish) {
        ((AbstractBaseActivity) getActivity()).error(titleRsrc, messageRsrc, button, error, myFinish);
    }

}
