/*
 * Shows a paged, sortable list of notifications and opens a separate detail activity for the
 * notification a user picks. onCreate hides the subtitle, sets up the menu with refresh, sort and
 * admin-only search, restores the stored notification sort when asked to, and then wires the
 * listeners. Each page request goes to the abstract getNotifications and runs on the spice
 * manager; the summary listener shows the total count and forwards the page to the list. A detail
 * result that reports a subscribe or unsubscribe sets pending_refresh, and onResume turns that
 * into one list refresh. A subscription change reported inside this activity refreshes the list at
 * once.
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
import com.selnenia.kace.k1mobile.activities.alert.NotificationDetailActivity;
import com.selnenia.kace.k1mobile.activities.common.AbstractEntityActivity;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseListActivity;
import com.selnenia.kace.k1mobile.domain.Notification;
import com.selnenia.kace.k1mobile.domain.Notification_Paged;
import com.selnenia.kace.k1mobile.fragments.alert.NotificationDetailFragment;
import com.selnenia.kace.k1mobile.fragments.alert.NotificationSummaryFragment;
import com.selnenia.kace.k1mobile.preferences.Preferences;

public abstract class AbstractNotificationSummariesActivity
    extends AbstractK1MBaseListActivity<Notification, Notification_Paged>
    implements NotificationDetailFragment.EventListener, OnSortOptionChangeListener
{
    private static final String BASE = AbstractNotificationSummariesActivity.class.getName() + ".";

    /**
     * Issuing a pending refresh when a notification is subscribed or unsubscribed in the detail view.
     */
    private boolean pending_refresh = false;
    /**
     * Request code shared by the selection listener's startActivityForResult and the check in
     * onActivityResult. It is static, so every instance of every subclass uses the same value.
     */
    private static int DETAIL_VIEW_RESULT;
    /**
     * Copy of getAlertCount() taken in onCreate, kept for subclasses to read, even though this
     * list shows notifications.
     */
    protected long mNewAlertCount;
    
    public AbstractNotificationSummariesActivity()
    {
        // Gives the base list activity the paged notification type; subclasses supply the request
        // through getNotifications.
        super(Notification_Paged.class);
    }

    @Override 
    protected NotificationSummaryFragment createListFragment(){
        return new NotificationSummaryFragment();
    }

    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Stays hidden until the first page reports its total count.
        setSubtitleVisibility(View.INVISIBLE);
        
        mNewAlertCount = getAlertCount();
        
        // setup the options menu
        setOptionsMenu(R.menu.activity_list);
        // Refresh, sort and search items are enabled by id only after the menu resource is set.
        enableRefresh(R.id.menu_refresh);     
        // Uses the notification sort arrays; the direction array is the same one the alert lists
        // use.
        enableSort(R.id.menu_sortby, 
                R.string.sort_dialog_title, 
                R.array.notification_sort_options_display, 
                R.array.notification_sort_options_values,
                R.array.sort_direction_values);

        // Only admins get search; its hint string is the one the alert lists use. The
        // "searchString" domain is passed into every getNotifications call.
        if (getIsAdmin()) {
            enableSearch(R.id.menu_search, R.string.search_hint_alerts);
            setSearchDomain("searchString");
        }
        
        // set new sort to use
        if (getUseStoredSortOption()){
            final Preferences prefs = Preferences.getInstance();
            // Notification sort ids are stored separately from the alert list's, so each list
            // keeps its own sort. The change listener is registered only here, so choices are
            // saved only when stored sort is in use.
            setSortById(prefs.getNotificationListSortBy());
            setSortDirectionId(prefs.getNotificationListSortDirection());
            setSortOptionChangeListener(this);
        }
        
        // Wired after search and sort are set up; each fetch reads their values when the request
        // is made.
        setupListeners();
    }

    /**
     * Subclasses build the request for one page from the list's offset and limit and the current
     * search and sort values. The listener passed in is the one the task is later executed with.
     */
    protected abstract SpiceTask<Notification_Paged> getNotifications(int mCurrentOffset, int nextLoadPage,
			String searchDomain, String mSearchText,
			String mCurrentSortBy, String mCurrentSortDirection,
			INetListener<Notification_Paged> listener);

	/**
	 * Sets up the listeners that load pages of notifications and open
	 * the detail view of a selected notification.
	 */
	private void setupListeners() {
		// This is the listener that will load the data into the fragment
		mSummaryNetListener = new OnNetUIListener<Notification_Paged>(this, OnNetListener.Timeout.DETECT)
        {

            // This callback uses mOnItemFetchRequestListener, which is assigned further down. It
            // can do so because callbacks only fire after a fetch started through that listener.
            @Override
            protected void onNetUISuccess(Notification_Paged result)
            {
                // Todo don't hard code subtitle set action here.  Make the UI implementation determine the total count text
                int itemTextId = (result.totalCount == 1) ? R.string.item : R.string.items;
                setSubtitleVisibility(View.VISIBLE);
                setSubtitle(result.totalCount + " " + getString(itemTextId) );
                
                mOnItemFetchRequestListener.getOnResultListener().onNetSuccess(result);

            }

            @Override
            protected void onNetUIFailure(Throwable error)
            {
                // The failure goes to the list as it is; no error dialog is shown here.
                mOnItemFetchRequestListener.getOnResultListener().onNetFailure(error);
            }
            
        };
        
        /**
         * For Summaries, you request just another page of data from the server
         */
       mOnItemFetchRequestListener = new OnItemFetchRequestListener<Notification>()
       {
            @Override
            public void onItemFetchRequested(int offset, int limit)
            {
                SpiceTask<Notification_Paged> spiceTask = getNotifications(offset, limit,
                                                     getSearchDomain(), getSearchQuery(), getSortBy(), getSortDirection(),
                        mSummaryNetListener);
                // The newest request's key is stored in the inherited mNetworkRequestKey and used
                // to execute the task.
                mNetworkRequestKey = spiceTask.getSpiceKey();
                getSpiceManager().execute(
                        spiceTask,
                        mNetworkRequestKey, -1L,
                        mSummaryNetListener);
            }
        };
        setOnItemFetchRequestListener(mOnItemFetchRequestListener);
        
        setOnEntitySelectedListener(new OnEntitySelectedListener<Notification>()
        {

            @Override
            public void onEntitySelected(Notification item, View view)
            {
                final Intent intent = new Intent(AbstractNotificationSummariesActivity.this, NotificationDetailActivity.class);
                
                // The detail activity receives the notification id and its name as arguments.
                AbstractEntityActivity.encodeArguments(intent, item.id, item.name);
                
                // Started for a result so subscription changes made there come back through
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
            // The flag is cleared before posting the refresh, so one result causes exactly one
            // refresh.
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
            // Only RESULT_OK with non-null data is considered. A subscribe extra or an unsubscribe
            // extra both schedule the refresh; any other result leaves the list as it is.
            if ((RESULT_OK == resultCode) && 
                    (null != data) 
                    ){
            	if (data.hasExtra("com.selnenia.kace.k1mobile.activities.alert.NotificationDetailActivity.subscribe_id")){
            		pending_refresh = true;
            	} else if (data.hasExtra("com.selnenia.kace.k1mobile.activities.alert.NotificationDetailActivity.un_subscribe_id")){
            		pending_refresh = true;
            	}
            }        
        }
    }
    
    @Override
    public void onNotificationSubscribed(Notification subscribedNotification)
    {
        // A subscription made in a detail fragment hosted by this activity refreshes the list
        // immediately.
        refresh();
    }

    @Override
    public void onNotificationUnSubscribed(Notification unsubscribedNotification)
    {
        // Handled the same way as a subscription: the list reloads so it shows the new state.
        refresh();
    }
    
    @Override
    public void onSortOptionChanged(int sortBy, int sortDirection){
        final Preferences prefs = Preferences.getInstance();
        // Saves the sort ids under the notification keys, which onCreate reads back.
        prefs.setNotificationListSortBy(sortBy);
        prefs.setNotificationListSortDirection(sortDirection);
    }

    @Override
    public void onStop() {
        // The alert count is reset before the base class's onStop runs.
        resetAlertCount();
        super.onStop();
    }      

}
