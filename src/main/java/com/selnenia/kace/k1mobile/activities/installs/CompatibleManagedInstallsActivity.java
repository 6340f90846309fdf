/*
 * Single-pane list limited to the managed installations the session reports as compatible. It
 * reuses the setup of AllManagedInstallsActivity, takes an OS name from the launching intent for
 * disableSearch, and switches the page request to the compatible-installs session call.
 */
package com.selnenia.kace.k1mobile.activities.installs;

import android.os.Bundle;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.ManagedInstallSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * CompatibleManagedInstallsActivity displays the managed installations compatible with an OS.
 */
public class CompatibleManagedInstallsActivity extends AllManagedInstallsActivity {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        // This is the same title the parent onCreate has just set.
        setTitle(R.string.managed_installations_title);

        // getStringExtra yields null when the intent has no "OSName" extra, and that null is then
        // what disableSearch receives.
        String osName = getIntent().getStringExtra("OSName");
        disableSearch(osName);        
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected SpiceTask<ManagedInstallSummary_Paged> getManagedInstallSummaries(
            int start, int limit, String searchDomain, String query, String sortBy, String sortOrder, INetListener<ManagedInstallSummary_Paged> listener) {
        return 
            K1000
                .getSession()
                    .getCompatibleManagedInstallSummaries(start, limit, searchDomain, query, sortBy, sortOrder, listener);
    }
}
