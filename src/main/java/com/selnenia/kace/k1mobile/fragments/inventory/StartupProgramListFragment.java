/*
 * Lists startup programs as NamedEntity rows on top of AbstractEntityListFragment.
 * onCreateListItemFactory returns a HolderFactory that inflates item_simple_list and wraps each
 * row in a ProgramNameHolder. The holder's constructor binds the row's text and arrow views
 * through ButterKnife. fill then shows the entity's name with the arrow visible, and setLoading
 * blanks the name.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.common.domain.NamedEntity;
import com.selnenia.kace.common.ui.AbstractEntityListFragment;
import com.selnenia.kace.common.ui.ListAdapterHolderFactory;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.k1mobile.R;

public class StartupProgramListFragment
        extends AbstractEntityListFragment<NamedEntity> {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // The background is set on the view built by the base class, after super returns.
        View view = super.onCreateView(inflater, group, bundle);
        VersionDependent.setViewBackground(view, getActivity(), R.color.light_background);
        return view;
    }

    @Override
    public ListAdapterHolderFactory<NamedEntity> onCreateListItemFactory() {
        return new HolderFactory();
    }

    private class HolderFactory
            implements ListAdapterHolderFactory<NamedEntity> {
        @Override
        public ListAdapterHolderFactory.Holder<NamedEntity> getNewHolder(View view) {
            return new StartupProgramListFragment.ProgramNameHolder(view);
        }

        @Override
        public View getNewItemView(ViewGroup group) {
            // Inflated with attachToRoot false: group only supplies layout params, and the caller
            // adds the row.
            return StartupProgramListFragment.this.getActivity().getLayoutInflater().inflate(R.layout.item_simple_list, group, false);
        }
    }

    /**
     * Inner class, tied to the enclosing fragment instance that HolderFactory uses to create it.
     */
    public class ProgramNameHolder
            implements ListAdapterHolderFactory.Holder<NamedEntity> {
        @BindView(R.id.rightArrow)
        ImageView imgView;
        @BindView(R.id.simpleListItemText)
        TextView nameView;

        public ProgramNameHolder(View view) {
            // Assigns nameView and imgView from view; the Unbinder it returns is dropped.
            ButterKnife.bind(this, view);
        }

        @Override
        public void fill(NamedEntity entity) {
            this.nameView.setText(entity.name);
            // 0 is View.VISIBLE; it is reapplied on each fill, so a reused row always shows the
            // arrow.
            this.imgView.setVisibility(0);
        }

        @Override
        public void setLoading() {
            // Leaves the arrow as it was and only empties the text.
            this.nameView.setText("");
        }
    }
}
