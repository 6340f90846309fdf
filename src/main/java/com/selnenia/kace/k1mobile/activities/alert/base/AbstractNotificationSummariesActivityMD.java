/*
 * Runs the notification list and detail panes of one activity. Each list page is built by the
 * subclass's getNotifications and run through the spice manager; the listener for that page sets
 * the "N items" subtitle and then hands the page to the list's own listener. Detail lookups go to
 * the session's per-user notification request, and the detail title is set from the result.
 * onCreate reads the alert count, sets up the list menu (refresh, sort, and search for admins
 * only) and can restore a stored sort; after that, sort changes are saved to preferences. onStop
 * resets the alert count.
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
import com.selnenia.kace.k1mobile.domain.Notification;
import com.selnenia.kace.k1mobile.domain.Notification_Paged;
import com.selnenia.kace.k1mobile.fragments.alert.NotificationDetailFragment;
import com.selnenia.kace.k1mobile.fragments.alert.NotificationSummaryFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.preferences.Preferences;

/**
 * Master-detail form of the notification summaries screen: the list and the selected
 * notification's detail share one activity, so a subscription change reloads the list here.
 */
public abstract class AbstractNotificationSummariesActivityMD
    extends
    AbstractK1MMasterDetailActivity<Notification, Notification_Paged, Notification, NotificationDetailFragment.EventListener>
    implements NotificationDetailFragment.EventListener, OnSortOptionChangeListener
{
    /**
     * Listener of the most recent detail request; each getNotificationDetail call replaces it with
     * a new one.
     */
    protected OnNetUIListener<Notification> mOnDetailListener;
    /**
     * Set once in onCreate from getAlertCount.
     */
    protected long mNewAlertCount;

    public AbstractNotificationSummariesActivityMD()
    {
        // The paged result class goes to the base activity, which fetches the list pages.
        super(Notification_Paged.class);
    }

    /**
     * Only builds the task for one page. onMasterItemFetchRequest runs it with the same listener
     * it passes in here. The second parameter receives the page size (limit), whatever its name
     * says.
     */
    protected abstract SpiceTask<Notification_Paged> getNotifications(int mCurrentOffset, int nextLoadPage,
            String searchDomain, String mSearchText,
            String mCurrentSortBy, String mCurrentSortDirection,
            INetListener<Notification_Paged> listener);

    @Override
    protected NotificationDetailFragment createDetailFragment()
    {
        return new NotificationDetailFragment();
    }

    @Override
    protected AbstractEntityListFragment<Notification> createListFragment(){
        return new NotificationSummaryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mNewAlertCount = getAlertCount();
        setOptionsMenus(R.menu.activity_list, 0);
        enableRefresh(R.id.menu_refresh);
        // The three arrays give the labels, the values for the sort keys and the values for the
        // sort directions. getSortBy and getSortDirection later supply the values to each page
        // request.
        enableSort(R.id.menu_sortby,
                R.string.sort_dialog_title,
                R.array.notification_sort_options_display,
                R.array.notification_sort_options_values,
                R.array.sort_direction_values);

        // Search is offered to admins only. For them, each page request sends the domain
        // "searchString" along with the search text.
        if (getIsAdmin()){
            enableSearch(R.id.menu_search, R.string.search_hint_alerts);
            setSearchDomain("searchString");
        }

        // The stored sort is applied before any page is requested. The listener is registered only
        // in this branch, so sort changes are saved to preferences only when stored sort is in
        // use.
        if (getUseStoredSortOption()){
            final Preferences prefs = Preferences.getInstance();
            setSortById(prefs.getNotificationListSortBy());
            setSortDirectionId(prefs.getNotificationListSortDirection());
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
    public void onNotificationSubscribed(Notification subscribedNotification)
    {
        refresh();
    }

    @Override
    public void onNotificationUnSubscribed(Notification unsubscribedNotification)
    {
        refresh();
    }

    /**
     * Saves the chosen sort key and direction so the next visit starts with them. It is called
     * only when onCreate registered this activity as the listener.
     */
    @Override
    public void onSortOptionChanged(int sortBy, int sortDirection){
        final Preferences prefs = Preferences.getInstance();
        prefs.setNotificationListSortBy(sortBy);
        prefs.setNotificationListSortDirection(sortDirection);
    }

    @Override
    protected void onMasterItemFetchRequest(int offset, int limit,
                                            final INetListener<PaginatedResult<Notification>> listener)
    {
        // A new listener per page request, capturing that request's caller listener.
        mSummaryNetListener = new OnNetUIListener<Notification_Paged>(this, OnNetListener.Timeout.DETECT)
        {
            @Override
            protected void onNetUISuccess(Notification_Paged result)
            {
                // Only a total of exactly one takes the singular form. For example, a total of 0
                // gives "0 items", 1 gives "1 item" and 25 gives "25 items".
                int itemTextId = (result.totalCount == 1) ? R.string.item : R.string.items;
                setSubtitleVisibility(View.VISIBLE);
                setSubtitle(result.totalCount + " " + getString(itemTextId) );
                // The subtitle is set before the page goes on to the list.
                listener.onNetSuccess(result);
            }

            @Override
            protected void onNetUIFailure(Throwable error)
            {
                AbstractNotificationSummariesActivityMD.this.error(R.string.error, R.string.error_loading_items, android.R.string.ok, error, true);
                // The list's listener learns of the failure only after the error dialog has been
                // shown.
                listener.onNetFailure(error);
            }
        };

        // Search domain, query and sort are read when the request is made, so each page uses the
        // settings in force at that moment.
        SpiceTask<Notification_Paged> spiceTask = getNotifications(offset, limit,
                getSearchDomain(), getSearchQuery(), getSortBy(), getSortDirection(),
                mSummaryNetListener);
        // The same listener is given to the task and to the execute call.
        getSpiceManager().execute(spiceTask, spiceTask.getSpiceKey(), -1L, mSummaryNetListener);
    }

    @Override
    protected void onDetailItemFetchRequest(Long id, OnNetUIListener<Notification> listener)
    {
        // The listener is typed OnNetUIListener here and passed on as an INetListener.
        getNotificationDetail(id, listener);
    }

    protected void getNotificationDetail(Long id, final INetListener<Notification> listener)
    {
        // Wraps the caller's listener. Start, cancel, success and failure are passed through. On
        // success the detail title is set after the caller already has the notification.
        mOnDetailListener = new OnNetUIListener<Notification>(this, OnNetListener.Timeout.DETECT)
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
            protected void onNetUISuccess(Notification result)
            {
                listener.onNetSuccess(result);
                setDetailTitle(result.name);
            }

            @Override
            protected void onNetUIFailure(Throwable error)
            {
                AbstractNotificationSummariesActivityMD.this.error(R.string.error, R.string.error_loading_notification, android.R.string.ok, error, false);
                listener.onNetFailure(error);
            }
        };

        // Notifications are looked up per user: the signed-in user of the current session.
        SpiceTask<Notification> spiceTask = K1000.getSession().getNotificationForUser(
                K1000.getSessionInfo().user.id, id, mOnDetailListener);
        // Runs like the list requests, with the same listener passed to the task and to execute.
        getSpiceManager().execute(spiceTask, spiceTask.getSpiceKey(), -1L, mOnDetailListener);
    }
}
