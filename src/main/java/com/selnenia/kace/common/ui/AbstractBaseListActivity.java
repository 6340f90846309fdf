package com.selnenia.kace.common.ui;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import com.selnenia.kace.common.domain.Entity;
import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnEntitySelectedListener;
import com.selnenia.kace.common.event.listeners.OnItemFetchRequestListener;
import com.selnenia.kace.common.event.listeners.OnSortOptionChangeListener;
import com.selnenia.kace.common.network.PaginatedResult;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * Base activity that shows a paged list of entities in an {@link AbstractEntityListFragment}. It
 * offers the list's options menu: search (a SearchView), sort (two choice dialogs: the option,
 * then the direction) and refresh; subclasses turn each on with enableSearch(), enableSort() and
 * enableRefresh(), and fetch the pages through their OnItemFetchRequestListener.
 *
 * @param <ENTITY> the entity type listed.
 */
public abstract class AbstractBaseListActivity<ENTITY extends Entity> extends AbstractDrawerActivity
        implements ChoiceDialogFragment.Callback {

    /**
     * Keys carry the class name as a prefix so they cannot clash with keys that subclasses or the
     * drawer activity put in the same Bundle.
     */
    private static final String BASE = "com.selnenia.kace.common.ui.AbstractBaseListActivity.";
    private static final String SEARCH_QUERY = BASE + "searchQuery";
    private static final String SEARCH_DOMAIN = BASE + "searchDomain";
    private static final String SORT_BY_ID = BASE + "sortById";
    private static final String SORT_DIRECTION_ID = BASE + "sortDirectionId";
    private static final String SORT_REQUEST = BASE + "sortRequest";
    private static final String SORT_BY_CHOICE = BASE + "sortByChoice";
    /**
     * Both sort dialogs use the same tag. The SORT_REQUEST value in their extras tells which step
     * answered.
     */
    private static final String DIALOG_SORT = "SortDialog";
    /**
     * These request codes travel in the dialog extras. 0 is left free: it is the default read back
     * when a dialog's extras hold no sort request.
     */
    private static final int CHOOSE_SORT_BY = 1;
    private static final int CHOOSE_SORT_DIRECTION = 2;

    private AbstractEntityListFragment<ENTITY> mListFragment;
    private OnEntitySelectedListener<ENTITY> mOnEntitySelectedListener;
    private OnItemFetchRequestListener<ENTITY> mOnItemFetchRequestListener;

    /**
     * Set once in onCreate. It decides both whether search and sort are restored and whether
     * onFirstStart() skips the first fetch.
     */
    private boolean mSavedInstanceAvailable;
    private boolean mFetchEnabled = true;

    /**
     * 0 means no menu is inflated here. The refresh, sort and search items are then found only if
     * a superclass menu holds them.
     */
    private int mOptionsMenuId = 0;
    private int mRefreshMenuId = R.id.menu_refresh;
    private boolean mRefreshEnabled = false;

    private int mSearchMenuId = R.id.menu_search;
    private boolean mSearchEnabled = false;
    private int mSearchHintId = 0;
    private String mSearchQueryHint;
    private String mSearchQuery;
    private String mSearchDomain = K1000.DEFAULT_SEARCH_DOMAIN;
    private SearchView mSearchView;

    private int mSortMenuId = R.id.menu_sortby;
    private boolean mSortEnabled = false;
    private int mSortTitleId;
    private String[] mSortLabels;
    private String[] mSortValues;
    private String[] mSortDirectionValues;
    /**
     * mSortById indexes both mSortLabels and mSortValues. mSortDirectionId indexes both
     * mSortDirectionValues and R.array.sort_direction_display, so each pair must list its entries
     * in the same order.
     */
    private int mSortById = 0;
    private int mSortDirectionId = 0;
    private boolean mUseStoredSortOption = true;
    private OnSortOptionChangeListener mSortOptionChangeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before anything is restored, so onFirstStart() can tell a recreation from a fresh
        // start.
        mSavedInstanceAvailable = savedInstanceState != null;

        // A master-detail subclass has already placed its list fragment in setupView(); every
        // other list gets the single pane here.
        if (mListFragment == null) {
            setContentViewWithDrawer(R.layout.activity_single_fragment);
            FragmentManager fragmentManager = getFragmentManager();
            // After a recreation the fragment manager holds the old list fragment; it is reused.
            @SuppressWarnings("unchecked")
            AbstractEntityListFragment<ENTITY> listFragment =
                    (AbstractEntityListFragment<ENTITY>) fragmentManager.findFragmentById(R.id.fragmentContainer);
            if (listFragment == null) {
                listFragment = createListFragment();
                // commit() runs later, so the new fragment has no activity yet. attachListeners()
                // in setListFragment() then does nothing, and the wiring happens in onStart().
                fragmentManager.beginTransaction().add(R.id.fragmentContainer, listFragment).commit();
            }
            setListFragment(listFragment);
        }

        // The sort indexes are restored before the menu is built and before any fetch, so both use
        // the saved sort.
        if (mSavedInstanceAvailable) {
            mSearchQuery = savedInstanceState.getString(SEARCH_QUERY);
            mSearchDomain = savedInstanceState.getString(SEARCH_DOMAIN);
            mSortById = savedInstanceState.getInt(SORT_BY_ID);
            mSortDirectionId = savedInstanceState.getInt(SORT_DIRECTION_ID);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only search and sort are saved here; the rows belong to the fragment.
        outState.putString(SEARCH_QUERY, mSearchQuery);
        outState.putString(SEARCH_DOMAIN, mSearchDomain);
        outState.putInt(SORT_BY_ID, mSortById);
        outState.putInt(SORT_DIRECTION_ID, mSortDirectionId);
    }

    @Override
    public void onStart() {
        // The fragment is attached by now; its result listener needs the activity, so the
        // listeners are handed over before onFirstStart() may start the first fetch.
        attachListeners();
        super.onStart();
    }

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        // A recreated list keeps the rows its fragment saved, so only a fresh start fetches.
        if (mFetchEnabled && !mSavedInstanceAvailable) {
            startFetch();
        }
    }

    /**
     * Creates the fragment that shows the list.
     */
    protected abstract AbstractEntityListFragment<ENTITY> createListFragment();

    protected AbstractEntityListFragment<ENTITY> getListFragment() {
        return mListFragment;
    }

    protected void setListFragment(AbstractEntityListFragment<ENTITY> listFragment) {
        mListFragment = listFragment;
        attachListeners();
    }

    public void setOnEntitySelectedListener(OnEntitySelectedListener<ENTITY> listener) {
        mOnEntitySelectedListener = listener;
        attachListeners();
    }

    public void setOnItemFetchRequestListener(OnItemFetchRequestListener<ENTITY> listener) {
        mOnItemFetchRequestListener = listener;
        attachListeners();
    }

    /**
     * @return the list fragment's listener for the pages fetched.
     */
    protected INetListener<PaginatedResult<ENTITY>> getOnResultListener() {
        // The fetch request listener must be set before this is called.
        return mOnItemFetchRequestListener.getOnResultListener();
    }

    private void attachListeners() {
        // The setters and onStart() all call this, so whichever comes last does the wiring. Until
        // the fragment is attached, its listeners are not set.
        if (mListFragment == null || mListFragment.getActivity() == null) {
            return;
        }
        if (mOnEntitySelectedListener != null) {
            mListFragment.setOnEntitySelectedListener(mOnEntitySelectedListener);
        }
        if (mOnItemFetchRequestListener != null) {
            mListFragment.setOnItemFetchRequestListener(mOnItemFetchRequestListener);
        }
    }

    /**
     * Turns the fetch at the first start on or off; a subclass that starts its fetch itself turns
     * it off.
     */
    protected void setFetchEnable(boolean enable) {
        mFetchEnabled = enable;
    }

    /**
     * Empties the list and fetches it again from the first row, with the current search and sort.
     */
    protected void startFetch() {
        // The old rows are cleared first, so rows from an earlier search or sort are not mixed
        // with the new first page.
        mListFragment.clear();
        mListFragment.startFetch(0);
    }

    /**
     * Reloads the list from the top.
     */
    public void refresh() {
        startFetch();
    }

    /**
     * Reloads the rows from the first one visible, keeping the list where it is scrolled.
     */
    public void refreshFromLastPosition() {
        // Example: with row 40 first visible and a fetch size of 25, rows 40 to 64 are marked
        // loading and just those 25 are requested. The rows above 40 are kept.
        int first = mListFragment.getListView().getFirstVisiblePosition();
        AbstractEntityListFragment<ENTITY>.EntityListAdapter adapter = mListFragment.getListAdapter();
        adapter.setLoading(first, adapter.getFetchSize());
        // The listener is called directly, not through startFetch(), so the list is not cleared
        // and keeps its scroll position.
        mOnItemFetchRequestListener.onItemFetchRequested(first, adapter.getFetchSize());
    }

    /*
     * Options menu
     */

    /**
     * Sets the menu resource inflated into the options menu.
     */
    public void setOptionsMenu(int menuId) {
        mOptionsMenuId = menuId;
    }

    public void enableRefresh(int menuId) {
        mRefreshMenuId = menuId;
        mRefreshEnabled = true;
    }

    /**
     * Shows the search item, whose SearchView shows the hint until a query is typed.
     */
    public void enableSearch(int menuId, int hintId) {
        mSearchMenuId = menuId;
        mSearchHintId = hintId;
        mSearchEnabled = true;
    }

    /**
     * Hides the search item; the list is filtered by the given query, if not null, for good.
     */
    public void disableSearch(String query) {
        mSearchEnabled = false;
        mSearchQuery = query;
    }

    /**
     * Replaces the search hint; null brings back the hint given to enableSearch().
     */
    public void updateSearchQueryHint(String hint) {
        mSearchQueryHint = hint;
        if (mSearchView != null) {
            mSearchView.setQueryHint(getSearchQueryHint());
        }
    }

    private String getSearchQueryHint() {
        // With no hint set, mSearchHintId must name a string resource; the default 0 names none.
        return mSearchQueryHint != null ? mSearchQueryHint : getString(mSearchHintId);
    }

    public String getSearchQuery() {
        return mSearchQuery;
    }

    public String getSearchDomain() {
        return mSearchDomain;
    }

    /**
     * Sets the field the server searches for the query.
     */
    public void setSearchDomain(String searchDomain) {
        mSearchDomain = searchDomain;
    }

    /**
     * Called when the search view opens.
     */
    protected void onSearchStart() {
    }

    /**
     * Called when the search view closes, after the query is cleared.
     */
    protected void onSearchStop() {
    }

    /**
     * Whether closing the search view fetches the list again even when no query was submitted.
     */
    protected boolean shouldRefetchOnSearchViewCollapse() {
        return false;
    }

    /**
     * Shows the sort item: the options come from the display and values string arrays, the
     * directions from the direction values array (ascending first).
     */
    public void enableSort(int menuId, int titleId, int displayArrayId, int valuesArrayId, int directionValuesArrayId) {
        enableSort(menuId, titleId, getResources().getStringArray(displayArrayId),
                getResources().getStringArray(valuesArrayId), directionValuesArrayId);
    }

    public void enableSort(int menuId, int titleId, String[] labels, String[] values, int directionValuesArrayId) {
        mSortMenuId = menuId;
        mSortTitleId = titleId;
        mSortLabels = labels;
        mSortValues = values;
        mSortDirectionValues = getResources().getStringArray(directionValuesArrayId);
        mSortEnabled = true;
    }

    /**
     * @return the value of the chosen sort option, or null when there is no sort.
     */
    public String getSortBy() {
        // A stored index may point past options that this server's version does not offer.
        return (mSortValues != null && mSortById < mSortValues.length) ? mSortValues[mSortById] : null;
    }

    public String getSortDirection() {
        return mSortDirectionValues != null ? mSortDirectionValues[mSortDirectionId] : null;
    }

    public int getSortById() {
        return mSortById;
    }

    public void setSortById(int sortById) {
        mSortById = sortById;
    }

    public int getSortDirectionId() {
        return mSortDirectionId;
    }

    public void setSortDirectionId(int sortDirectionId) {
        mSortDirectionId = sortDirectionId;
    }

    public OnSortOptionChangeListener getSortOptionChangeListener() {
        return mSortOptionChangeListener;
    }

    /**
     * Sets the listener told of each sort the user picks, e.g. to store it.
     */
    public void setSortOptionChangeListener(OnSortOptionChangeListener listener) {
        mSortOptionChangeListener = listener;
    }

    /**
     * Whether the list starts with, and stores, the sort kept in the preferences.
     */
    public boolean getUseStoredSortOption() {
        return mUseStoredSortOption;
    }

    public void setUseStoredSortOption(boolean useStoredSortOption) {
        mUseStoredSortOption = useStoredSortOption;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (mOptionsMenuId != 0) {
            getMenuInflater().inflate(mOptionsMenuId, menu);
        }

        // An item missing from the menu is skipped. An item present but not enabled is hidden, and
        // onOptionsItemSelected() also checks the enabled flag before acting on its id.
        MenuItem refreshItem = menu.findItem(mRefreshMenuId);
        if (refreshItem != null) {
            refreshItem.setVisible(mRefreshEnabled);
        }
        MenuItem sortItem = menu.findItem(mSortMenuId);
        if (sortItem != null) {
            sortItem.setVisible(mSortEnabled);
        }
        MenuItem searchItem = menu.findItem(mSearchMenuId);
        if (searchItem != null) {
            searchItem.setVisible(mSearchEnabled);
            if (mSearchEnabled) {
                setupSearch(searchItem);
            }
        }
        return true;
    }

    private void setupSearch(MenuItem searchItem) {
        // The action view must be an android.widget.SearchView, or this cast fails.
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setQueryHint(getSearchQueryHint());

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                onSearchStart();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Read before the query is cleared. Closing after a submitted query fetches the
                // unfiltered list; closing without one leaves the list as it is, unless the
                // subclass asks for a refetch.
                boolean hadQuery = mSearchQuery != null && !mSearchQuery.isEmpty();
                // Cleared before onSearchStop() and the fetch, so neither sees the old query.
                mSearchQuery = null;
                onSearchStop();
                if (hadQuery || shouldRefetchOnSearchViewCollapse()) {
                    startFetch();
                }
                return true;
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Stored before the fetch, so the fetch and a later onSaveInstanceState() see the
                // new query.
                mSearchQuery = query;
                mSearchView.clearFocus();
                startFetch();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Queries run on submit only.
                return false;
            }
        });

        // A search that was open when the activity was recreated is shown again.
        if (mSearchQuery != null && !mSearchQuery.isEmpty()) {
            // The view is expanded first because SearchView empties its text on expand. setQuery()
            // passes false so no second submit and fetch follow. Expanding also calls
            // onSearchStart().
            searchItem.expandActionView();
            mSearchView.setQuery(mSearchQuery, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mRefreshEnabled && item.getItemId() == mRefreshMenuId) {
            refresh();
            return true;
        } else if (mSortEnabled && item.getItemId() == mSortMenuId) {
            Bundle extras = new Bundle();
            extras.putInt(SORT_REQUEST, CHOOSE_SORT_BY);
            // The current option is preselected. The dialog returns the chosen index as its key.
            ChoiceDialogFragment.newInstance(getString(mSortTitleId), mSortLabels, (long) mSortById, extras)
                    .show(getFragmentManager(), DIALOG_SORT);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The sort is picked in two steps: the option, then its direction. Once both are known the
     * listener is told and the list is fetched again.
     */
    @Override
    public void choiceDialogItemSelected(Long key, Bundle extraArgs) {
        // Dialogs without a sort request read 0 here and are ignored.
        int request = extraArgs.getInt(SORT_REQUEST, 0);
        if (request == CHOOSE_SORT_BY) {
            Bundle extras = new Bundle();
            extras.putInt(SORT_REQUEST, CHOOSE_SORT_DIRECTION);
            // The chosen option rides in the second dialog's extras, not in a field. Nothing
            // changes until a direction is picked, and dismissing the second dialog keeps the old
            // sort.
            extras.putInt(SORT_BY_CHOICE, key.intValue());
            ChoiceDialogFragment.newInstance(getString(mSortTitleId),
                    getResources().getStringArray(R.array.sort_direction_display), (long) mSortDirectionId, extras)
                    .show(getFragmentManager(), DIALOG_SORT);
        } else if (request == CHOOSE_SORT_DIRECTION) {
            // Option and direction are applied together, so the listener and the fetch never see
            // half a change.
            mSortById = extraArgs.getInt(SORT_BY_CHOICE);
            mSortDirectionId = key.intValue();
            if (mSortOptionChangeListener != null) {
                mSortOptionChangeListener.onSortOptionChanged(mSortById, mSortDirectionId);
            }
            startFetch();
        }
    }

    @Override
    public void choiceDialogDismissed(Bundle extraArgs) {
        // A sort dialog closed without a choice keeps the current sort.
    }
}
