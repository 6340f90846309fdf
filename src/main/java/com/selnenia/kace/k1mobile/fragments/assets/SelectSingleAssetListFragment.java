/*
 * Shows assets as a pick-one list. The base single-select fragment gets its row factory from
 * onCreateListItemFactory; that factory inflates item_assets rows and wraps each row in an
 * AssetSummaryHolder. The holder's fill writes the asset name and shows a check icon only on the
 * row whose id matches getSelectedID().
 */
package com.selnenia.kace.k1mobile.fragments.assets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.common.ui.AbstractEntitySingleSelectListFragment;
import com.selnenia.kace.common.ui.ListAdapterHolderFactory;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.AssetSummary;

/**
 * Selects a single asset from a list of assets.
 */
public class SelectSingleAssetListFragment extends AbstractEntitySingleSelectListFragment<AssetSummary> {
    /**
     * Public tag constant holding the class's simple name.
     */
    public static final String FRAGMENT_TAG = "SelectSingleAssetListFragment";

    @Override
    public ListAdapterHolderFactory<AssetSummary> onCreateListItemFactory() {
        return new AssetSummaryHolderFactory();
    }
    
    private class AssetSummaryHolderFactory implements ListAdapterHolderFactory<AssetSummary> {
        @Override
        public ListAdapterHolderFactory.Holder<AssetSummary> getNewHolder(View itemView) {
            return new AssetSummaryHolder(itemView);
        }

        @Override
        public View getNewItemView(ViewGroup parent) {
            // Uses the hosting activity's inflater, so the fragment must be attached; passing
            // false for attachToRoot makes parent supply layout params without adding the row to
            // it.
            LayoutInflater inflater = getActivity().getLayoutInflater();
            return inflater.inflate(R.layout.item_assets, parent, false);
        }
    }

    class AssetSummaryHolder implements ListAdapterHolderFactory.Holder<AssetSummary> {
        @BindView(R.id.name)
        TextView nameView;
        @BindView(R.id.rightHandImage)
        ImageView selectedView;  // note reusing existing view for selection state.


        public AssetSummaryHolder(View view) {
            // Sets nameView and selectedView from this row view; both stay null until this call.
            ButterKnife.bind(this, view);
        }

        @Override
        public void setLoading() {
            // Clears only the name, so the selection image keeps whatever state an earlier fill
            // gave a reused row.
            nameView.setText("");
        }

        @Override
        public void fill(AssetSummary item){
            nameView.setText(item.name);
            // Rows are reused, so both branches set visibility. INVISIBLE keeps the image's space,
            // so names stay aligned whether or not a row is checked.
            if (getSelectedID() == item.id){
                selectedView.setVisibility(View.VISIBLE);
                selectedView.setImageResource(R.drawable.icon_check);
            } else {
                selectedView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
