/*
 * Shows, as a plain paged list with no detail pane, the running processes of one machine. The
 * machine's id and name arrive in the launching intent as "EntityID" and "EntityName". Each page
 * request calls the subclass's getRunningProcesses with the current search and sort state. A
 * shared net listener passes the result on to the list's result listener. Choosing a process opens
 * RunningProcessActivity for it.
 */
package com.selnenia.kace.k1mobile.activities.inventory.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.selnenia.kace.common.domain.NamedEntity;
import com.selnenia.kace.common.domain.NamedEntity_Paged;
import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnEntitySelectedListener;
import com.selnenia.kace.common.event.listeners.OnItemFetchRequestListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractEntityActivity;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseListActivity;
import com.selnenia.kace.k1mobile.activities.inventory.RunningProcessActivity;
import com.selnenia.kace.k1mobile.fragments.inventory.RunningProcessListFragment;
import com.selnenia.kace.k1mobile.ui.LogoutDialogFragment;

public abstract class AbstractRunningProcessesActivity extends AbstractK1MBaseListActivity<NamedEntity, NamedEntity_Paged> {
// -------------------------- ABSTRACT METHODS --------------------------

    public abstract SpiceTask<NamedEntity_Paged> getRunningProcesses(long deviceId, int paged, int limit, String domain, String query, String sortBy, String sortDirection, INetListener<NamedEntity_Paged> listener);

// ------------------------ OVERRIDING METHODS ------------------------

    public AbstractRunningProcessesActivity() {
        super(NamedEntity_Paged.class);
    }

    @Override
    protected RunningProcessListFragment createListFragment() {
        return new RunningProcessListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is the machine name from the intent, and the subtitle names the list.
        setTitle(getIntent().getStringExtra("EntityName"));
        setSubtitle(getString(R.string.machine_running_processes));

        // Built before the fetch listener that passes it to each task. Its callbacks forward to
        // mOnItemFetchRequestListener's result listener, which must already be set by the time a
        // response arrives.
        mSummaryNetListener = new OnNetUIListener<NamedEntity_Paged>(this, OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(NamedEntity_Paged result) {
                mOnItemFetchRequestListener.getOnResultListener().onNetSuccess(result);
            }

            @Override
            protected void onNetUIFailure(Throwable e) {
                // An error dialog is shown first, and then the list is told of the failure.
                AbstractRunningProcessesActivity.this.error(R.string.error, R.string.error_loading_items, android.R.string.ok, e, true);
                mOnItemFetchRequestListener.getOnResultListener().onNetFailure(e);
            }
        };

        mOnItemFetchRequestListener = new OnItemFetchRequestListener<NamedEntity>() {
            @Override
            public void onItemFetchRequested(int paged, int limit) {
                // A missing "EntityID" extra gives 0, which is passed on as the device id
                // unchanged.
                long entityId = getIntent().getLongExtra("EntityID", 0L);
                SpiceTask<NamedEntity_Paged> task = getRunningProcesses(entityId, paged, limit, getSearchDomain(), getSearchQuery(),
                        getSortBy(), getSortDirection(), mSummaryNetListener);
                // The request key is stored in the inherited mNetworkRequestKey before execution.
                mNetworkRequestKey = task.getSpiceKey();
                getSpiceManager().execute(task, mNetworkRequestKey, 3000L, mSummaryNetListener);
            }
        };

        setOnItemFetchRequestListener(mOnItemFetchRequestListener);

        setOnEntitySelectedListener(new OnEntitySelectedListener<NamedEntity>() {
            @Override
            public void onEntitySelected(NamedEntity item, View v) {
                Intent intent = new Intent(AbstractRunningProcessesActivity.this, RunningProcessActivity.class);
                // Passes the process id and name as the arguments the entity activity reads.
                AbstractEntityActivity.encodeArguments(intent, item.id, item.name);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // Refresh starts a new fetch. Logout asks for confirmation first, and other items fall
            // through to the superclass.
            startFetch();
            return true;
        }
        if (item.getItemId() == R.id.menu_logout) {
            LogoutDialogFragment.confirmLogout(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
