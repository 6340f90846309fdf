/*
 * Lists the files tied to an installed program, on a light background. The base list fragment asks
 * for a HolderFactory, which inflates a two-line item_supersub_list row and makes an
 * AssociatedFileHolder for it. The holder shows a blank name and an in-progress line while the
 * item loads, then the file name and size. Both inner classes are non-static, so they can call the
 * fragment's getActivity and getString.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnenia.kace.common.ui.AbstractEntityListFragment;
import com.selnenia.kace.common.ui.ListAdapterHolderFactory;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.AssociatedFile;

/**
 * Lists the files associated with an installed program: the file name, with its size below.
 */
public class InstalledProgramsAssociatedFilesFragment extends AbstractEntityListFragment<AssociatedFile> {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The base class builds the view; only its background is set here.
        VersionDependent.setViewBackground(v, getActivity(), R.color.light_background);
        return v;
    }

    @Override
    public ListAdapterHolderFactory<AssociatedFile> onCreateListItemFactory() {
        return new HolderFactory();
    }

    private class HolderFactory implements ListAdapterHolderFactory<AssociatedFile> {
        @Override
        public Holder<AssociatedFile> getNewHolder(View view) {
            return new AssociatedFileHolder(view);
        }

        @Override
        public View getNewItemView(ViewGroup parent) {
            // The row is not attached here; the list adds it once the adapter has filled it.
            return getActivity().getLayoutInflater().inflate(R.layout.item_supersub_list, parent, false);
        }
    }

    public class AssociatedFileHolder implements ListAdapterHolderFactory.Holder<AssociatedFile> {
        TextView nameView;
        TextView sizeView;

        public AssociatedFileHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.simpleListItemText);
            sizeView = (TextView) view.findViewById(R.id.simpleListItemSubscript);
        }

        @Override
        public void setLoading() {
            nameView.setText("");
            // While loading, only the lower line has text, the item_in_progress string.
            sizeView.setText(R.string.item_in_progress);
        }

        @Override
        public void fill(AssociatedFile file) {
            nameView.setText(file.name);
            // A size of 2048 shows as "2048", a space, then the bytes string. A null size leaves
            // the line empty, where the concatenation would otherwise show the word null.
            sizeView.setText(file.fileSize == null ? "" : file.fileSize + " " + getString(R.string.bytes));
        }
    }
}
