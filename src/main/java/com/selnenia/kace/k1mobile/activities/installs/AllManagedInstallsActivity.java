/*
 * Opens and serves the single-pane list of every managed installation: the inherited list
 * machinery asks getManagedInstallSummaries for each page, and this class passes that request
 * straight to the current K1000 session. The static helpers choose between this activity and its
 * tablet master-detail counterpart, so callers get the layout that matches the device.
 */
package com.selnenia.kace.k1mobile.activities.installs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.installs.base.AbstractManagedInstallsActivity;
import com.selnenia.kace.k1mobile.domain.ManagedInstallSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * AllManagedInstallsActivity displays the list of all managed installations.
 */
public class AllManagedInstallsActivity extends AbstractManagedInstallsActivity {

    /**
     * Tablets get the master-detail intent; other devices get the single-pane intent from Create.
     */
    public static Intent CreateAppropriate(Context context) {
        if (VersionDependent.deviceIsTablet(context)) {
            return AllManagedInstallsMasterDetailActivity.Create(context);
        } else {
            return Create(context);
        }
    }

    /**
     * True when the context is the activity CreateAppropriate would open for this device type; on
     * a phone a CompatibleManagedInstallsActivity also matches because it subclasses this class.
     */
    public static boolean AlreadyShowing(Context context) {
        return VersionDependent.deviceIsTablet(context)
                ? context instanceof AllManagedInstallsMasterDetailActivity
                : context instanceof AllManagedInstallsActivity;
    }

	public static Intent Create(Context context) {
		Intent intent = new Intent(context, AllManagedInstallsActivity.class);		
		return intent;
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.managed_installations_title);        
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected SpiceTask<ManagedInstallSummary_Paged> getManagedInstallSummaries(
            int start, int limit, String searchDomain, String query, String sortBy, String sortOrder, INetListener<ManagedInstallSummary_Paged> listener) {
        // Every paging, search and sort argument goes to the session unchanged, and the listener
        // is handed on with them.
        return 
            K1000
                .getSession()
                    .getManagedInstallSummaries(start, limit, searchDomain, query, sortBy, sortOrder, listener);
    }
}
