/*
 * Runs a list-and-detail screen for the running processes of one machine, whose id comes from the
 * intent's "EntityID" extra. The list side pages process summaries through the subclass's
 * getRunningProcessSummaries, using the current search and sort state, and puts the total count in
 * the subtitle. The detail side loads one process from the K1000 session by id. No selection state
 * is kept between the two sides.
 */
package com.selnenia.kace.k1mobile.activities.inventory.base;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.selnenia.kace.common.domain.NamedEntity;
import com.selnenia.kace.common.domain.NamedEntity_Paged;
import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.network.PaginatedResult;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MMasterDetailActivity;
import com.selnenia.kace.k1mobile.domain.RunningProcess;
import com.selnenia.kace.k1mobile.fragments.inventory.RunningProcessFragment;
import com.selnenia.kace.k1mobile.fragments.inventory.RunningProcessListFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.ui.LogoutDialogFragment;

public abstract class AbstractRunningProcessesMasterDetailActivity extends
    AbstractK1MMasterDetailActivity<NamedEntity, NamedEntity_Paged, RunningProcess, RunningProcessFragment.EventListener>
                                                                   implements RunningProcessFragment.EventListener {

// -------------------------- ABSTRACT METHODS --------------------------

    protected abstract SpiceTask<NamedEntity_Paged> getRunningProcessSummaries(long deviceId, int paged, int limit, String domain, String query, String sortBy, String sortDirection, INetListener<NamedEntity_Paged> listener);

// ------------------------ OVERRIDING METHODS ------------------------

    public AbstractRunningProcessesMasterDetailActivity() {
        super(NamedEntity_Paged.class);
    }

    @Override
    protected RunningProcessFragment createDetailFragment() {
        return new RunningProcessFragment();
    }

    @Override
    protected RunningProcessListFragment createListFragment() {
        return new RunningProcessListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Adds nothing to the superclass's creation.
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // Refresh calls the base class's refresh, not a direct fetch. Logout needs
            // confirmation first.
            refresh();
            return true;
        }

        if (item.getItemId() == R.id.menu_logout) {
            LogoutDialogFragment.confirmLogout(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void getRunningProcessDetail(Long id, final INetListener<RunningProcess> listener) {
        // Forwards all four events to the caller. On failure it shows the running-process error
        // dialog before the caller hears of it.
        final OnNetUIListener<RunningProcess> onResultListener = new OnNetUIListener<RunningProcess>(this, OnNetListener.Timeout.DETECT) {
            @Override
            public void onNetUIStart() {
                listener.onNetStart();
            }

            @Override
            public void onNetUICancel() {
                listener.onNetCancel();
            }

            @Override
            protected void onNetUISuccess(RunningProcess process) {
                listener.onNetSuccess(process);
            }

            @Override
            protected void onNetUIFailure(Throwable e) {
                AbstractRunningProcessesMasterDetailActivity.this.error(R.string.error, R.string.error_loading_running_process, android.R.string.ok, e, false);
                listener.onNetFailure(e);
            }
        };

        // The detail request is keyed only by the process id. The machine id from the intent is
        // not passed.
        SpiceTask<RunningProcess> task = K1000.getSession().getMachineRunningProcessDetail(id, onResultListener);
        getSpiceManager().execute(task, task.getSpiceKey(), 3000L, onResultListener);
    }

    @Override
    protected void onMasterItemFetchRequest(int paged, int limit, final INetListener<PaginatedResult<NamedEntity>> listener) {
        // Read again on each page request. A missing extra gives 0.
        long entityId = getIntent().getLongExtra("EntityID", 0L);
        OnNetUIListener<NamedEntity_Paged> onNetUIListener = new OnNetUIListener<NamedEntity_Paged>(this, OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(NamedEntity_Paged result) {
                // Singular only for exactly one process. For example, 1 gives "1 item", and 0
                // gives "0 items".
                int subtitleId = result.totalCount == 1 ? R.string.item : R.string.items;
                setSubtitleVisibility(View.VISIBLE);
                setSubtitle(result.totalCount + " " + getString(subtitleId));
                listener.onNetSuccess(result);
            }

            @Override
            protected void onNetUIFailure(Throwable e) {
                AbstractRunningProcessesMasterDetailActivity.this.error(R.string.error, R.string.error_loading_items, android.R.string.ok, e, true);
                listener.onNetFailure(e);
            }
        };
        // The subclass gets the machine id, the page arguments and the current search and sort
        // values.
        SpiceTask<NamedEntity_Paged> task = getRunningProcessSummaries(entityId, paged, limit, getSearchDomain(), getSearchQuery(),
                getSortBy(), getSortDirection(), onNetUIListener
        );
        getSpiceManager().execute(task, task.getSpiceKey(), 3000L, onNetUIListener);
    }

    @Override
    protected void onDetailItemFetchRequest(Long id, final OnNetUIListener<RunningProcess> listener) {
        // Every detail fetch uses getRunningProcessDetail with the caller's listener.
        getRunningProcessDetail(id, listener);
    }
}
