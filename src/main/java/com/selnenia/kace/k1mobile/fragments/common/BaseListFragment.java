/*
 * A ListFragment base with the same lazy session, permission and EventBus logic as BaseFragment,
 * but without extension handlers or phone/tablet intent selection. Permission getters fetch K1000
 * session info on first use and derive admin, alert and script access from it. EventBus
 * registration follows the flags that subclasses set before onStart.
 */
package com.selnenia.kace.k1mobile.fragments.common;

import android.app.ListFragment;

import com.selnenia.kace.common.ui.BaseSpiceActivity;
import com.selnenia.kace.k1mobile.domain.AlertSummary;
import com.selnenia.kace.k1mobile.domain.PermissionsPolicy;
import com.selnenia.kace.k1mobile.domain.ScriptSummary;
import com.selnenia.kace.k1mobile.domain.SessionInformation;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.octo.android.robospice.SpiceManager;

import de.greenrobot.event.EventBus;

/**
 * Fragments should extend this. 
 */
public class BaseListFragment extends ListFragment {
	
	private boolean mRegisterEventBus = false;
	private boolean mRegisterStickyEvents = false;

    private boolean mIsAdmin = false;
    private boolean mSupportsAlerts = false;
    private PermissionsPolicy.Permissions mPermsAlerts = PermissionsPolicy.Permissions.Hide;
    private boolean mSupportsScripts = false;
    private PermissionsPolicy.Permissions mPermsScripts = PermissionsPolicy.Permissions.Hide;

    protected SessionInformation mSessionInfo = null;

    protected void setupSessionInfo() {
        // The session is fetched once and then cached; a null result leaves the defaults in place
        // and is retried on the next getter call.
        if (mSessionInfo == null) {
            mSessionInfo = K1000.getSessionInfo();
            if (mSessionInfo != null) {
                mIsAdmin = !mSessionInfo.isEndUser;
                mSupportsAlerts = (mSessionInfo.restApiVersion >= 3);
                mPermsAlerts = PermissionsPolicy.sharedInstance().getPermissions(AlertSummary.permissionId());
                // Script support needs REST API version 4, one above the version 3 needed for
                // alerts.
                mSupportsScripts = (mSessionInfo.restApiVersion >= 4);
                mPermsScripts = PermissionsPolicy.sharedInstance().getPermissions(ScriptSummary.permissionId());
            }
        }
    }

	public int getRestApiVersion() {
        setupSessionInfo();
		return (mSessionInfo != null) ? mSessionInfo.restApiVersion : 0;
	}

    public boolean getIsEndUser() {
        setupSessionInfo();
        // With no session, this reports an end user because mIsAdmin defaults to false.
        return (!mIsAdmin);
    }

    public boolean getIsAdmin() {
        setupSessionInfo();
        return mIsAdmin;
    }

    public boolean getCanViewAlerts() {
        setupSessionInfo();
        // Access requires both API support and a permission other than Hide; the edit and run
        // getters need Write instead.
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
		// A single unregister call removes both normal and sticky registrations.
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
		// This assumes the host activity is a BaseSpiceActivity.
		return ((BaseSpiceActivity) getActivity()).getSpiceManager();
	}
}
