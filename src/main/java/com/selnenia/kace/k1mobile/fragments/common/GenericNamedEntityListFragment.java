/*
 * Shows named entities as plain text rows on a light background. The base list fragment drives the
 * list and asks onCreateListItemFactory for a factory; the factory inflates each row and makes a
 * NameHolder for it. A holder blanks its row while the item is loading, then writes the entity's
 * name once the item is there.
 */
package com.selnenia.kace.k1mobile.fragments.common;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnenia.kace.common.domain.NamedEntity;
import com.selnenia.kace.common.ui.AbstractEntityListFragment;
import com.selnenia.kace.common.ui.ListAdapterHolderFactory;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.k1mobile.R;

/**
 * Lists entities by their names only, for lists whose rows lead nowhere (custom fields,
 * patches, uploaded files and the like).
 */
public class GenericNamedEntityListFragment extends AbstractEntityListFragment<NamedEntity> {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the view; only its background is changed here, to the
        // light_background color.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        VersionDependent.setViewBackground(view, getActivity(), R.color.light_background);
        return view;
    }

    @Override
    public ListAdapterHolderFactory<NamedEntity> onCreateListItemFactory() {
        return new ListAdapterHolderFactory<NamedEntity>() {
            @Override
            public Holder<NamedEntity> getNewHolder(View itemView) {
                return new NameHolder(itemView);
            }

            @Override
            public View getNewItemView(ViewGroup parent) {
                // Passing false for attachToRoot leaves adding the row to the list; the parent is
                // given only so the row's layout parameters are resolved against it.
                View view = getActivity().getLayoutInflater().inflate(R.layout.item_simple_list, parent, false);
                // The rows open nothing, so they show no arrow.
                view.findViewById(R.id.rightArrow).setVisibility(View.GONE);
                return view;
            }
        };
    }

    static class NameHolder implements ListAdapterHolderFactory.Holder<NamedEntity> {
        final TextView nameView;

        NameHolder(View itemView) {
            // The row layout must hold a TextView with id simpleListItemText, or nameView is null
            // and the first setText throws.
            nameView = (TextView) itemView.findViewById(R.id.simpleListItemText);
        }

        @Override
        public void setLoading() {
            nameView.setText("");
        }

        @Override
        public void fill(NamedEntity entity) {
            // The entity passed in must not be null; its name is shown as it stands.
            nameView.setText(entity.name);
        }
    }
}
