/*
 * Lists the licenses of an installed program, on a light background. The base list fragment asks
 * for a HolderFactory, which inflates a two-line item_supersub_list row and makes a LicenseHolder
 * for it. The holder shows an in-progress line while the item loads, then the license name with
 * its copy count below. Both inner classes are non-static, so they can reach the fragment's
 * getActivity and getString.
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
import com.selnenia.kace.k1mobile.domain.License;

/**
 * Lists the licenses of an installed program: the license name, with its number of copies below.
 */
public class InstalledProgramsLicensesFragment extends AbstractEntityListFragment<License> {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The base class builds the view; only its background changes here.
        VersionDependent.setViewBackground(v, getActivity(), R.color.light_background);
        return v;
    }

    @Override
    public ListAdapterHolderFactory<License> onCreateListItemFactory() {
        return new HolderFactory();
    }

    private class HolderFactory implements ListAdapterHolderFactory<License> {
        @Override
        public Holder<License> getNewHolder(View view) {
            return new LicenseHolder(view);
        }

        @Override
        public View getNewItemView(ViewGroup parent) {
            // The row is not attached here; the list adds it after it has been filled.
            return getActivity().getLayoutInflater().inflate(R.layout.item_supersub_list, parent, false);
        }
    }

    public class LicenseHolder implements ListAdapterHolderFactory.Holder<License> {
        TextView nameView;
        TextView copiesView;

        public LicenseHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.simpleListItemText);
            copiesView = (TextView) view.findViewById(R.id.simpleListItemSubscript);
        }

        @Override
        public void setLoading() {
            nameView.setText("");
            // While loading, the name is blank and the lower line shows the item_in_progress
            // string.
            copiesView.setText(R.string.item_in_progress);
        }

        @Override
        public void fill(License license) {
            nameView.setText(license.name);
            // getString puts numberCopies into the license_copies format string. A null count
            // leaves the line empty rather than formatting a null into it.
            copiesView.setText(license.numberCopies == null ? "" : getString(R.string.license_copies, license.numberCopies));
        }
    }
}
