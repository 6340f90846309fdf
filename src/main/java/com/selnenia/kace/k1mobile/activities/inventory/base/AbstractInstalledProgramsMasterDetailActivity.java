/*
 * Base for a two-pane screen listing the programs installed on one machine, with the selected
 * program's details beside the list. The master side gets pages through the subclass's request
 * task, updating the item-count subtitle before passing each page on. The detail side loads one
 * program from the current K1000 session. Both paths show an error dialog on failure and still
 * forward the failure to the caller's listener. The list and detail fragments handed to the base
 * master-detail activity are created here.
 */
package com.selnenia.kace.k1mobile.activities.inventory.base;

import android.view.View;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.network.PaginatedResult;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MMasterDetailActivity;
import com.selnenia.kace.k1mobile.domain.Software;
import com.selnenia.kace.k1mobile.domain.SoftwareSummary;
import com.selnenia.kace.k1mobile.domain.SoftwareSummary_Paged;
import com.selnenia.kace.k1mobile.fragments.inventory.InstalledProgramFragment;
import com.selnenia.kace.k1mobile.fragments.inventory.InstalledProgramsListFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

public abstract class AbstractInstalledProgramsMasterDetailActivity
        extends
        AbstractK1MMasterDetailActivity<SoftwareSummary, SoftwareSummary_Paged, Software, InstalledProgramFragment.EventListener>
        implements InstalledProgramFragment.EventListener {
    protected AbstractInstalledProgramsMasterDetailActivity() {
        super(SoftwareSummary_Paged.class);
    }

    @Override
    protected InstalledProgramFragment createDetailFragment() {
        return new InstalledProgramFragment();
    }

    @Override
    protected InstalledProgramsListFragment createListFragment() {
        return new InstalledProgramsListFragment();
    }

    /**
     * Wraps the caller's listener so that start, cancel, success and failure each reach it, with
     * the error dialog added only in front of the failure.
     */
    protected void getSoftware(Long ID, final INetListener<Software> listener) {
        SpiceTask<Software> task = K1000.getSession().getSoftware(ID,
                new OnNetUIListener<Software>(this, OnNetListener.Timeout.DETECT) {
                    @Override
                    public void onNetUIStart() {
                        listener.onNetStart();
                    }

                    @Override
                    public void onNetUICancel() {
                        listener.onNetCancel();
                    }

                    @Override
                    public void onNetUISuccess(Software result) {
                        listener.onNetSuccess(result);
                    }

                    @Override
                    public void onNetUIFailure(Throwable e) {
                        error(R.string.error, R.string.error_loading_items, android.R.string.ok, e,
                                true);
                        listener.onNetFailure(e);
                    }
                });

        // The listener is taken back from the task itself, and the -1L duration differs from the
        // 3000L used for list pages.
        getSpiceManager().execute(task, task.getSpiceKey(), -1L, task.getListener());
    }

    @Override
    protected void onMasterItemFetchRequest(int offset, int limit,
            final INetListener<PaginatedResult<SoftwareSummary>> listener) {
        // Read again on every page request; with no extra the ID defaults to 0.
        long machineId = getIntent().getLongExtra("EntityID", 0);

        OnNetUIListener<SoftwareSummary_Paged> listener2 = new OnNetUIListener<SoftwareSummary_Paged>(
                AbstractInstalledProgramsMasterDetailActivity.this,
                OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(SoftwareSummary_Paged result) {
                // Same count wording as the single-pane list: exactly 1 gives "1 item", and any
                // other total, such as 0 or 12, gives "0 items" or "12 items".
                int itemId = result.totalCount == 1 ? R.string.item : R.string.items;
                setSubtitleVisibility(View.VISIBLE);
                setSubtitle(result.totalCount + " " + getString(itemId));
                // The subtitle is updated before the page reaches the master list's listener.
                listener.onNetSuccess(result);
            }

            @Override
            protected void onNetUIFailure(Throwable e) {
                error(R.string.error, R.string.error_loading_items, android.R.string.ok, e, true);
                listener.onNetFailure(e);
            }
        };

        SpiceTask<SoftwareSummary_Paged> task = getSoftwareSummariesForMachine(machineId, offset,
                limit, getSearchDomain(), getSearchQuery(), getSortBy(), getSortDirection(),
                listener2);
        // Unlike the single-pane list, the request key is not kept in a field here.
        getSpiceManager().execute(task, task.getSpiceKey(), 3000L,
                listener2);
    }

    @Override
    protected void onDetailItemFetchRequest(Long ID, OnNetUIListener<Software> listener) {
        // The detail listener is passed on as a plain net listener, so the wrapper built in
        // getSoftware puts the error dialog in front of its failure callback.
        getSoftware(ID, listener);
    }

    /**
     * Same contract as the single-pane activity: subclasses build the paged request from the
     * machine ID and the current search and sort state.
     */
    protected abstract SpiceTask<SoftwareSummary_Paged> getSoftwareSummariesForMachine(long machineID,
            int offset, int limit, String searchDomain, String searchQuery, String sortBy,
            String sortDirection, INetListener<SoftwareSummary_Paged> listener);
}
