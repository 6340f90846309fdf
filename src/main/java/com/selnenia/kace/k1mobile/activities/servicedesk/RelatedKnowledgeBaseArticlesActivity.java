/*
 * Two static helpers are shared with the tablet form. getRelatedArticleSummaries builds each page
 * request, and chooseArticle ends the activity with a result. getArticleSummaries delegates to the
 * first, and the tap listener set in onCreate loads the full article before calling the second.
 * The note therefore comes from the fetched KnowledgeBaseArticle, not from the summary row that
 * was tapped. A failed load shows an error dialog and leaves the activity open for another choice.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnEntitySelectedListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.servicedesk.base.AbstractKnowledgeBaseArticlesActivity;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseArticle;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseArticleSummary;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseArticleSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * Lists the knowledge base articles related to a ticket, found by searching for the ticket's
 * title, so the user can pick one whose note goes into the ticket's new comment.
 */
public class RelatedKnowledgeBaseArticlesActivity extends AbstractKnowledgeBaseArticlesActivity {
    /**
     * Without a query of the user's own the ticket title (the "KBArticleSearchString" extra) is
     * searched for.
     */
    static SpiceTask<KnowledgeBaseArticleSummary_Paged> getRelatedArticleSummaries(Activity activity, int startIndex,
            int pageSize, String searchDomain, String searchQuery, String orderBy, String orderDirection,
            INetListener<KnowledgeBaseArticleSummary_Paged> listener) {
        // TextUtils.isEmpty is true for both null and "", so either one counts as no query. For
        // example, a query of "" searches the domain "searchString" for the intent's title extra.
        // A query of "printer" searches the caller's domain for "printer".
        boolean ticketSearch = TextUtils.isEmpty(searchQuery);
        return K1000.getSession().getKnowledgeBaseArticleSummaries(startIndex, pageSize,
                ticketSearch ? "searchString" : searchDomain,
                ticketSearch ? activity.getIntent().getStringExtra("KBArticleSearchString") : searchQuery,
                orderBy, orderDirection, false, listener);
    }

    /**
     * Hands the article's note back to the ticket that asked for it.
     */
    static void chooseArticle(Activity activity, KnowledgeBaseArticle article) {
        // The result Intent carries only the note under "ChosenArticleNote". Calling finish()
        // right after setResult lets the caller receive RESULT_OK with that extra.
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("ChosenArticleNote", article.note));
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.knowledge_base_articles_activity_title);

        // A tap picks the article instead of opening it.
        setOnEntitySelectedListener(new OnEntitySelectedListener<KnowledgeBaseArticleSummary>() {
            @Override
            public void onEntitySelected(KnowledgeBaseArticleSummary entity, View view) {
                // The listener is final so the anonymous class can use it. It is handed both to
                // the session call that builds the task and to the spice manager that runs it.
                final OnNetUIListener<KnowledgeBaseArticle> listener = new OnNetUIListener<KnowledgeBaseArticle>(
                        RelatedKnowledgeBaseArticlesActivity.this, OnNetListener.Timeout.DETECT) {
                    @Override
                    protected void onNetUISuccess(KnowledgeBaseArticle article) {
                        chooseArticle(RelatedKnowledgeBaseArticlesActivity.this, article);
                    }

                    @Override
                    protected void onNetUIFailure(Throwable e) {
                        // The Throwable is passed on to the error dialog, and the activity stays
                        // open so the user can tap another article.
                        error(R.string.error, R.string.error_loading_kbarticle, android.R.string.ok, e, false);
                    }
                };
                // The request uses only the summary's id; the full article, including its note,
                // arrives in onNetUISuccess.
                SpiceTask<KnowledgeBaseArticle> request = K1000.getSession().getKnowledgeBaseArticle(entity.id, listener);
                // The task is executed under its own spice key, with the same listener that it was
                // built with.
                getSpiceManager().execute(request, request.getSpiceKey(), -1L, listener);
            }
        });
    }

    @Override
    protected SpiceTask<KnowledgeBaseArticleSummary_Paged> getArticleSummaries(int startIndex, int pageSize,
            String searchDomain, String searchQuery, String orderBy, String orderDirection, Boolean popular,
            INetListener<KnowledgeBaseArticleSummary_Paged> listener) {
        // The popular argument is not forwarded; the related search takes no such flag.
        return getRelatedArticleSummaries(this, startIndex, pageSize, searchDomain, searchQuery, orderBy,
                orderDirection, listener);
    }
}
