/*
 * Lists installed programs as rows of name and publisher. The list logic comes from
 * AbstractEntityListFragment, which asks onCreateListItemFactory for a factory. That factory
 * inflates each row view and wraps it in a SoftwareSummaryHolder. A holder shows placeholder text
 * while its item loads and shows the summary's name and publisher once filled.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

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
import com.selnenia.kace.k1mobile.domain.SoftwareSummary;

public class InstalledProgramsListFragment extends AbstractEntityListFragment<SoftwareSummary> {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View v = super.onCreateView(inflater, container, savedInstance);
        // Unlike in the detail fragment, the background goes on the view returned by the parent,
        // after that view is created.
        VersionDependent.setViewBackground(v, getActivity(), R.color.light_background);
        return v;
    }

    @Override
    public ListAdapterHolderFactory<SoftwareSummary> onCreateListItemFactory() {
        return new HolderFactory();
    }

    /**
     * An inner, non-static class so that getNewItemView can call getActivity(). A row can
     * therefore be inflated only while the fragment is attached.
     */
    private class HolderFactory implements ListAdapterHolderFactory<SoftwareSummary> {

        @Override
        public Holder<SoftwareSummary> getNewHolder(View view) {
            return new SoftwareSummaryHolder(view);
        }

        @Override
        public View getNewItemView(ViewGroup parent) {
            return getActivity().getLayoutInflater().inflate(R.layout.item_machine_software, parent, false);
        }
    }

    public class SoftwareSummaryHolder implements ListAdapterHolderFactory.Holder<SoftwareSummary> {

        @BindView(R.id.softwarename)
        TextView nameView;

        @BindView(R.id.softwarepublisher)
        TextView publisherView;

        public SoftwareSummaryHolder(View view) {
            ButterKnife.bind(this, view);
        }

        @Override
        public void setLoading() {
            // The name is blanked and the publisher line carries the in-progress text until fill
            // replaces both.
            nameView.setText("");
            publisherView.setText(R.string.item_in_progress);
        }

        @Override
        public void fill(SoftwareSummary summary) {
            nameView.setText(summary.name);
            publisherView.setText(summary.publisher);
        }
    }
}
