/*
 * Picks one machine from a list. The single-select base fragment keeps the chosen id and exposes
 * it through getSelectedID; the factory inflates item_simple_list rows, and each
 * MachineSummaryHolder compares its item's id with that id when it fills. A match turns the row's
 * arrow image into a check mark.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenia.kace.common.ui.AbstractEntitySingleSelectListFragment;
import com.selnenia.kace.common.ui.ListAdapterHolderFactory;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.MachineSummary;

/**
 * Selects a single machine from a list of machines; the selected one is marked with a check.
 */
public class SelectSingleMachineListFragment extends AbstractEntitySingleSelectListFragment<MachineSummary> {

    @Override
    public ListAdapterHolderFactory<MachineSummary> onCreateListItemFactory() {
        return new HolderFactory();
    }

    private class HolderFactory implements ListAdapterHolderFactory<MachineSummary> {
        @Override
        public Holder<MachineSummary> getNewHolder(View itemView) {
            return new MachineSummaryHolder(itemView);
        }

        @Override
        public View getNewItemView(ViewGroup parent) {
            // The arrow view is not hidden here, unlike plain name lists, because the holder uses
            // it to show the selection.
            return getActivity().getLayoutInflater().inflate(R.layout.item_simple_list, parent, false);
        }
    }

    class MachineSummaryHolder implements ListAdapterHolderFactory.Holder<MachineSummary> {
        TextView nameView;
        ImageView selectedView;  // the row's arrow image shows the selection state.

        public MachineSummaryHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.simpleListItemText);
            selectedView = (ImageView) view.findViewById(R.id.rightArrow);
        }

        @Override
        public void setLoading() {
            nameView.setText("");
        }

        @Override
        public void fill(MachineSummary item) {
            nameView.setText(item.name);
            // Rows are reused, so both branches must set the visibility; otherwise a reused row
            // would keep the check of the item it showed before.
            if (getSelectedID() == item.id) {
                selectedView.setVisibility(View.VISIBLE);
                selectedView.setImageResource(R.drawable.icon_check);
            } else {
                // INVISIBLE rather than GONE keeps the image's space, so names line up whether or
                // not the row is checked.
                selectedView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
