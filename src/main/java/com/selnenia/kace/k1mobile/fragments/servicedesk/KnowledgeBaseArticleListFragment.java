/*
 * Lists knowledge base article summaries on top of the shared entity list base class. The fragment
 * supplies a holder factory that inflates one row layout per item and wraps each row in a holder.
 * The holder fills its three text views from a summary's title, category and platform, or blanks
 * them while the row waits for data. After the base class builds the root view, the fragment gives
 * it a light background color.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.common.ui.AbstractEntityListFragment;
import com.selnenia.kace.common.ui.ListAdapterHolderFactory;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseArticleSummary;

public class KnowledgeBaseArticleListFragment extends AbstractEntityListFragment<KnowledgeBaseArticleSummary> {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // This runs after super.onCreateView, so the background goes on the view the base class
        // built and returns.
        VersionDependent.setViewBackground(v, getActivity(), R.color.light_background);
        return v;
    }

    @Override
    public ListAdapterHolderFactory<KnowledgeBaseArticleSummary> onCreateListItemFactory() {
        return new HolderFactory();
    }

    private class HolderFactory implements ListAdapterHolderFactory<KnowledgeBaseArticleSummary> {
        @Override
        public View getNewItemView(ViewGroup parent) {
            // Passing false leaves the row unattached: parent only supplies layout parameters, and
            // adding the row to the list is left to the caller.
            return getActivity().getLayoutInflater().inflate(R.layout.item_knowledge_base_article, parent, false);
        }

        @Override
        public ListAdapterHolderFactory.Holder<KnowledgeBaseArticleSummary> getNewHolder(View v) {
            return new KnowledgeBaseArticleHolder(v);
        }
    }

    public class KnowledgeBaseArticleHolder implements ListAdapterHolderFactory.Holder<KnowledgeBaseArticleSummary> {
        @BindView(R.id.kbTitle) TextView title;
        @BindView(R.id.kbCategory) TextView category;
        @BindView(R.id.kbPlatform) TextView platform;

        public KnowledgeBaseArticleHolder(View v) {
            // Each of the three ids must exist in v, because the generated binding uses required
            // lookups for them.
            ButterKnife.bind(this, v);
        }

        @Override
        public void setLoading() {
            // All three fields are blanked, so text the row held before is not shown while it
            // waits for its item.
            title.setText("");
            category.setText("");
            platform.setText("");
        }

        @Override
        public void fill(KnowledgeBaseArticleSummary item) {
            title.setText(item.title);
            category.setText(item.category);
            platform.setText(item.platform);
        }
    }
}
