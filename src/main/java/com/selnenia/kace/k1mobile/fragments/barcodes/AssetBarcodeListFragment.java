/*
 * Lists the barcodes of an asset on a light background. onCreateView lets the base list fragment
 * build its view and then recolors that view. onCreateListItemFactory supplies a factory that
 * inflates item_supersub_list rows and wraps each in a BarcodeHolder. Each holder shows the scan's
 * name as the main line and its data as the subscript.
 */
package com.selnenia.kace.k1mobile.fragments.barcodes;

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
import com.selnenia.kace.k1mobile.domain.BarcodeScan;

/**
 * The list of barcodes associated with an asset.
 */
public class AssetBarcodeListFragment extends AbstractEntityListFragment<BarcodeScan> {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after super returns, because the root view this colors only exists once the base
        // fragment has built it.
        VersionDependent.setViewBackground(rootView, getActivity(), R.color.light_background);
        return rootView;
    }

    @Override
    public ListAdapterHolderFactory<BarcodeScan> onCreateListItemFactory() {
        return new HolderFactory();
    }

    private class HolderFactory implements ListAdapterHolderFactory<BarcodeScan> {
        @Override
        public ListAdapterHolderFactory.Holder<BarcodeScan> getNewHolder(View itemView) {
            return new BarcodeHolder(itemView);
        }

        @Override
        public View getNewItemView(ViewGroup parent) {
            // Needs an attached activity for its inflater; false keeps the row out of parent,
            // which only supplies layout params.
            LayoutInflater inflater = getActivity().getLayoutInflater();
            return inflater.inflate(R.layout.item_supersub_list, parent, false);
        }
    }

    public class BarcodeHolder implements ListAdapterHolderFactory.Holder<BarcodeScan> {
        @BindView(R.id.simpleListItemText)
        TextView textView;
        @BindView(R.id.simpleListItemSubscript)
        TextView subscriptView;

        public BarcodeHolder(View v){
            // Sets textView and subscriptView from this row; both are null before this call.
            ButterKnife.bind(this, v);
        }

        @Override
        public void setLoading(){
            // Blanks both lines so that a reused row shows no old barcode while its item loads.
            textView.setText("");
            subscriptView.setText("");
        }

        @Override
        public void fill(BarcodeScan barcodeScan){
            // Name goes on the main line and the raw scanned data on the subscript.
            textView.setText(barcodeScan.name);
            subscriptView.setText(barcodeScan.data);
        }
    }
}
