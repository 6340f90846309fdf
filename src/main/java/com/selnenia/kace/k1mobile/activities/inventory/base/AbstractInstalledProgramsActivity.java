/*
 * Base for a paged, searchable list of the programs installed on one machine, whose ID and name
 * arrive as intent extras. onCreate wires two listeners. The fetch listener asks the subclass for
 * a request task for the given offset and limit and runs it on the spice manager. The network
 * listener updates the item-count subtitle and hands the page or the error on to the fetch
 * listener's result listener. Picking a row opens the detail activity for that program, so
 * subclasses only supply the task that builds the request.
 */
package com.selnenia.kace.k1mobile.activities.inventory.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnEntitySelectedListener;
import com.selnenia.kace.common.event.listeners.OnItemFetchRequestListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractEntityActivity;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseListActivity;
import com.selnenia.kace.k1mobile.activities.inventory.InstalledProgramActivity;
import com.selnenia.kace.k1mobile.domain.SoftwareSummary;
import com.selnenia.kace.k1mobile.domain.SoftwareSummary_Paged;
import com.selnenia.kace.k1mobile.fragments.inventory.InstalledProgramsListFragment;

public abstract class AbstractInstalledProgramsActivity extends
        AbstractK1MBaseListActivity<SoftwareSummary, SoftwareSummary_Paged> {
    public AbstractInstalledProgramsActivity() {
        super(SoftwareSummary_Paged.class);
    }

    @Override
    protected InstalledProgramsListFragment createListFragment() {
        return new InstalledProgramsListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no extra the ID defaults to 0; it is read once here and captured as final by the
        // fetch listener, so every page request in this activity targets the same machine.
        final long machineID = getIntent().getLongExtra("EntityID", 0);

        setTitle(getIntent().getStringExtra("EntityName"));
        setSubtitle(getString(R.string.machine_installed_programs));

        mSummaryNetListener = new OnNetUIListener<SoftwareSummary_Paged>(
                AbstractInstalledProgramsActivity.this, OnNetListener.Timeout.DETECT) {
            @Override
            public void onNetUISuccess(SoftwareSummary_Paged result) {
                // Only a count of exactly 1 takes the singular string: 1 gives "1 item", while 0
                // or 25 give "0 items" and "25 items".
                int itemId = result.totalCount == 1 ? R.string.item : R.string.items;
                setSubtitleVisibility(View.VISIBLE);
                setSubtitle(result.totalCount + " " + getString(itemId));
                // The field is read when the result arrives, not when this listener is built; it
                // is assigned just below, before any fetch can be requested through it.
                mOnItemFetchRequestListener.getOnResultListener().onNetSuccess(result);
            }

            @Override
            public void onNetUIFailure(Throwable e) {
                // The error dialog is shown first, and the failure is still passed on so the
                // list's own result listener learns that the request ended.
                error(R.string.error, R.string.error_loading_items, android.R.string.ok, e, true);
                mOnItemFetchRequestListener.getOnResultListener().onNetFailure(e);
            }
        };

        mOnItemFetchRequestListener = new OnItemFetchRequestListener<SoftwareSummary>() {
            @Override
            public void onItemFetchRequested(int offset, int limit) {
                SpiceTask<SoftwareSummary_Paged> task = getSoftwareSummariesForMachine(machineID,
                        offset, limit, getSearchDomain(), getSearchQuery(), getSortBy(),
                        getSortDirection(), mSummaryNetListener);
                // Each new fetch overwrites the inherited key with the key of the latest request.
                mNetworkRequestKey = task.getSpiceKey();
                getSpiceManager().execute(task, mNetworkRequestKey, 3000L,
                        mSummaryNetListener);
            }
        };

        setOnItemFetchRequestListener(mOnItemFetchRequestListener);

        setOnEntitySelectedListener(new OnEntitySelectedListener<SoftwareSummary>() {
            @Override
            public void onEntitySelected(SoftwareSummary entity, View view) {
                Intent intent = new Intent(AbstractInstalledProgramsActivity.this,
                        InstalledProgramActivity.class);
                // Hands the chosen program's ID and name to the detail screen through the shared
                // argument encoding.
                AbstractEntityActivity.encodeArguments(intent, entity.id, entity.name);
                startActivity(intent);
            }
        });
    }

    /**
     * Subclasses build the request; the search, sort and listener arguments come from the base
     * list activity's current state at the moment a page is asked for.
     */
    public abstract SpiceTask<SoftwareSummary_Paged> getSoftwareSummariesForMachine(long machineID,
            int offset, int limit, String searchDomain, String searchQuery, String sortBy,
            String sortDirection, INetListener<SoftwareSummary_Paged> listener);
}
