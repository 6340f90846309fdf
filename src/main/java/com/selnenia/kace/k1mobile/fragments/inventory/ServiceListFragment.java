/*
 * Shows a list of NamedEntity items, one simple row per service name, on top of the shared list
 * behaviour of AbstractEntityListFragment. onCreateListItemFactory supplies a HolderFactory, which
 * inflates item_simple_list rows and wraps each one in a ServiceNameHolder. The holder's
 * constructor binds the row's views through ButterKnife. The holder then either shows an entity's
 * name with the arrow visible or blanks the text while loading.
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

public class ServiceListFragment
        extends AbstractEntityListFragment<NamedEntity> {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // The base class builds the view first; only the background colour is changed here.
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
            return new ServiceListFragment.ServiceNameHolder(view);
        }

        @Override
        public View getNewItemView(ViewGroup group) {
            // attachToRoot is false, so the row takes its layout params from group without being
            // added to it, and attaching it is left to the caller.
            return ServiceListFragment.this.getActivity().getLayoutInflater().inflate(R.layout.item_simple_list, group, false);
        }
    }

    /**
     * Non-static inner class, so it can only be created from a ServiceListFragment instance, as
     * HolderFactory does.
     */
    public class ServiceNameHolder
            implements ListAdapterHolderFactory.Holder<NamedEntity> {
        @BindView(R.id.rightArrow)
        ImageView imgView;
        @BindView(R.id.simpleListItemText)
        TextView nameView;

        public ServiceNameHolder(View view) {
            // Fills nameView and imgView from view; the returned Unbinder is not kept.
            ButterKnife.bind(this, view);
        }

        @Override
        public void fill(NamedEntity entity) {
            this.nameView.setText(entity.name);
            // 0 is View.VISIBLE; setting it on every fill restores the arrow on a row that is
            // reused.
            this.imgView.setVisibility(0);
        }

        @Override
        public void setLoading() {
            // Only the text is cleared; the arrow keeps whatever visibility it had.
            this.nameView.setText("");
        }
    }
}
