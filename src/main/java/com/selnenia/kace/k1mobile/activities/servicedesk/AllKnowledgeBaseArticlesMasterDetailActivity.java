/*
 * Tablet master-detail list of knowledge base articles, the variant that
 * AllKnowledgeBaseArticlesActivity.CreateAppropriate picks on tablets. The boolean "popular"
 * intent extra changes both the master title and the page size; onCreate reads it for the title
 * and each page fetch reads it again. Pages come straight from the K1000 session, and
 * getCurrentArticle returns the entity kept by the base class.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.servicedesk.base.AbstractKnowledgeBaseArticlesMasterDetailActivity;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseArticle;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseArticleSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

public class AllKnowledgeBaseArticlesMasterDetailActivity extends AbstractKnowledgeBaseArticlesMasterDetailActivity {
    /**
     * @param context
     *     The Activity context.
     * @return Create an intent to send you to this class's activity.
     */
    public static Intent Create(final Context context) {
        // The intent carries no extras, so "popular" reads as false here and the plain article
        // list and title are shown.
        return new Intent(context, AllKnowledgeBaseArticlesMasterDetailActivity.class);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read from the launching intent, so the title follows the extra the activity was started
        // with.
        final Intent b = getIntent();
        if (!b.getBooleanExtra("popular", false)) {
            setMasterTitle(R.string.knowledge_base_articles_activity_title);
        } else {
            setMasterTitle(R.string.knowledge_base_popular_articles_activity_title);
        }
    }

    @Override
    protected SpiceTask<KnowledgeBaseArticleSummary_Paged> getArticleSummaries(final int startIndex,
      final int itemsRequested, final String searchColumn, final String searchQuery, final String sortBy,
      final String direction, final Boolean descending,
      final INetListener<KnowledgeBaseArticleSummary_Paged> listener) {

        // When "popular" is set, the requested size is replaced rather than capped: a request for
        // 25 items, or for 2, becomes 5.
        int items = itemsRequested;
        final Intent b = getIntent();
        if (b.getBooleanExtra("popular", false)) {
            items = 5;
        }
        return K1000.getSession().getKnowledgeBaseArticleSummaries(startIndex, items, searchColumn, searchQuery,
                sortBy, direction, descending, listener);
    }

    @Override
    public KnowledgeBaseArticle getCurrentArticle() {
        return getEntity();
    }
}
