/*
 * Lists the licenses of one installed program on a K1000 appliance, keyed by a software ID from
 * the launching intent. The fetch-request listener builds a session request for that ID and
 * executes it. The net listener routes the outcome back to the fetch listener's result listener
 * and, on failure, also shows an error dialog. onStart titles the screen with the software name
 * and subtitles it with the licenses label.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selnenia.kace.common.event.listeners.OnItemFetchRequestListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseListActivity;
import com.selnenia.kace.k1mobile.domain.License;
import com.selnenia.kace.k1mobile.domain.License_Paged;
import com.selnenia.kace.k1mobile.fragments.inventory.InstalledProgramsLicensesFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * This class shows a list of licenses for an installed application on a K1000 appliance.
 */
public class MachineInstalledProgramsLicensesActivity
        extends AbstractK1MBaseListActivity<License, License_Paged> {

    /**
     * ID of the software whose licenses are shown
     */
    private Long mSoftwareID;

    @Override
    protected InstalledProgramsLicensesFragment createListFragment() {
        return new InstalledProgramsLicensesFragment();
    }

    public MachineInstalledProgramsLicensesActivity() {
        // The paged class is handed to the base constructor because the License_Paged type
        // argument is not available at run time.
        super(License_Paged.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        // Defaults to 0L when the extra is absent, and that 0 is then used in the license request.
        mSoftwareID = i.getLongExtra("SoftwareID", 0L);
        disableSearch(null);
        // Must exist before any fetch runs, because onItemFetchRequested passes it both to the
        // session and to execute. Its callbacks reach mOnItemFetchRequestListener only when a
        // result arrives.
        mSummaryNetListener = new OnNetUIListener<License_Paged>(this, OnNetListener.Timeout.DETECT) {
            @Override
            public void onNetUISuccess(License_Paged result) {
                mOnItemFetchRequestListener.getOnResultListener().onNetSuccess(result);
            }

            @Override
            public void onNetUIFailure(Throwable error) {
                // The dialog is shown before the result listener hears of the failure, so both the
                // user and the list are informed.
                MachineInstalledProgramsLicensesActivity.this.error(R.string.error, R.string.error_loading_items,
                        android.R.string.ok, error, true);
                mOnItemFetchRequestListener.getOnResultListener().onNetFailure(error);
            }
        };

        mOnItemFetchRequestListener = new OnItemFetchRequestListener<License>() {
            @Override
            public void onItemFetchRequested(int offset, int limit) {
                // The request depends only on mSoftwareID; the offset and limit arguments are not
                // passed on.
                SpiceTask<License_Paged> request = K1000.getSession().getSoftwareLicenses(mSoftwareID,
                                                                                          mSummaryNetListener);
                // The same key is kept in mNetworkRequestKey and given to execute, so the stored
                // key and the running request match.
                mNetworkRequestKey = request.getSpiceKey();
                getSpiceManager().execute(request, mNetworkRequestKey, 3000L, mSummaryNetListener);
            }
        };

        setOnItemFetchRequestListener(mOnItemFetchRequestListener);
    }

    @Override
    public void onStart() {
        super.onStart();

        setSubtitleVisibility(View.VISIBLE);
        // getExtras() must not be null here; an intent without extras would throw before the title
        // is set.
        setTitle(getIntent().getExtras().getString("SoftwareName"));
        setSubtitle(getString(R.string.licenses));
    }
}
