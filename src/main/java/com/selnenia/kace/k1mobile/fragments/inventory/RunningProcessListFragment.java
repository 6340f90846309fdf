/*
 * Lists named entities as simple text rows with an arrow on the right. onCreateView lets the base
 * class build the list view, then sets its background. The base class obtains its row factory from
 * onCreateListItemFactory. That factory inflates item_simple_list rows and wraps each row in a
 * ProcessHolder. The holder binds the row's views in its constructor and later either blanks the
 * text while loading or shows the entity's name.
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

public class RunningProcessListFragment extends AbstractEntityListFragment<NamedEntity> {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class builds the view first; this override only changes the background of the
        // view it returns.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        VersionDependent.setViewBackground(v, getActivity(), R.color.light_background);
        return v;
    }

    @Override
    public ListAdapterHolderFactory<NamedEntity> onCreateListItemFactory() {
        return new HolderFactory();
    }

    /**
     * An inner class, so getNewItemView can use the fragment's getActivity; that call needs the
     * fragment to be attached.
     */
    private class HolderFactory implements ListAdapterHolderFactory<NamedEntity> {

        @Override
        public Holder<NamedEntity> getNewHolder(View convertView) {
            return new ProcessHolder(convertView);
        }

        @Override
        public View getNewItemView(ViewGroup parent) {
            // attachToRoot is false: parent only supplies layout parameters, and the caller adds
            // the row itself.
            return getActivity().getLayoutInflater().inflate(R.layout.item_simple_list, parent, false);
        }
    }

    public class ProcessHolder implements ListAdapterHolderFactory.Holder<NamedEntity> {
        @BindView(R.id.simpleListItemText)
        TextView nameView;

        @BindView(R.id.rightArrow)
        ImageView imgView;

        public ProcessHolder(View view) {
            // Binding once here means fill and setLoading reuse the same view references each time
            // the row is shown again.
            ButterKnife.bind(this, view);
        }

        @Override
        public void setLoading() {
            // Only the text is cleared; the arrow keeps whatever visibility the row had before.
            nameView.setText("");
        }

        @Override
        public void fill(NamedEntity entity) {
            nameView.setText(entity.name);
            // The arrow is made visible on every fill, so a reused row always shows it once it has
            // data.
            imgView.setVisibility(View.VISIBLE);
        }
    }
}
