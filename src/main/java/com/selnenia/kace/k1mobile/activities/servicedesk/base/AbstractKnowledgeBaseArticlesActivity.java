/*
 * Base for screens that list knowledge base article summaries page by page. onCreate wires two
 * listeners. A fetch-request listener asks the subclass's getArticleSummaries for a page task and
 * executes it. A net listener shows the total count as the subtitle and passes the page, or the
 * failure, to the fetch listener's result listener. Tapping an article opens
 * KnowledgeBaseArticleActivity. The "popular" intent extra turns off search and sort; otherwise
 * the sort choice can be restored from Preferences and saved back to it.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk.base;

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
import com.selnenia.kace.k1mobile.activities.common.AbstractEntityActivity;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseListActivity;
import com.selnenia.kace.k1mobile.activities.servicedesk.KnowledgeBaseArticleActivity;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseArticleSummary;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseArticleSummary_Paged;
import com.selnenia.kace.k1mobile.fragments.servicedesk.KnowledgeBaseArticleListFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.preferences.Preferences;

public abstract class AbstractKnowledgeBaseArticlesActivity extends AbstractK1MBaseListActivity<KnowledgeBaseArticleSummary, KnowledgeBaseArticleSummary_Paged> implements OnSortOptionChangeListener {

    public AbstractKnowledgeBaseArticlesActivity() {
        // The paged result class is handed to the list base class along with the list element
        // type.
        super(KnowledgeBaseArticleSummary_Paged.class);
    }

    @Override
    protected KnowledgeBaseArticleListFragment createListFragment() {
        return new KnowledgeBaseArticleListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mOnItemFetchRequestListener is assigned only after this listener is built, but it is
        // read only inside the callbacks. Those callbacks fire after a fetch has been requested
        // through that same listener, so it is set by then.
        mSummaryNetListener = new OnNetUIListener<KnowledgeBaseArticleSummary_Paged>(this, OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(KnowledgeBaseArticleSummary_Paged paged) {
                // A count of 1 uses the item string and every other count, including 0, uses
                // items. For example, totalCount 5 gives "5 " followed by the items text.
                int stringId = paged.totalCount == 1 ? R.string.item : R.string.items;
                setSubtitleVisibility(View.VISIBLE);
                setSubtitle(paged.totalCount + " " + getString(stringId));
                mOnItemFetchRequestListener.getOnResultListener().onNetSuccess(paged);
            }
            @Override
            protected void onNetUIFailure(Throwable spiceException) {
                mOnItemFetchRequestListener.getOnResultListener().onNetFailure(spiceException);
            }
        };
        // Called by the list with the page window. Search text, sort and the popular flag are read
        // fresh on each call, so a changed query or sort applies to the next page requested.
        mOnItemFetchRequestListener = new OnItemFetchRequestListener<KnowledgeBaseArticleSummary>() {
            @Override
            public void onItemFetchRequested(int offset, int limit) {
                SpiceTask<KnowledgeBaseArticleSummary_Paged> getKnowledgeBaseArticles = getArticleSummaries(
                    offset,
                    limit,
                    getSearchDomain(),
                    getSearchQuery(),
                    getSortBy(),
                    getSortDirection(),
                    getIntent().getBooleanExtra("popular", false),
                    mSummaryNetListener
                );
                // The task's key is stored in mNetworkRequestKey before execution, and the same
                // key is passed to execute.
                mNetworkRequestKey = getKnowledgeBaseArticles.getSpiceKey();
                getSpiceManager().execute(getKnowledgeBaseArticles, mNetworkRequestKey, 3000L, mSummaryNetListener);
            }
        };
        setOnItemFetchRequestListener(mOnItemFetchRequestListener);

        // Opens the full article for the tapped summary, passing its id and title through
        // encodeArguments.
        setOnEntitySelectedListener(new OnEntitySelectedListener<KnowledgeBaseArticleSummary>() {
            @Override
            public void onEntitySelected(KnowledgeBaseArticleSummary entity, View view) {
                Intent kbArticleIntent = new Intent(
                        AbstractKnowledgeBaseArticlesActivity.this,
                        KnowledgeBaseArticleActivity.class
                );
                AbstractEntityActivity.encodeArguments(kbArticleIntent, entity.id, entity.title);
                startActivity(kbArticleIntent);
            }
        });

        // Hide subtitle until we have stuff to show
        setSubtitleVisibility(View.INVISIBLE);

        // The menu is installed before refresh, search and sort are enabled against item ids in
        // activity_list.
        setOptionsMenu(R.menu.activity_list);

        enableRefresh(R.id.menu_refresh);

        mSessionInfo = K1000.getSessionInfo();
        // Search needs either an admin user or a session reporting REST API version 3 or higher,
        // and it is never shown for the popular list. With no session info and a non-admin user,
        // the search item stays disabled.
        Boolean restApiSupported = mSessionInfo != null && mSessionInfo.restApiVersion >= 3;
        if ((getIsAdmin() || restApiSupported) && !getIntent().getBooleanExtra("popular", false)) {
            enableSearch(R.id.menu_search, R.string.search_hint_kb);
        }

        // Popular articles get no sort option, and so they never load or save a stored sort.
        if (!getIntent().getBooleanExtra("popular", false)) {
            enableSort(
                R.id.menu_sortby,
                R.string.sort_dialog_title,
                R.array.kbarticle_sort_options_display,
                R.array.kbarticle_sort_options_values,
                R.array.sort_direction_values
            );
            // The stored choice is applied first, and the listener is registered afterwards. Later
            // user changes are persisted; the restore itself is applied before the listener
            // exists.
            if (getUseStoredSortOption()) {
                Preferences prefs = Preferences.getInstance();
                setSortById(prefs.getArticleListSortBy());
                setSortDirectionId(prefs.getArticleListSortDirection());

                setSortOptionChangeListener(this);
            }
        }
    }

    /**
     * Subclasses build the page request but must not execute it: onItemFetchRequested reads the
     * returned task's key and executes it with mSummaryNetListener.
     */
    protected abstract SpiceTask<KnowledgeBaseArticleSummary_Paged> getArticleSummaries(
        int startIndex,
        int pageSize,
        String searchDomain,
        String searchQuery,
        String orderBy,
        String orderDirection,
        Boolean popular,
        INetListener<KnowledgeBaseArticleSummary_Paged> listener
    );

    /**
     * Saves the new choice under the article list keys so the next screen with a stored sort
     * option starts with it. The master-detail variant uses the same keys.
     */
    @Override
    public void onSortOptionChanged(int sortBy, int sortByDirection) {
        Preferences prefs = Preferences.getInstance();
        prefs.setArticleListSortBy(sortBy);
        prefs.setArticleListSortDirection(sortByDirection);
    }

}
