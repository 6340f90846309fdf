/*
 * Lists machines with the multiple selection that the base class provides. Each row shows the
 * machine name, plus the icon when its id is among the base class's selected ids. HolderFactory
 * inflates each row and wraps it in a MachineSummaryHolder.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.common.ui.AbstractEntityMultiSelectListFragment;
import com.selnenia.kace.common.ui.ListAdapterHolderFactory;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.MachineSummary;

/**
 * Fragment used for browsing machines with multiple selection support.
 */
public class MachineListCompatibleFragment extends AbstractEntityMultiSelectListFragment<MachineSummary> {

    @Override
    public ListAdapterHolderFactory<MachineSummary> onCreateListItemFactory() {
        return new HolderFactory();
    }

    public class MachineSummaryHolder implements ListAdapterHolderFactory.Holder<MachineSummary> {

        @BindView(R.id.machinename)
        TextView machineName;

        @BindView(R.id.controlIcon)
        ImageView controlIcon;

        public MachineSummaryHolder(View view) {
            ButterKnife.bind(this, view);
        }

        @Override
        public void setLoading() {
            // Placeholder shown until the item arrives, with the icon hidden.
            machineName.setText("...");
            controlIcon.setVisibility(View.INVISIBLE);
        }

        @Override
        public void fill(MachineSummary item) {
            machineName.setText(item.name);

            // The selection comes from the base class's getSelectedIDs. Both branches set
            // visibility, so a row filled first with a selected machine and then with an
            // unselected one hides the icon again.
            if (getSelectedIDs().contains(item.id)) {
                controlIcon.setVisibility(View.VISIBLE);
            } else {
                controlIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class HolderFactory implements ListAdapterHolderFactory<MachineSummary> {
        @Override
        public ListAdapterHolderFactory.Holder<MachineSummary> getNewHolder(View view) {
            return new MachineSummaryHolder(view);
        }

        @Override
        public View getNewItemView(ViewGroup parent) {
            final LayoutInflater inflater = getActivity().getLayoutInflater();
            // This layout must contain the machinename and controlIcon ids, or binding the holder
            // fails.
            View view = inflater.inflate(R.layout.item_compatible_machines, parent, false);
            // Each inflated row is disabled before it is returned.
            view.setEnabled(false);
            return view;
        }
    }
}
