/*
 * Tablet master-detail list of the managed installations the session reports as compatible. It
 * mirrors CompatibleManagedInstallsActivity but extends the master-detail base directly, so it
 * sets the title itself, hands the intent's OS name to disableSearch and routes every page request
 * to getCompatibleManagedInstallSummaries.
 */
package com.selnenia.kace.k1mobile.activities.installs;

import android.os.Bundle;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.installs.base.AbstractManagedInstallsMasterDetailActivity;
import com.selnenia.kace.k1mobile.domain.ManagedInstallSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

public class CompatibleManagedInstallsMasterDetailActivity extends AbstractManagedInstallsMasterDetailActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setTitle(R.string.managed_installations_title);
        
        // Null when the launching intent has no "OSName" extra.
        String osName = getIntent().getStringExtra("OSName");
        disableSearch(osName);        
    }
    
    @Override
    protected SpiceTask<ManagedInstallSummary_Paged> getManagedInstallSummaries(
            int start, int limit, String searchDomain, String query, String sortBy, String sortOrder, INetListener<ManagedInstallSummary_Paged> listener) {
        // Paging, search and sort arguments pass through unchanged; no OS name is added to the
        // request here.
        return 
            K1000
                .getSession()
                    .getCompatibleManagedInstallSummaries(start, limit, searchDomain, query, sortBy, sortOrder, listener);
    }
}
