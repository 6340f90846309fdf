/*
 * Lets the user pick a machine from a paged, searchable server list and hands the pick back to the
 * fragment that launched it. A caller starts it through startActivityForResult, which fixes the
 * sort to name ascending and can add a filter-mode extra. onCreate then wires three listeners into
 * the base list activity. The fetch listener builds a server request for each offset and limit the
 * list asks for. The net listener receives the paged reply, updates the item-count subtitle and
 * forwards the page to the list, and the selection listener packs the chosen machine into a result
 * intent and closes.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selnenia.kace.common.event.listeners.OnEntitySelectedListener;
import com.selnenia.kace.common.event.listeners.OnItemFetchRequestListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseListActivity;
import com.selnenia.kace.k1mobile.domain.MachineSummary;
import com.selnenia.kace.k1mobile.domain.MachineSummary_Paged;
import com.selnenia.kace.k1mobile.fragments.inventory.MachineListFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

import java.util.HashMap;

public class MachineChooseMachineActivity extends AbstractK1MBaseListActivity<MachineSummary,MachineSummary_Paged> {

    /**
     * Every extra key below is this prefix with a suffix appended directly, with no separator,
     * e.g. SORT_BY becomes "...machinechoosemachineSORT_BY".
     */
    private static final String BASE = "com.selnenia.kace.k1mobile.activities.inventory.machinechoosemachine";
    private static final String APP_STATE = BASE.concat("AppState");
    private static final String SORT_BY = BASE.concat("SORT_BY");
    private static final String SORT_DIR = BASE.concat("SORT_DIR");
    private static final String TITLE = BASE.concat("TITLE");
    private static final String FILTER_MODE = BASE.concat("FILTER_MODE");

    /**
     * A value stored under FILTER_MODE, not a key; onItemFetchRequested compares the extra against
     * it to choose the unmapped-machine query.
     */
    private static final String FILTER_MODE_TYPE_UNASSIGNEDONLY = BASE.concat("FILTER_MODE_UNASSIGNED");
    /**
     * Keys under which onEntitySelected returns the chosen machine's id and name; a caller reading
     * the result must use these exact constants.
     */
    private static final String MACHINE_ID = BASE.concat("MACHINNE_ID");
    private static final String MACHINE_NAME = BASE.concat("MACHINNE_NAME");

    public MachineChooseMachineActivity() {
        super(MachineSummary_Paged.class);
    }

    @Override
    protected MachineListFragment createListFragment() {
        return new MachineListFragment();
    }

    /**
     * Same as the three-argument form with filterUnmaps false, so the general machine query is
     * used.
     */
    public static void startActivityForResult(Fragment sourceFragment, int requestCode) {
        startActivityForResult(sourceFragment,requestCode,false);
    }

    /**
     * Starts the chooser from a fragment so the result is delivered to that fragment with
     * requestCode. Both sort extras are always set here, so onCreate finds them non-null and they
     * take precedence over the base activity's own sort settings; FILTER_MODE is added only when
     * filterUnmaps is true.
     */
    public static void startActivityForResult(Fragment sourceFragment, int requestCode, boolean filterUnmaps) {
        Intent intent = new Intent(sourceFragment.getActivity(), MachineChooseMachineActivity.class);
        intent.putExtra(SORT_BY, "name");
        intent.putExtra(SORT_DIR, "asc");
        if(filterUnmaps) {
            intent.putExtra(FILTER_MODE, FILTER_MODE_TYPE_UNASSIGNEDONLY);
        }
        sourceFragment.startActivityForResult(intent, requestCode);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getIntent().getStringExtra(TITLE));
        // When these extras are present they pin the sort for every fetch; when absent, each fetch
        // falls back to getSortBy and getSortDirection.
        String sortBy = getIntent().getStringExtra(SORT_BY);
        String sortDir = getIntent().getStringExtra(SORT_DIR);

        setOptionsMenu(R.menu.activity_list);
        enableRefresh(R.id.menu_refresh);
        // Kept hidden until the first page arrives, so no count is shown before the total is
        // known.
        setSubtitleVisibility(View.INVISIBLE);

        // Created before the fetch listener, which passes it into each request. The callbacks read
        // the mOnItemFetchRequestListener field only when a reply arrives, after that field has
        // been assigned below.
        mSummaryNetListener = new OnNetUIListener<MachineSummary_Paged>(this, OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(MachineSummary_Paged entityPagedList) {
                // Only a count of exactly one picks R.string.item; totalCount 0 or 5 both pick
                // R.string.items.
                int stringRes = entityPagedList.totalCount == 1 ? R.string.item : R.string.items;
                setSubtitleVisibility(View.VISIBLE);
                setSubtitle(entityPagedList.totalCount + " " + getString(stringRes));
                // Forwards the page to the result listener held by the fetch listener, so the list
                // receives the data after the subtitle is set.
                mOnItemFetchRequestListener.getOnResultListener().onNetSuccess(entityPagedList);
            }

            @Override
            protected void onNetUIFailure(Throwable cause) {
                // Failures are forwarded unchanged, and the subtitle keeps whatever it showed
                // before.
                mOnItemFetchRequestListener.getOnResultListener().onNetFailure(cause);
            }
        };

        mOnItemFetchRequestListener = new OnItemFetchRequestListener<MachineSummary>() {

            @Override
            public void onItemFetchRequested(int offset, int limit) {

                SpiceTask<MachineSummary_Paged> newRequest = null;
               // check how we want to query
                if(getIntent().hasExtra(FILTER_MODE) && getIntent().getStringExtra(FILTER_MODE).equals(FILTER_MODE_TYPE_UNASSIGNEDONLY)) {
                    // The unmapped query takes the search domain and query text as separate
                    // arguments.
                    newRequest = K1000.getSession().getUnmappedMachineSummaries(
                            offset,
                            limit,
                            getSearchDomain(),
                            getSearchQuery(),
                            (sortBy != null) ? sortBy : getSortBy(),
                            (sortDir != null) ? sortDir : getSortDirection(),
                            mSummaryNetListener);

                }
                else {
                    // The general query takes search terms as a map. Only the query text is sent,
                    // under the key "searchQuery", and the search domain is not used on this path.
                    HashMap<String, String> searchQueries = new HashMap<>();
                    searchQueries.put("searchQuery", getSearchQuery());


                    newRequest = K1000.getSession()
                            .getMachineSummaries(
                                    offset,
                                    limit,
                                    searchQueries,
                                    (sortBy != null) ? sortBy : getSortBy(),
                                    (sortDir != null) ? sortDir : getSortDirection(),
                                    mSummaryNetListener
                            );
                }


                // Kept in the inherited field so this key identifies the request that is currently
                // running.
                mNetworkRequestKey = newRequest.getSpiceKey();

                // Execute the network request
                getSpiceManager().execute(newRequest, mNetworkRequestKey, 3000L, mSummaryNetListener);
            }
        };
        // Registers the fetch listener, so page requests from the list reach onItemFetchRequested.
        setOnItemFetchRequestListener(mOnItemFetchRequestListener);

        setOnEntitySelectedListener(new OnEntitySelectedListener<MachineSummary>() {
            @Override
            public void onEntitySelected(MachineSummary machineSummary, View view1) {
                Intent returnObj = new Intent();
                returnObj.putExtra(MACHINE_ID, machineSummary.id);
                returnObj.putExtra(MACHINE_NAME, machineSummary.name);
                // The whole summary is also returned under "Result", alongside the separate id and
                // name extras.
                returnObj.putExtra("Result", machineSummary);
                // Copies the launch extras, such as sort and filter mode, into the result, so they
                // come back together with the pick.
                returnObj.putExtras(getIntent());
                // -1 is Activity.RESULT_OK.
                setResult(-1, returnObj);
                finish();
                // Called after finish so that closing uses these slide animations in place of the
                // default transition.
                overridePendingTransition(R.anim.slide_from_left,R.anim.slide_to_right);
            }
        });
    }

}
