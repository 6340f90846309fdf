/*
 * Tablet master-detail form of the full managed-installation list: on tablets,
 * AllManagedInstallsActivity.CreateAppropriate returns the intent built by Create. The inherited
 * master-detail machinery then fetches each page through getManagedInstallSummaries, which
 * forwards every argument to the current K1000 session.
 */
package com.selnenia.kace.k1mobile.activities.installs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.installs.base.AbstractManagedInstallsMasterDetailActivity;
import com.selnenia.kace.k1mobile.domain.ManagedInstallSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

public class AllManagedInstallsMasterDetailActivity extends AbstractManagedInstallsMasterDetailActivity {

    /**
     * The intent carries no extras.
     */
    public static Intent Create(Context context) {
        Intent intent = new Intent(context, AllManagedInstallsMasterDetailActivity.class);      
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.managed_installations_title);        
    }
    
    /**
     * This is the same session call as the single-pane list, so both layouts show identical data
     * for the same paging, search and sort arguments.
     */
    @Override
    protected SpiceTask<ManagedInstallSummary_Paged> getManagedInstallSummaries(
            int start, int limit, String searchDomain, String query, String sortBy, String sortOrder, INetListener<ManagedInstallSummary_Paged> listener) {
        return 
            K1000
                .getSession()
                    .getManagedInstallSummaries(start, limit, searchDomain, query, sortBy, sortOrder, listener);
    }
}
