/*
 * Master-detail form of the knowledge base screen: the master pane lists article summaries and the
 * detail pane shows one full article. Each page request builds its own net listener. That listener
 * updates the subtitle count, shows an error dialog on failure and forwards the result to the
 * caller's listener. Each detail request loads the article by id from the K1000 session and sets
 * the detail title. Search and sort follow the same rules as the single-pane list, based on the
 * "popular" intent extra and the session's REST API version.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk.base;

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
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseArticle;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseArticleSummary;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseArticleSummary_Paged;
import com.selnenia.kace.k1mobile.fragments.servicedesk.KnowledgeBaseArticleFragment;
import com.selnenia.kace.k1mobile.fragments.servicedesk.KnowledgeBaseArticleListFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.preferences.Preferences;

public abstract class AbstractKnowledgeBaseArticlesMasterDetailActivity extends
        AbstractK1MMasterDetailActivity<
                KnowledgeBaseArticleSummary,
                KnowledgeBaseArticleSummary_Paged,
                KnowledgeBaseArticle,
                KnowledgeBaseArticleFragment.EventListener
        > implements
        KnowledgeBaseArticleFragment.EventListener,
        OnSortOptionChangeListener
{

    public AbstractKnowledgeBaseArticlesMasterDetailActivity() {
        super(KnowledgeBaseArticleSummary_Paged.class);
    }

    @Override
    protected KnowledgeBaseArticleFragment createDetailFragment() {
        return new KnowledgeBaseArticleFragment();
    }

    @Override
    protected AbstractEntityListFragment<KnowledgeBaseArticleSummary> createListFragment() {
        return new KnowledgeBaseArticleListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before search and sort are enabled, because those refer to item ids in the menu
        // installed here; subclasses can override it to install a different menu.
        setupOptionsMenu();

        mSessionInfo = K1000.getSessionInfo();
        Boolean restApiSupported = mSessionInfo != null && mSessionInfo.restApiVersion >= 3;
        if ((getIsAdmin() || restApiSupported) && !getIntent().getBooleanExtra("popular", false)) {
            enableSearch(R.id.menu_search, R.string.search_hint_kb);
        }

        if (!getIntent().getBooleanExtra("popular", false)) {
            enableSort(
                R.id.menu_sortby,
                R.string.sort_dialog_title,
                R.array.kbarticle_sort_options_display,
                R.array.kbarticle_sort_options_values,
                R.array.sort_direction_values
            );
            if (getUseStoredSortOption()) {
                Preferences prefs = Preferences.getInstance();
                setSortById(prefs.getArticleListSortBy());
                setSortDirectionId(prefs.getArticleListSortDirection());

                setSortOptionChangeListener(this);
            }
        }
    }

    protected void setupOptionsMenu() {
        setOptionsMenus(R.menu.activity_list, 0);
    }

    /**
     * A new listener is created for every page request, capturing that request's caller listener.
     * Unlike the single-pane list, no request key is kept in a field.
     */
    @Override
    protected void onMasterItemFetchRequest(
        int offset,
        int limit,
        final INetListener<PaginatedResult<KnowledgeBaseArticleSummary>> listener
    ) {
        final OnNetUIListener<KnowledgeBaseArticleSummary_Paged> kbArticlesListener = new OnNetUIListener<KnowledgeBaseArticleSummary_Paged>(this, OnNetListener.Timeout.DETECT) {
            @Override
            protected void onNetUISuccess(KnowledgeBaseArticleSummary_Paged paged) {
                // Exactly 1 selects the singular item string; any other total, such as 0 or 12,
                // selects items.
                int stringId = paged.totalCount == 1 ? R.string.item : R.string.items;
                setSubtitleVisibility(View.VISIBLE);
                setSubtitle(paged.totalCount + " " + getString(stringId));
                listener.onNetSuccess(paged);
            }

            @Override
            protected void onNetUIFailure(Throwable spiceException) {
                // The error dialog is shown before the failure is forwarded, so the master list
                // learns of the failure after the user has been told.
                error(
                    R.string.error,
                    R.string.error_loading_items,
                    android.R.string.ok,
                    spiceException,
                    true
                );
                listener.onNetFailure(spiceException);
            }
        };
        // The popular flag comes from the intent extra on each request, so every page of a popular
        // list is fetched the same way.
        SpiceTask<KnowledgeBaseArticleSummary_Paged> getKnowledgeBaseArticles = getArticleSummaries(
            offset,
            limit,
            getSearchDomain(),
            getSearchQuery(),
            getSortBy(),
            getSortDirection(),
            getIntent().getBooleanExtra("popular", false),
            kbArticlesListener
        );
        // Runs with the task's own key and 3000L. Detail loads pass -1L instead.
        getSpiceManager().execute(getKnowledgeBaseArticles, getKnowledgeBaseArticles.getSpiceKey(), 3000L, kbArticlesListener);
    }

    @Override
    protected void onDetailItemFetchRequest(
        Long id,
        OnNetUIListener<KnowledgeBaseArticle> listener
    ) {
        // The caller's OnNetUIListener is passed in as a plain INetListener and is wrapped again
        // inside getKnowledgeBaseArticle.
        getKnowledgeBaseArticle(id, listener);
    }

    protected void getKnowledgeBaseArticle(
            final Long id,
            final INetListener<KnowledgeBaseArticle> listener
    ) {
        // Get article as singular item
        OnNetUIListener<KnowledgeBaseArticle> articleListener = new OnNetUIListener<KnowledgeBaseArticle>(this, OnNetListener.Timeout.DETECT) {

            @Override
            public void onNetUIStart() {
                // Start and cancel are passed straight through, so the caller sees the whole
                // request lifecycle and not just its result.
                listener.onNetStart();
            }

            @Override
            public void onNetUICancel() {
                listener.onNetCancel();
            }

            @Override
            protected void onNetUISuccess(KnowledgeBaseArticle article) {
                // Pass result through
                listener.onNetSuccess(article);
                // Set item detail title
                setDetailTitle(article.articleID + " - " + article.title);
            }

            @Override
            protected void onNetUIFailure(Throwable spiceException) {
                // This dialog passes false as its last argument, where the master list failure
                // passes true; the failure is then forwarded so the detail pane can react.
                error(
                    R.string.error,
                    R.string.error_loading_kbarticle,
                    android.R.string.ok,
                    spiceException,
                    false
                );
                listener.onNetFailure(spiceException);
            }
        };
        // The article is always fetched from the current K1000 session, whichever subclass is in
        // use; only the list query is left to subclasses.
        SpiceTask<KnowledgeBaseArticle> getKnowledgeBaseArticle = K1000.getSession().getKnowledgeBaseArticle(id, articleListener);
        getSpiceManager().execute(getKnowledgeBaseArticle, getKnowledgeBaseArticle.getSpiceKey(), -1L, articleListener);
    }

    /**
     * Same contract as in the single-pane base: return the page task unexecuted, because
     * onMasterItemFetchRequest runs it with its own listener.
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
     * Writes the same preference keys as the single-pane list, so a sort chosen here also becomes
     * the stored default there.
     */
    @Override
    public void onSortOptionChanged(int sortBy, int sortByDirection) {
        Preferences prefs = Preferences.getInstance();
        prefs.setArticleListSortBy(sortBy);
        prefs.setArticleListSortDirection(sortByDirection);
    }

}
