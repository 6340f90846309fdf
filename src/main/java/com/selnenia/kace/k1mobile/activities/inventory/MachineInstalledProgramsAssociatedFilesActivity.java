/*
 * Lists the files linked to one installed program on a K1000 appliance, using a software ID taken
 * from the launching intent. onCreate reads that ID and then sets up two listeners that work as a
 * pair. The fetch-request listener, given an offset and limit by the list machinery, builds a
 * session request and runs it through the spice manager. The net listener then passes success or
 * failure on to the fetch listener's result listener. onStart sets the title from the software
 * name extra and the subtitle to the associated-files label.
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
import com.selnenia.kace.k1mobile.domain.AssociatedFile;
import com.selnenia.kace.k1mobile.domain.AssociatedFile_Paged;
import com.selnenia.kace.k1mobile.fragments.inventory.InstalledProgramsAssociatedFilesFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * This class shows a list of associated files for an installed application on a K1000 appliance.
 */
public class MachineInstalledProgramsAssociatedFilesActivity
        extends AbstractK1MBaseListActivity<AssociatedFile, AssociatedFile_Paged> {

    /**
     * ID of the software whose associated files are shown
     */
    private Long mSoftwareID;

    @Override
    protected InstalledProgramsAssociatedFilesFragment createListFragment() {
        return new InstalledProgramsAssociatedFilesFragment();
    }

    /**
     * The paged result class is passed up explicitly because the generic type argument is erased
     * at run time.
     */
    public MachineInstalledProgramsAssociatedFilesActivity() {
        super(AssociatedFile_Paged.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        // A missing SoftwareID extra gives 0L, and that value is then sent to the server as the
        // software ID.
        mSoftwareID = i.getLongExtra("SoftwareID", 0L);

        disableSearch(null);
        // Both callbacks read mOnItemFetchRequestListener when they fire, not when they are
        // created, so assigning that field a few lines below is in time. On failure an error
        // dialog is shown first, and the result listener is still told about the error afterwards.
        mSummaryNetListener = new OnNetUIListener<AssociatedFile_Paged>(this, OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(AssociatedFile_Paged result) {
                mOnItemFetchRequestListener.getOnResultListener().onNetSuccess(result);
            }

            @Override
            protected void onNetUIFailure(Throwable error) {
                MachineInstalledProgramsAssociatedFilesActivity.this.error(R.string.error, R.string.error_loading_items,
                        android.R.string.ok, error, true);
                mOnItemFetchRequestListener.getOnResultListener().onNetFailure(error);
            }
        };
        mOnItemFetchRequestListener = new OnItemFetchRequestListener<AssociatedFile>() {
            @Override
            public void onItemFetchRequested(int offset, int limit) {
                // Only the software ID goes into the request; offset and limit are not forwarded.
                SpiceTask<AssociatedFile_Paged> request = K1000.getSession().getSoftwareAssociatedFiles(mSoftwareID,
                                                                                                        mSummaryNetListener);
                // The task's own spice key is stored in the shared mNetworkRequestKey field and
                // also passed to execute, together with the same listener given to the session
                // call.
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
        // Requires the launching intent to carry extras, since getExtras() is dereferenced
        // directly; a missing SoftwareName leaves the title null.
        setTitle(getIntent().getExtras().getString("SoftwareName"));
        setSubtitle(getString(R.string.associated_files));
    }
}
