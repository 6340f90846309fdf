/*
 * Shows one knowledge base article in an entity fragment. Loading fetches the article through the
 * session and puts its title in the subtitle. The article then goes to the caller's listener,
 * after which a menu hook runs; a load error shows an alert instead.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk;

import android.view.View;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AbstractEntityFragment;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractEntityActivity;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseArticle;
import com.selnenia.kace.k1mobile.fragments.servicedesk.KnowledgeBaseArticleFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

public class KnowledgeBaseArticleActivity extends AbstractEntityActivity<KnowledgeBaseArticle, KnowledgeBaseArticleFragment.EventListener> implements KnowledgeBaseArticleFragment.EventListener {
    @Override
    protected AbstractEntityFragment<KnowledgeBaseArticle, KnowledgeBaseArticleFragment.EventListener> createFragment() {
        return new KnowledgeBaseArticleFragment();
    }

    @Override
    protected void loadEntity(Long entityId, final INetListener<KnowledgeBaseArticle> uiListener) {
        // The subtitle is set before super.onNetSuccess hands the article on to uiListener, and
        // configureMenuOptions runs last, only once the article has been delivered.
        final OnNetListener<KnowledgeBaseArticle> coreOnResultListener = new OnNetListener<KnowledgeBaseArticle>(this,
                OnNetListener.Timeout.DETECT, uiListener) {
            @Override
            public void onNetSuccess(KnowledgeBaseArticle article) {
                setSubtitleVisibility(View.VISIBLE);
                setSubtitle(article.title);
                super.onNetSuccess(article);
                configureMenuOptions();
            }
        };
        SpiceTask<KnowledgeBaseArticle> spiceRequest = K1000.getSession()
                .getKnowledgeBaseArticle(entityId, coreOnResultListener);

        // Start the request, always bypassing the cache
        getSpiceManager().execute(spiceRequest, spiceRequest.getSpiceKey(),
                -1L, coreOnResultListener);
    }

    @Override
    protected boolean handleError(final Throwable e) {
        // Shows an article-loading alert with a single OK button, then reports false to the base
        // class.
        error(R.string.error, R.string.error_loading_kbarticle, android.R.string.ok, e, false);
        return false;
    }

    @Override
    public KnowledgeBaseArticle getCurrentArticle() {
        return super.getEntity();
    }

    /**
     * Runs after each successful load and is empty here; a subclass may override it to adjust the
     * menu once an article is loaded.
     */
    protected void configureMenuOptions() {
        // Nop...
    }
}
