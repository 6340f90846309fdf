/*
 * A base fragment that lazily reads the K1000 session the first time any permission getter is
 * called. It turns that session into an admin flag and into alert and script access, based on the
 * REST API version and on PermissionsPolicy. It passes onCreate and onActivityResult on to any
 * registered extension handlers, deferring their onCreate. It also registers the fragment with the
 * default EventBus between onStart and onStop when a subclass opts in. A subclass must call
 * registerForEventBus or registerForStickyEvents before onStart for that to happen.
 */
package com.selnenia.kace.k1mobile.fragments.common;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.selnenia.kace.common.ui.AbstractActionBarActivity;
import com.selnenia.kace.common.ui.BaseSpiceActivity;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.k1mobile.domain.AlertSummary;
import com.selnenia.kace.k1mobile.domain.PermissionsPolicy;
import com.selnenia.kace.k1mobile.domain.ScriptSummary;
import com.selnenia.kace.k1mobile.domain.SessionInformation;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.utilities.AbstractExtensionHandler;
import com.octo.android.robospice.SpiceManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Fragments should extend this. 
 */
public class BaseFragment extends Fragment {
	
	/**
	 * Read only in onStart and onStop, so setting it after onStart has run has no effect until the
	 * next start.
	 */
	private boolean mRegisterEventBus = false;
	private boolean mRegisterStickyEvents = false;

    private boolean mIsAdmin = false;
    private boolean mSupportsAlerts = false;
    private PermissionsPolicy.Permissions mPermsAlerts = PermissionsPolicy.Permissions.Hide;
    private boolean mSupportsScripts = false;
    private PermissionsPolicy.Permissions mPermsScripts = PermissionsPolicy.Permissions.Hide;

    protected SessionInformation mSessionInfo = null;
    private ArrayList<AbstractExtensionHandler> handlers = null;
    private Handler handlerInitScheduler = null;

    protected void setupSessionInfo() {
        // A non-null session is cached and never fetched again; while K1000 returns null, every
        // getter retries and the flags keep their defaults (not admin, nothing supported, Hide).
        if (mSessionInfo == null) {
            mSessionInfo = K1000.getSessionInfo();
            if (mSessionInfo != null) {
                mIsAdmin = !mSessionInfo.isEndUser;
                // Alerts need API version 3 or higher and scripts need 4 or higher, so a version-3
                // server shows alerts but not scripts.
                mSupportsAlerts = (mSessionInfo.restApiVersion >= 3);
                mPermsAlerts = PermissionsPolicy.sharedInstance().getPermissions(AlertSummary.permissionId());
                mSupportsScripts = (mSessionInfo.restApiVersion >= 4);
                mPermsScripts = PermissionsPolicy.sharedInstance().getPermissions(ScriptSummary.permissionId());
            }
        }
    }
    public void addHandler(AbstractExtensionHandler handler){
        // The list is created on first use, so it stays null for fragments that never add a
        // handler.
        if (handlers == null)
            handlers = new ArrayList<AbstractExtensionHandler>();
        handlers.add(handler);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Dont run the extension handlers' onCreate in this onCreate call
        //By adding a message to a handler
        handlerInitScheduler = new Handler();

        handlerInitScheduler.post(new Runnable() {
            @Override
            public void run() {
                // Only handlers present when the posted task runs receive onCreate; any added
                // later miss it.
                if(handlers != null){
                    for(AbstractExtensionHandler handler : handlers)
                        handler.onCreate(savedInstanceState);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(handlers != null){
            for (AbstractExtensionHandler handler : handlers)
                handler.onActivityResult(requestCode, resultCode, data);
        }
    }

	public int getRestApiVersion() {
        setupSessionInfo();
		// Returns 0 when no session is available yet.
		return (mSessionInfo != null) ? mSessionInfo.restApiVersion : 0;
	}

    public boolean getIsEndUser() {
        setupSessionInfo();
        // Also true when no session exists, because mIsAdmin stays false.
        return (!mIsAdmin);
    }

    public boolean getIsAdmin() {
        setupSessionInfo();
        return mIsAdmin;
    }

    public boolean getCanViewAlerts() {
        setupSessionInfo();
        // Viewing allows any permission except Hide, while editing below requires exactly Write.
        return (mSupportsAlerts &&
                (mPermsAlerts != PermissionsPolicy.Permissions.Hide));
    }

    public boolean getCanEditAlerts() {
        setupSessionInfo();
        return (mSupportsAlerts &&
                (mPermsAlerts == PermissionsPolicy.Permissions.Write));
    }

    public boolean getCanViewScripts() {
        setupSessionInfo();
        return (mSupportsScripts &&
                (mPermsScripts != PermissionsPolicy.Permissions.Hide));
    }

    public boolean getCanRunScripts() {
        setupSessionInfo();
        return (mSupportsScripts &&
                (mPermsScripts == PermissionsPolicy.Permissions.Write));
    }

	@Override
	public void onStart() {
		super.onStart();
		if (mRegisterEventBus){
			try{
				EventBus.getDefault().register(this);
			} catch (Exception e){
			}
		}
		if (mRegisterStickyEvents){
			try{
				EventBus.getDefault().registerSticky(this);
			} catch (Exception e){
			}
		}
	}

	@Override
	public void onStop() {
		// One unregister call covers both plain and sticky registration.
		if (mRegisterEventBus || mRegisterStickyEvents){
			try{
				EventBus.getDefault().unregister(this);
			} catch (Exception e){
			}
		}
		super.onStop();
	}

	protected void registerForEventBus(){
		mRegisterEventBus = true;
	}

	protected void registerForStickyEvents(){
		mRegisterStickyEvents = true;
	}

	protected SpiceManager getSpiceManager(){
		// The fragment must be attached to a BaseSpiceActivity, otherwise the cast fails.
		return ((BaseSpiceActivity) getActivity()).getSpiceManager();
	}

    public Intent createPhoneTabletIntent(Class phoneClass, Class tabletClass) {
        AbstractActionBarActivity activity = (AbstractActionBarActivity)getActivity();
        // A tablet gets an intent for tabletClass, and any other device gets one for phoneClass.
        if (VersionDependent.deviceIsTablet(activity)) {
            return new Intent(activity, tabletClass);
        } else {
            return new Intent(activity, phoneClass);
        }
    }
}
