package com.selnenia.kace.k1mobile.activities.servicedesk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.servicedesk.base.AbstractKnowledgeBaseArticlesActivity;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseArticleSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * An activity that displays a list of all knowledge base articles on the K1000.
 */
public class AllKnowledgeBaseArticlesActivity extends AbstractKnowledgeBaseArticlesActivity {
    /**
     * @param context
     *     The Activity context.
     * @return Create an intent for the correct activity to be launched, depending on the tablet UI
     *     or not.
     */
    public static Intent CreateAppropriate(final Context context) {
        // On a tablet the intent targets the master-detail variant; on a phone it targets this
        // single-list activity.
        return VersionDependent.deviceIsTablet(context)
                ? AllKnowledgeBaseArticlesMasterDetailActivity.Create(context) : Create(context);
    }

    /**
     * @param context
     *     The Activity context.
     * @return Whether or not the same activity (tablet or phone version) is already showing.
     */
    public static boolean AlreadyShowing(final Context context) {
        // The instanceof check is made against the variant chosen for the device type, so a phone
        // activity on a tablet is not counted as already showing.
        return VersionDependent.deviceIsTablet(context)
                ? context instanceof AllKnowledgeBaseArticlesMasterDetailActivity
                : context instanceof AllKnowledgeBaseArticlesActivity;
    }

    /**
     * @param context
     *     The Activity context.
     * @return Create an intent to send you to this class's activity.
     */
    public static Intent Create(final Context context) {
        return new Intent(context, AllKnowledgeBaseArticlesActivity.class);
    }

    /**
     * @param savedInstanceState
     *     If the activity is being re-initialized after previously being shut down then this
     *     Bundle contains the data it most recently supplied in onSaveInstanceState(Bundle).
     *     Note: Otherwise it is null.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent b = getIntent();
        // A missing "popular" extra defaults to false, which selects the full-list title.
        if (!b.getBooleanExtra("popular", false)) {
            setTitle(R.string.knowledge_base_articles_activity_title);
        } else {
            setTitle(R.string.knowledge_base_popular_articles_activity_title);
        }
    }

    @Override
    public SpiceTask<KnowledgeBaseArticleSummary_Paged> getArticleSummaries(int startIndex,
                                                                            int itemsRequested, String searchColumn, String searchQuery, String sortBy, String direction,
                                                                            Boolean descending,
                                                                            INetListener<KnowledgeBaseArticleSummary_Paged> listener) {

        // Starts from the page size the caller requested, which the "popular" extra may override.
        int items = itemsRequested;
        final Intent b = getIntent();
        if (b.getBooleanExtra("popular", false)) {
            // In popular mode the page size is always 5 whatever the caller asked for, so every
            // request returns at most five articles.
            items = 5;
        }
        return K1000.getSession().getKnowledgeBaseArticleSummaries(startIndex, items, searchColumn, searchQuery, sortBy,
                direction, descending, listener);
    }
}
