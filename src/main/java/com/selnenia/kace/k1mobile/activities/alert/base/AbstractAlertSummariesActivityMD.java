/*
 * Shows alert summaries in a master-detail layout, with the list and the selected alert's detail
 * shown in the same activity. The base class asks for list pages through onMasterItemFetchRequest,
 * which builds a task with the abstract getAlertSummaries. It asks for details through
 * onDetailItemFetchRequest, which builds a task from the K1000 session. Each request wraps the
 * caller's listener in an OnNetUIListener. That wrapper sets the subtitle or detail title, shows
 * an error dialog on failure, and then forwards the outcome. Dismissing an alert empties the
 * detail pane, clears the selection and reloads the list.
 */
package com.selnenia.kace.k1mobile.activities.alert.base;

import android.os.Bundle;
import android.view.View;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.event.listeners.OnSortOptionChangeListener;
import com.selnenia.kace.common.network.PaginatedResult;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AbstractEntityListFragment;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MMasterDetailActivity;
import com.selnenia.kace.k1mobile.domain.AlertDetail;
import com.selnenia.kace.k1mobile.domain.AlertSummary;
import com.selnenia.kace.k1mobile.domain.AlertSummary_Paged;
import com.selnenia.kace.k1mobile.fragments.alert.AlertDetailFragment;
import com.selnenia.kace.k1mobile.fragments.alert.AlertSummaryFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.preferences.Preferences;

public abstract class AbstractAlertSummariesActivityMD
    extends
    AbstractK1MMasterDetailActivity<AlertSummary, AlertSummary_Paged, AlertDetail, AlertDetailFragment.EventListener>
    implements AlertDetailFragment.EventListener, OnSortOptionChangeListener
{
    /**
     * Replaced on every detail request, so it always holds the listener of the most recent one.
     */
    protected OnNetUIListener<AlertDetail> mOnDetailListener;
    /**
     * Copy of getAlertCount() taken in onCreate, kept for subclasses to read.
     */
    protected long mNewAlertCount;
    
    public AbstractAlertSummariesActivityMD()
    {
        super(AlertSummary_Paged.class);
    }

    /**
     * Subclasses build the request for one page from the offset, limit, search domain, query and
     * sort. The given listener is also the one the task is executed with.
     */
    protected abstract SpiceTask<AlertSummary_Paged> getAlertSummaries(int mCurrentOffset, int nextLoadPage,
                                                                          String searchDomain, String mSearchText, String mCurrentSortBy, String mCurrentSortDirection,
                                                                          INetListener<AlertSummary_Paged> listener);

    
    @Override
	protected AlertDetailFragment createDetailFragment()
    {
        // The detail pane's fragment. Its EventListener callbacks, such as onAlertDismissed, are
        // handled by this activity.
        return new AlertDetailFragment();
    }

    @Override
    protected  AbstractEntityListFragment<AlertSummary> createListFragment(){
        return new AlertSummaryFragment();
    }    
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        mNewAlertCount = getAlertCount();
        // setup the options menu
        setupOptionsMenu();
        enableSort(R.id.menu_sortby, 
                R.string.sort_dialog_title, 
                R.array.alert_sort_options_display, 
                R.array.alert_sort_options_values,
                R.array.sort_direction_values);
        
        // Only admins get search. Their search domain "searchString" is passed into each
        // getAlertSummaries call.
        if (getIsAdmin()){
            enableSearch(R.id.menu_search, R.string.search_hint_alerts);
            setSearchDomain("searchString");
        }
        
        // set new sort to use
        if (getUseStoredSortOption()){
            final Preferences prefs = Preferences.getInstance();
            setSortById(prefs.getAlertListSortBy());
            setSortDirectionId(prefs.getAlertListSortDirection());
            setSortOptionChangeListener(this);
        }
    }
    
    @Override
    public void onStop() {
        // The alert count is reset before the base class stops.
        resetAlertCount();
        super.onStop();
    }      

    @Override
    public void onAlertDismissed(AlertDetail dismissedAlert)
    {
        // clear the selection
        getEntityFragment().showEmpty();
        resetSelection();
        // refresh list
        refresh();
    }    
    
    @Override
    public void onSortOptionChanged(int sortBy, int sortDirection){
        final Preferences prefs = Preferences.getInstance();
        prefs.setAlertListSortBy(sortBy);
        prefs.setAlertListSortDirection(sortDirection);
    }

    /**
     * By default it installs R.menu.activity_list through setOptionsMenus.
     */
    protected void setupOptionsMenu()
    {
        setOptionsMenus(R.menu.activity_list, 0);
    }

    @Override
    protected void onMasterItemFetchRequest(int offset, int limit,
                                            final INetListener<PaginatedResult<AlertSummary>> listener)
    {
        // A new summary listener is built for each page request and captures this call's listener.
        // The result therefore goes back to whoever asked for this page.
        mSummaryNetListener = new OnNetUIListener<AlertSummary_Paged>(this, OnNetListener.Timeout.DETECT)
        {

            @Override
            protected void onNetUISuccess(AlertSummary_Paged result)
            {
                // Todo don't hard code subtitle set action here.  Make the UI implementation determine the total count text
                int itemTextId = (result.totalCount == 1) ? R.string.item : R.string.items;
                setSubtitleVisibility(View.VISIBLE);
                // Example: totalCount 1 gives "1 item" and totalCount 3 gives "3 items".
                setSubtitle(result.totalCount + " " + getString(itemTextId) );
                
                listener.onNetSuccess(result);

            }

            @Override
            protected void onNetUIFailure(Throwable error)
            {
                // An error dialog is shown first, and then the caller's listener receives the
                // failure.
                AbstractAlertSummariesActivityMD.this.error(R.string.error, R.string.error_loading_items, android.R.string.ok, error, true);
                listener.onNetFailure(error);
            }
            
        };        
        
        SpiceTask<AlertSummary_Paged> spiceTask = getAlertSummaries(offset,
                                                          limit,
                                                          getSearchDomain(),
                                                          getSearchQuery(),
                                                          getSortBy(),
                                                          getSortDirection(),
                mSummaryNetListener);
        // The task is executed with the same listener it was built with, keyed by the task's own
        // spice key.
        getSpiceManager().execute(spiceTask, spiceTask.getSpiceKey(), -1L, mSummaryNetListener);
    }

    @Override
    protected void onDetailItemFetchRequest(Long id, OnNetUIListener<AlertDetail> listener)
    {
        // The base class's listener is passed on as a plain INetListener and wrapped again in
        // getAlertDetail.
        getAlertDetail(id, listener);
    }
    
    protected void getAlertDetail(Long id, final INetListener<AlertDetail> listener)
    {
        // The wrapper forwards start and cancel unchanged. On success it first hands the alert to
        // the listener and then uses the alert's message as the detail title.
        mOnDetailListener = new OnNetUIListener<AlertDetail>(this, OnNetListener.Timeout.DETECT)
        {
            @Override
            public void onNetUIStart()
            {
                listener.onNetStart();
            }

            @Override
            public void onNetUICancel()
            {
                listener.onNetCancel();
            }
            
            @Override
            protected void onNetUISuccess(AlertDetail result)
            {
                listener.onNetSuccess(result);
                setDetailTitle(result.message);
            }

            @Override
            protected void onNetUIFailure(Throwable error)
            {
                AbstractAlertSummariesActivityMD.this.error(R.string.error, R.string.error_loading_alert, android.R.string.ok, error, false);
                listener.onNetFailure(error);
            }
        };
    
        // Details come straight from the session and are not supplied by subclasses; the list
        // request, by contrast, is abstract.
        SpiceTask<AlertDetail> spiceTask = K1000.getSession().getAlertDetail(id, mOnDetailListener);
        getSpiceManager().execute(spiceTask, spiceTask.getSpiceKey(), -1L, mOnDetailListener);
    }

}
