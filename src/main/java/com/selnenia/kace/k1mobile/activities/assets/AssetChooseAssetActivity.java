package com.selnenia.kace.k1mobile.activities.assets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.selnenia.kace.common.event.listeners.OnEntitySelectedListener;
import com.selnenia.kace.common.event.listeners.OnItemFetchRequestListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.ChoiceDialogFragment;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseListActivity;
import com.selnenia.kace.k1mobile.domain.AssetSummary;
import com.selnenia.kace.k1mobile.domain.AssetSummary_Paged;
import com.selnenia.kace.k1mobile.domain.AssetType;
import com.selnenia.kace.k1mobile.fragments.assets.SelectSingleAssetListFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

import org.json.JSONObject;

/**
 * Asset choose asset activity. Selects a single Asset of any type.
 * Optionally filters by type, passed as int extra ASSET_FILTER_TYPE.
 * A pick mode extra takes precedence over the type filter.
 */
public class AssetChooseAssetActivity extends AbstractK1MBaseListActivity<AssetSummary, AssetSummary_Paged> {
    private static final String BASE = "com.selnenia.kace.k1mobile.activities.assets.AssetChooseAssetActivity.";
    private static final String APP_STATE = BASE + "AppState";

    private static final String TITLE = BASE + "TITLE";
    private static final String SORT_BY = BASE + "SORT_BY";
    private static final String SORT_DIR = BASE + "SORT_DIR";
    private static final String ASSET_OBJECT = BASE + "ASSET_OBJECT";
    private static final String ASSET_JSON = BASE + "ASSET_JSON";
    private static final String ASSET_TYPE = BASE + "ASSET_TYPE";
    private static final String ASSET_ID = BASE + "ASSET_ID";
    private static final String ASSET_NAME = BASE + "ASSET_NAME";
    private static final String ASSET_FILTER_TYPE = BASE + "FILTER_ASSET_TYPE";

    public static final String FILTER_ASSIGNED_USER = "FilterAssignedUser";
    public static final String FILTER_ASSIGNED_USER_ID = "FilterAssignedUserID";

    private static final String REQUEST_CODE_KEY = "RequestCode";
    private static final int CHOOSE_FILTER = 1;

    private static final String PICK_MODE = "PickMode";

    /**
     * Gets an intent to start this activity. getIntent can be used to get
     * Asset Object and id and type from.
     *
     * @param context context
     * @param title   activity title
     * @param params  parameters for fetching.
     * @return intent
     */
    public static Intent CreateIntent(Context context, String title, Bundle params) {
        Intent i = new Intent(context, AssetChooseAssetActivity.class);
        i.putExtra(TITLE, title);
        i.putExtra(SORT_BY, "name");
        i.putExtra(SORT_DIR, "asc");
        // Caller parameters are added last, so a bundle holding TITLE, SORT_BY or SORT_DIR under
        // these keys overrides the defaults set above.
        i.putExtras(params);
        return i;
    }

    /**
     * Gets an intent to start this activity. getIntent can be used to get
     * Asset Object and id and type from.
     *
     * @param context      context
     * @param title        activity title
     * @param assetTypeInt Asset type to filter by on start.
     * @param params       parameters for fetching
     * @return intent
     */
    public static Intent CreateIntent(Context context, String title, int assetTypeInt, Bundle params) {
        Intent i = new Intent(context, AssetChooseAssetActivity.class);
        i.putExtra(TITLE, title);
        i.putExtra(SORT_BY, "name");
        i.putExtra(SORT_DIR, "asc");
        // Its presence, not its value, turns on type filtering during fetches, unless a pick mode
        // extra is also set.
        i.putExtra(ASSET_FILTER_TYPE, assetTypeInt);

        i.putExtras(params);
        return i;
    }

    /**
     * Gets the asset from the passed in intent.
     *
     * @param i intent
     * @return asset
     */
    public static AssetSummary GetAsset(Intent i) {
        return (AssetSummary) i.getSerializableExtra(ASSET_OBJECT);
    }

    /**
     * Gets the asset JSON from the passed in intent.
     *
     * @param i intent
     * @return asset JSON
     */
    public static String GetAssetJSON(Intent i) {
        return i.getStringExtra(ASSET_JSON);
    }

    /**
     * Gets the asset type from the passed in intent.
     *
     * @param i intent
     * @return asset type
     */
    public static AssetType GetAssetType(Intent i) {
        return (AssetType) i.getSerializableExtra(ASSET_TYPE);
    }

    /**
     * Gets the asset id from the passed in intent
     *
     * @param i intent.
     * @return asset id
     */
    public static Long GetAssetId(Intent i) {
        // Returns 0 when no asset id was put in the result.
        return i.getLongExtra(ASSET_ID, 0);
    }

    /**
     * Gets the asset name from the intent.
     *
     * @param i intent
     * @return name
     */
    public static String GetAssetName(Intent i) {
        return i.getStringExtra(ASSET_NAME);
    }

    Menu mMenu;

    /**
     * Constructor. Sets paged type.
     */
    public AssetChooseAssetActivity() {
        super(AssetSummary_Paged.class);
    }


    /**
     * Creates the List Fragment.
     *
     * @return fragment
     */
    @Override
    protected SelectSingleAssetListFragment createListFragment() {
        return new SelectSingleAssetListFragment();
    }

    private void updateTitle() {
        // hasExtra guards the lookup, but an extra present with a null value would still throw
        // here.
        if (getIntent().hasExtra(PICK_MODE) && getIntent().getStringExtra(PICK_MODE).equals("AssignedUser"))
            setTitle(getString(R.string.asset_choice_title_users_assets));
        else
            setTitle(getIntent().getStringExtra(TITLE));
    }

    /**
     * On create.
     *
     * @param savedInstanceState saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateTitle();

        // These come from CreateIntent, which always sets "name" and "asc"; the getSortBy and
        // getSortDirection fallbacks below apply only when the intent was built some other way.
        final String sortBy = getIntent().getStringExtra(SORT_BY);
        final String sortDir =  getIntent().getStringExtra(SORT_DIR);
        // Only whether the "Barcode" extra exists is recorded, never its value.
        final Boolean useBarcode = getIntent().hasExtra("Barcode");


        // Menu, refresh and search.
        setOptionsMenu(R.menu.activity_list);
        enableRefresh(R.id.menu_refresh);
        enableSearch(R.id.menu_search, R.string.search_hint_assets);
        setSearchDomain("filtering");
        // The subtitle stays hidden until the first successful fetch supplies a count.
        setSubtitleVisibility(View.INVISIBLE);

        if (getListFragment() instanceof SelectSingleAssetListFragment) {
            ((SelectSingleAssetListFragment) getListFragment()).setSelectedID(getIntent().getLongExtra("SelectedAssetID", 0));
        }

        mSummaryNetListener = new OnNetUIListener<AssetSummary_Paged>(this, OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(AssetSummary_Paged result) {
                // Picks the singular label only for exactly one result, so both zero and many read
                // as plural, for example "0 items" and "1 item".
                int strID = result.totalCount == 1 ? R.string.item : R.string.items;
                setSubtitleVisibility(View.VISIBLE);
                setSubtitle(result.totalCount + " " + getString(strID));
                // Results are forwarded to the list fragment's own listener after the subtitle is
                // updated; failures are forwarded the same way without touching the subtitle.
                mOnItemFetchRequestListener.getOnResultListener().onNetSuccess(result);
            }

            @Override
            protected void onNetUIFailure(Throwable e) {
                mOnItemFetchRequestListener.getOnResultListener().onNetFailure(e);
            }
        };

        // Fetch Listener
        mOnItemFetchRequestListener = new OnItemFetchRequestListener<AssetSummary>() {
            @Override
            public void onItemFetchRequested(int offset, int limit) {

                // Starts empty rather than null so a missing extra skips every pick-mode branch;
                // the null checks below still matter because the extra can be present with a null
                // value.
                String pickMode = "";
                if (getIntent().hasExtra(PICK_MODE)) {
                    pickMode = getIntent().getStringExtra(PICK_MODE);
                }

                SpiceTask task;
                // Pick mode is checked before the type filter, so an ASSET_FILTER_TYPE extra is
                // ignored whenever PICK_MODE is Locations, BarcodeSupport or AssignedUser. A null
                // or unrecognised pick mode falls through to the type filter or to the unfiltered
                // list.
                if ((pickMode != null) && pickMode.equals("Locations")) {
                    task = K1000.getSession().getLocationAssetSummaries(offset, limit, getSearchDomain(),
                            getSearchQuery(),
                            sortBy != null ? sortBy : getSortBy(),
                            sortDir != null ? sortDir : getSortDirection(),
                            mSummaryNetListener);
                } else if ((pickMode != null) && pickMode.equals("BarcodeSupport")) {
                    task = K1000.getSession().getAssetSummariesWithBarcodeSupport(offset, limit, getSearchDomain(),
                            getSearchQuery(),
                            sortBy != null ? sortBy : getSortBy(),
                            sortDir != null ? sortDir : getSortDirection(), mSummaryNetListener);
                } else if ((pickMode != null) && pickMode.equals("AssignedUser")) {
                    task = K1000.getSession().getAssetSummariesAssignedTo(offset, limit, getSearchDomain(),
                            getSearchQuery(),
                            sortBy != null ? sortBy : getSortBy(),
                            sortDir != null ? sortDir : getSortDirection(),
                            getIntent().getLongExtra(FILTER_ASSIGNED_USER_ID, 0),
                            mSummaryNetListener);
                } else if (getIntent().hasExtra(ASSET_FILTER_TYPE)) {
                    int assetType = getIntent().getIntExtra(ASSET_FILTER_TYPE, 0);

                    task = K1000.getSession().getAssetSummariesOfType(offset, limit, getSearchDomain(),
                            getSearchQuery(),
                            sortBy != null ? sortBy : getSortBy(),
                            sortDir != null ? sortDir : getSortDirection(),
                            assetType, mSummaryNetListener);
                } else {
                    task = K1000.getSession().getAssetSummaries(offset, limit, getSearchDomain(),
                            getSearchQuery(),
                            sortBy != null ? sortBy : getSortBy(),
                            sortDir != null ? sortDir : getSortDirection(), null,
                            true, mSummaryNetListener);
                }

                // The key is kept so the base list activity can refer to this request later; each
                // fetch overwrites it with the key of the newest task.
                mNetworkRequestKey = task.getSpiceKey();
                // The 3000L value is passed as the cache duration argument of the request; the
                // same listener receives both the network and any cached result.
                getSpiceManager().execute(task, mNetworkRequestKey, 3000L, mSummaryNetListener);
            }
        };
        setOnItemFetchRequestListener(mOnItemFetchRequestListener);

        // Listen for selection
        setOnEntitySelectedListener(new OnEntitySelectedListener<AssetSummary>() {
            @Override
            public void onEntitySelected(AssetSummary entity, View view) {
                Intent i = new Intent();
                i.putExtra(ASSET_TYPE, entity.asset_type);
                i.putExtra(ASSET_ID, entity.id);
                i.putExtra(ASSET_NAME, entity.name);
                // JSONObject.quote escapes the name so quotes or backslashes in it keep the JSON
                // valid; the id is numeric and goes in unquoted, for example {"id":42,"name":"Lab
                // \"A\""}.
                i.putExtra(ASSET_JSON, "{\"id\":" + entity.id + ",\"name\":" + JSONObject.quote(entity.name) + "}");
                i.putExtra(ASSET_OBJECT, entity);

                // Put all the extras back there in case the caller wants them.
                i.putExtras(getIntent());
                setResult(RESULT_OK, i);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });
    }


    /**
     * Create options menu.
     *
     * @param menu menu to create.
     * @return true to display menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_asset_all, menu);
        super.onCreateOptionsMenu(menu);

        mMenu = menu;

        // Hide the create option.
        setMenuItemVisibility(R.id.menu_asset_create, false);

        // Filter menu available on REST API version 8 and later when an assigned user was given.
        setMenuItemVisibility(R.id.filter_mode, K1000.getSessionInfo().restApiVersion >= 8 && getIntent().hasExtra(FILTER_ASSIGNED_USER) && getIntent().getStringExtra(FILTER_ASSIGNED_USER).length() > 0);

        return true;
    }

    /**
     * Override for options item selection.
     *
     * @param item selected.
     * @return true handled the option.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.filter_mode)// Asset filter Choices
        {
            Bundle b = new Bundle();
            b.putInt(REQUEST_CODE_KEY, CHOOSE_FILTER);

            // Index 1 preselects the "owned" choice when the list is already limited to the
            // assigned user; otherwise "All" (index 0) is preselected.
            long filterBy = 0;
            if (getIntent().hasExtra(PICK_MODE) && getIntent().getStringExtra(PICK_MODE).equals("AssignedUser"))
                filterBy = 1;

            String nameOnly = getIntent().getStringExtra(FILTER_ASSIGNED_USER);
            String[] choices = {
                    getString(R.string.filter_all),
                    getString(R.string.filter_owned, nameOnly)
            };
            ChoiceDialogFragment frag = ChoiceDialogFragment.newInstance(getString(R.string.filter_title), choices, filterBy, b);
            frag.show(getFragmentManager(), "ChoiceDialog");
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void choiceDialogItemSelected(Long selection, Bundle resultOfSelectionNotUsed) {
        // Only dialogs started with the CHOOSE_FILTER request code are handled here; all others go
        // to the base class.
        if (resultOfSelectionNotUsed.getInt(REQUEST_CODE_KEY, 0) == CHOOSE_FILTER) {

            switch (selection.intValue()) {
                case 0: // All assets
                    // Changing the activity's own intent is how the filter takes effect, because
                    // updateTitle and every later fetch read PICK_MODE from it. Clearing the extra
                    // also removes any pick mode the caller passed in.
                    getIntent().removeExtra(PICK_MODE);
                    break;

                case 1: // Only the assigned user's assets
                    getIntent().putExtra(PICK_MODE, "AssignedUser");
                    break;

                default:
                    // An index outside the two choices leaves the mode, title and list unchanged.
                    return;
            }

            updateTitle();
            // Refetches from the start so the list and item count match the new filter.
            startFetch();
        } else
            super.choiceDialogItemSelected(selection, resultOfSelectionNotUsed);

    }

}
