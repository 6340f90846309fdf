/*
 * Base for a paged, searchable and sortable list of machines that opens a machine's detail screen
 * when a row is picked. onCreate sets up the menu, refresh, search and sort controls, optionally
 * restores the stored sort choice, and then wires the listeners. Fetch requests ask the subclass
 * for a request task and run it. Results update the item-count subtitle before reaching the list.
 * When stored sorting is on, this activity also receives sort changes and saves them to
 * preferences, so a later launch starts with the same order.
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
import com.selnenia.kace.common.event.listeners.OnSortOptionChangeListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractEntityActivity;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseListActivity;
import com.selnenia.kace.k1mobile.activities.inventory.MachineActivity;
import com.selnenia.kace.k1mobile.domain.MachineSummary;
import com.selnenia.kace.k1mobile.domain.MachineSummary_Paged;
import com.selnenia.kace.k1mobile.preferences.Preferences;

public abstract class AbstractMachinesActivity extends
        AbstractK1MBaseListActivity<MachineSummary, MachineSummary_Paged> implements
        OnSortOptionChangeListener {
    private Long mSoftwareID;

    public AbstractMachinesActivity() {
        super(MachineSummary_Paged.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hidden until the first page arrives, so no count is shown before one is known; INVISIBLE
        // keeps the subtitle's space in the layout.
        setSubtitleVisibility(View.INVISIBLE);
        setOptionsMenu(R.menu.activity_list);
        enableRefresh(R.id.menu_refresh);
        // The search hint is picked through the version-dependent helper with threshold 2.
        enableSearch(
                R.id.menu_search,
                Utilities.getVersionDependentResource(R.string.search_hint_inventory_computers,
                        R.string.search_hint_inventory_devices, 2));

        // Display labels and values are chosen by the same two nested helper calls, with threshold
        // 3 inside and 6 outside, so both come from matching array sets; the inner result becomes
        // the first choice of the outer call.
        enableSort(
                R.id.menu_sortby,
                R.string.sort_dialog_title,
                Utilities.getVersionDependentResource(
                        Utilities.getVersionDependentResource(
                                R.array.machine_sort_options_display,
                                R.array.machine_sort_options_display_last_sync_support,
                                3),
                        R.array.machine_sort_options_display_location_support,
                        6),
                Utilities.getVersionDependentResource(
                        Utilities.getVersionDependentResource(
                        R.array.machine_sort_options_values,
                        R.array.machine_sort_options_values_last_sync_support,
                        3),
                        R.array.machine_sort_options_values_location_support,
                        6), R.array.sort_direction_values);

        // The stored sort is applied before this activity registers as the change listener; when
        // the flag is off, sort choices are neither restored nor saved.
        if (getUseStoredSortOption()) {
            Preferences prefs = Preferences.getInstance();
            setSortById(prefs.getMachineListSortBy());
            setSortDirectionId(prefs.getMachineListSortDirection());
            setSortOptionChangeListener(this);
        }

        // Fetches read the search and sort state through the getters at request time, so each page
        // uses the settings in force when it is asked for.
        setupListeners();
    }

    private void setupListeners() {
        mSummaryNetListener = new OnNetUIListener<MachineSummary_Paged>(
                AbstractMachinesActivity.this, OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(MachineSummary_Paged result) {
                // Exactly 1 gives "1 item"; any other total, such as 0 or 40, gives "0 items" or
                // "40 items".
                int itemId = result.totalCount == 1 ? R.string.item : R.string.items;
                setSubtitleVisibility(View.VISIBLE);
                setSubtitle(result.totalCount + " " + getString(itemId));
                // The field is read at callback time; it is assigned just below, before any fetch
                // can be requested.
                mOnItemFetchRequestListener.getOnResultListener().onNetSuccess(result);
            }

            @Override
            protected void onNetUIFailure(Throwable e) {
                // The error dialog comes first, and the failure is still forwarded so the list
                // stops waiting for the page.
                error(R.string.error, R.string.error_loading_items, android.R.string.ok, e, true);
                mOnItemFetchRequestListener.getOnResultListener().onNetFailure(e);
            }
        };

        mOnItemFetchRequestListener = new OnItemFetchRequestListener<MachineSummary>() {
            @Override
            public void onItemFetchRequested(int offset, int limit) {
                SpiceTask<MachineSummary_Paged> task = getMachineSummaries(offset, limit,
                        getSearchDomain(), getSearchQuery(), getSortBy(), getSortDirection(),
                        mSummaryNetListener);
                // Each new fetch overwrites the inherited key with the key of the latest request.
                mNetworkRequestKey = task.getSpiceKey();
                getSpiceManager().execute(task, mNetworkRequestKey, 3000L,
                        mSummaryNetListener);
            }
        };

        setOnItemFetchRequestListener(mOnItemFetchRequestListener);

        setOnEntitySelectedListener(new OnEntitySelectedListener<MachineSummary>() {
            @Override
            public void onEntitySelected(MachineSummary entity, View v) {
                Intent intent = new Intent(AbstractMachinesActivity.this, MachineActivity.class);
                AbstractEntityActivity.encodeArguments(intent, entity.id, entity.name);
                startActivity(intent);
            }
        });
    }

    /**
     * Subclasses build the paged request from the offset, the limit and the current search and
     * sort strings; no machine or software filter is passed.
     */
    abstract public SpiceTask<MachineSummary_Paged> getMachineSummaries(int offset, int limit,
            String searchDomain, String searchQuery, String sortBy, String sortOder,
            INetListener<MachineSummary_Paged> listener);

    @Override
    public void onSortOptionChanged(int sortBy, int sortDir) {
        // Both values are written together on every change, so the stored sort field and direction
        // always stay a matching pair.
        Preferences prefs = Preferences.getInstance();
        prefs.setMachineListSortBy(sortBy);
        prefs.setMachineListSortDirection(sortDir);
    }
}
