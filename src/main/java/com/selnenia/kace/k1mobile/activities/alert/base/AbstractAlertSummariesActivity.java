/*
 * Shows a paged, sortable list of alert summaries and opens a separate detail activity for the
 * alert a user picks. onCreate hides the subtitle, builds the options menu, turns on search for
 * admins only, restores the stored sort when asked to, and then wires the listeners. Each page
 * request goes through the fetch listener to the abstract getAlertSummaries and runs on the spice
 * manager; the summary listener shows the total count and hands the page back to the list. A
 * detail result that reports a dismissal sets pending_refresh, and onResume turns that into one
 * refresh of the list.
 */
package com.selnenia.kace.k1mobile.activities.alert.base;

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
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.alert.AlertDetailActivity;
import com.selnenia.kace.k1mobile.activities.common.AbstractEntityActivity;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseListActivity;
import com.selnenia.kace.k1mobile.domain.AlertDetail;
import com.selnenia.kace.k1mobile.domain.AlertSummary;
import com.selnenia.kace.k1mobile.domain.AlertSummary_Paged;
import com.selnenia.kace.k1mobile.fragments.alert.AlertDetailFragment;
import com.selnenia.kace.k1mobile.fragments.alert.AlertSummaryFragment;
import com.selnenia.kace.k1mobile.preferences.Preferences;

public abstract class AbstractAlertSummariesActivity
    extends AbstractK1MBaseListActivity<AlertSummary, AlertSummary_Paged>
    implements AlertDetailFragment.EventListener, OnSortOptionChangeListener
{
    private static final String BASE = AbstractAlertSummariesActivity.class.getName() + ".";

    /**
     * Issuing a pending refresh when an AlertDetail is dismissed.
     */
    private boolean pending_refresh = false;
    /**
     * Request code that links startActivityForResult in the selection listener to the check in
     * onActivityResult. It is static, so every instance of every subclass uses the same value.
     */
    private static int DETAIL_VIEW_RESULT;
    /**
     * Copy of getAlertCount() taken in onCreate, kept for subclasses to read.
     */
    protected long mNewAlertCount;
    
    public AbstractAlertSummariesActivity()
    {
        // Gives the base list activity the paged result type; the actual request comes from the
        // subclass through getAlertSummaries.
        super(AlertSummary_Paged.class);
    }

    @Override 
    protected AlertSummaryFragment createListFragment(){
        return new AlertSummaryFragment();
    }

    /**
     * Subclasses build the request for one page. It is called from the fetch listener with the
     * list's offset and limit plus the current search domain, query, sort field and direction. The
     * listener passed in is the same one the returned task is executed with.
     */
    protected abstract SpiceTask<AlertSummary_Paged> getAlertSummaries(int mCurrentOffset, int nextLoadPage,
                                                                          String searchDomain, String mSearchText, String mCurrentSortBy, String mCurrentSortDirection,
                                                                          INetListener<AlertSummary_Paged> listener);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Hidden until the first page arrives; onNetUISuccess makes it visible with the total
        // count.
        setSubtitleVisibility(View.INVISIBLE);
        
        mNewAlertCount = getAlertCount();
        
        // setup the options menu
        setOptionsMenu(R.menu.activity_list);
        // The menu resource is set before the refresh, sort and search items are enabled by id.
        enableRefresh(R.id.menu_refresh);     
        enableSort(R.id.menu_sortby, 
                R.string.sort_dialog_title, 
                R.array.alert_sort_options_display, 
                R.array.alert_sort_options_values,
                R.array.sort_direction_values);

        // Only admins get search. Their search domain "searchString" is what getSearchDomain()
        // returns and is passed into each getAlertSummaries call.
        if (getIsAdmin()) {
            enableSearch(R.id.menu_search, R.string.search_hint_alerts);
            setSearchDomain("searchString");
        }
        
        // set new sort to use
        if (getUseStoredSortOption()){
            final Preferences prefs = Preferences.getInstance();
            // The stored sort ids are applied before any fetch. The change listener is registered
            // only in this branch, so sort choices are saved only when stored sort is in use.
            setSortById(prefs.getAlertListSortBy());
            setSortDirectionId(prefs.getAlertListSortDirection());
            setSortOptionChangeListener(this);
        }
        
        // Runs last. Every fetch reads the search and sort values when the request is made, not
        // when the listener is created.
        setupListeners();
    }

    private void setupListeners(){
        // This listener refers to mOnItemFetchRequestListener, which is assigned just below. That
        // works because the callback only fires after a fetch, and fetches start through that
        // listener.
        mSummaryNetListener = new OnNetUIListener<AlertSummary_Paged>(this, OnNetListener.Timeout.DETECT)
        {

            @Override
            protected void onNetUISuccess(AlertSummary_Paged result)
            {
                // Todo don't hard code subtitle set action here.  Make the UI implementation determine the total count text
                int itemTextId = (result.totalCount == 1) ? R.string.item : R.string.items;
                // Example: totalCount 1 gives "1 item" and totalCount 5 gives "5 items", using the
                // localised strings.
                setSubtitleVisibility(View.VISIBLE);
                setSubtitle(result.totalCount + " " + getString(itemTextId) );
                
                mOnItemFetchRequestListener.getOnResultListener().onNetSuccess(result);

            }

            @Override
            protected void onNetUIFailure(Throwable error)
            {
                // The failure is passed to the list unchanged; this activity shows no error dialog
                // of its own.
                mOnItemFetchRequestListener.getOnResultListener().onNetFailure(error);
            }
            
        };
        
       mOnItemFetchRequestListener = new OnItemFetchRequestListener<AlertSummary>()
       {
            @Override
            public void onItemFetchRequested(int offset, int limit)
            {
                SpiceTask<AlertSummary_Paged> spiceTask = getAlertSummaries(offset, limit,
                                                     getSearchDomain(), getSearchQuery(), getSortBy(), getSortDirection(),
                        mSummaryNetListener);
                // The key of the newest page request is kept in the inherited mNetworkRequestKey
                // and then used to execute the task.
                mNetworkRequestKey = spiceTask.getSpiceKey();
                getSpiceManager().execute(
                        spiceTask,
                        mNetworkRequestKey, -1L,
                        mSummaryNetListener);
            }
        };
        setOnItemFetchRequestListener(mOnItemFetchRequestListener);
        
        setOnEntitySelectedListener(new OnEntitySelectedListener<AlertSummary>()
        {

            @Override
            public void onEntitySelected(AlertSummary item, View view)
            {
                final Intent intent = new Intent(AbstractAlertSummariesActivity.this, AlertDetailActivity.class);
                
                // Passes the alert id and its message to the detail activity as its arguments.
                AbstractEntityActivity.encodeArguments(intent, item.id, item.message);
                
                // Started for a result so a dismissal made in the detail screen comes back through
                // onActivityResult.
                startActivityForResult(intent, DETAIL_VIEW_RESULT);
            }
            
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        
        if (pending_refresh)
        {
            // The flag is cleared before the refresh is posted, so later resumes do not refresh
            // again.
            pending_refresh = false;
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    refresh();
                }
            });                
        }
    
    }    
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if (requestCode == DETAIL_VIEW_RESULT)
        {
            // A refresh is scheduled only for RESULT_OK with non-null data that carries the
            // dismiss extra; backing out of the detail screen changes nothing.
            if ((RESULT_OK == resultCode) && 
                    (null != data) && data.hasExtra("com.selnenia.kace.k1mobile.activities.alert.AlertDetailActivity.dismiss_id"))
            {
                pending_refresh = true;
            }        
        }
    }
    
    @Override
    public void onAlertDismissed(AlertDetail dismissedAlert)
    {
        // Called when the detail fragment reports a dismissal inside this activity, so the list
        // refreshes at once instead of waiting for onResume.
        refresh();
    }
    
    @Override
    public void onSortOptionChanged(int sortBy, int sortDirection){
        final Preferences prefs = Preferences.getInstance();
        // Saves the chosen sort ids; onCreate reads them back the next time stored sort is used.
        prefs.setAlertListSortBy(sortBy);
        prefs.setAlertListSortDirection(sortDirection);
    }

    @Override
    public void onStop() {
        // The alert count is reset before the base class stops.
        resetAlertCount();
        super.onStop();
    }      

}
