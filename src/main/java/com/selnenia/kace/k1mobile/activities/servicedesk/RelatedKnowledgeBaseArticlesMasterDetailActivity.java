/*
 * Summaries come from the same static helper as the phone form, so an empty query falls back to
 * the ticket title in the same way. Rendering a detail invalidates the options menu. The rebuilt
 * menu shows the choose item only while a detail is showing. Selecting the item hands the
 * displayed entity to the shared chooseArticle, which sets the result and finishes.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.servicedesk.base.AbstractKnowledgeBaseArticlesMasterDetailActivity;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseArticle;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseArticleSummary_Paged;

/**
 * Tablet form of RelatedKnowledgeBaseArticlesActivity: a tapped article is shown in the detail
 * pane, and its menu item hands the article's note back to the ticket.
 */
public class RelatedKnowledgeBaseArticlesMasterDetailActivity extends AbstractKnowledgeBaseArticlesMasterDetailActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMasterTitle(R.string.knowledge_base_articles_activity_title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base menu is built first, so the choose item is added after its items. Returning
        // true lets the menu be displayed.
        super.onCreateOptionsMenu(menu);
        MenuItem choose = menu.add(Menu.NONE, R.id.menu_choose_article, Menu.NONE, R.string.kb_add_to_comment);
        choose.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // While isDetailShowing() is false the item stays hidden. The invalidate in
        // onWillRenderDetail makes this method run again to re-check it.
        choose.setVisible(isDetailShowing());
        return true;
    }

    @Override
    protected void onWillRenderDetail() {
        super.onWillRenderDetail();
        // Rebuilds the menu, now with the choose item shown.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_choose_article) {
            // getEntity() is the article rendered in the detail pane. Its note becomes the result,
            // and the activity finishes.
            RelatedKnowledgeBaseArticlesActivity.chooseArticle(this, getEntity());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected SpiceTask<KnowledgeBaseArticleSummary_Paged> getArticleSummaries(int startIndex, int pageSize,
            String searchDomain, String searchQuery, String orderBy, String orderDirection, Boolean popular,
            INetListener<KnowledgeBaseArticleSummary_Paged> listener) {
        return RelatedKnowledgeBaseArticlesActivity.getRelatedArticleSummaries(this, startIndex, pageSize,
                searchDomain, searchQuery, orderBy, orderDirection, listener);
    }

    @Override
    public KnowledgeBaseArticle getCurrentArticle() {
        // The detail pane's entity is the article the base class treats as current.
        return getEntity();
    }
}
