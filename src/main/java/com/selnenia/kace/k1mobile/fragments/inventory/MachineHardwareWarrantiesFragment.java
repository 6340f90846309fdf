/*
 * Shows a list of warranties passed in the host activity's intent and reports taps and the item
 * count to the host through Callbacks. onAttach casts the activity to Callbacks. onActivityCreated
 * reads the list from the intent extra, installs the adapter and calls startFetch, which hands the
 * whole list to the adapter at once instead of loading it. Each row is drawn by a WarrantyHolder
 * that HolderFactory creates. onDetach drops the callback, so events after that point are not
 * reported.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.common.ui.AbstractFetchListAdapter;
import com.selnenia.kace.common.ui.ListAdapterHolderFactory;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.Warranty;

import java.util.ArrayList;
import java.util.List;

/**
 * Main item view for warranty information.
 */
public class MachineHardwareWarrantiesFragment extends ListFragment {

    /**
     * The callbacks supported.
     */
    public interface Callbacks {
        /**
         * Invoked when a warranty is selected.
         *
         * @param warranty The selected warranty.
         */
        public void onWarrantySelected(Warranty warranty);

        /**
         * Invoked when items are fetched.
         *
         * @param count The number of elements fetched.
         */
        public void onItemsFetched(int count);
    }

    /**
     * The items.
     */
    private List<Warranty> mWarrantyList;

    /**
     * List adapter for items.
     */
    private WarrantyListAdapter mListAdapter;

    /**
     * The callback of the host activity.
     */
    private Callbacks mCallback;

    /**
     * {@inheritDoc}
     *
     * @see android.app.ListFragment#onActivityCreated(Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here because the adapter's constructor calls getActivity(), which is only
        // available once the fragment is attached.
        mListAdapter = new WarrantyListAdapter();
        // The extra must hold an ArrayList of Warranty under the key "Warrantys". It has to be
        // read before startFetch below, which passes it to the adapter.
        mWarrantyList = (ArrayList<Warranty>)getActivity().getIntent().getSerializableExtra("Warrantys");
        setListAdapter(mListAdapter);
        mListAdapter.startFetch();
    }

    /**
     * {@inheritDoc}
     *
     * @see ListFragment#onListItemClick(ListView, View, int, long)
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The warranty is read from the list view at the tapped position, so it is the object the
        // adapter holds there. The tap is ignored when no callback is set, which is the case
        // before attach and after detach.
        Warranty warranty = (Warranty)l.getItemAtPosition(position);
        if (mCallback != null) {
            mCallback.onWarrantySelected(warranty);
        }
    }

    /**
     * Row holder: setLoading blanks the text, and fill writes one line per warranty.
     */
    public class WarrantyHolder implements ListAdapterHolderFactory.Holder<Warranty> {
        @BindView(R.id.simpleListItemText)
        TextView text;

        @BindView(R.id.rightArrow)
        ImageView img;

        public WarrantyHolder(View view) {
            ButterKnife.bind(this, view);
        }

        @Override
        public void setLoading() {
            text.setText("");
        }

        @Override
        public void fill(Warranty item) {
            // For number 7 and description Basic, the text reads "7: Basic - " followed by
            // whatever startDateFormatted returns.
            text.setText(item.number + ": " + item.serviceLevelDescription + " - " + item.startDateFormatted());
            // Only this method makes the arrow visible; setLoading leaves its visibility as it
            // was.
            img.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The list adapter for items.
     *
     */
    public class WarrantyListAdapter extends AbstractFetchListAdapter<Warranty> {

        public WarrantyListAdapter() {
            // Takes its context from the outer fragment's activity, so the adapter can only be
            // built after the fragment is attached.
            super(MachineHardwareWarrantiesFragment.this.getActivity(), new HolderFactory());
        }

        @Override
        public View getNewItemView(ViewGroup parent) {
            LayoutInflater inflater = MachineHardwareWarrantiesFragment.this.getActivity().getLayoutInflater();
            return inflater.inflate(R.layout.item_simple_list, parent, false);
        }

        @Override
        public void startFetch() {
            // Works through mListAdapter rather than this. These are the same object, because
            // onActivityCreated assigns the field before calling startFetch.
            mListAdapter.setLoading();
            // The warranties come from the intent, so they are handed over directly
            mListAdapter.onFetched(mWarrantyList);
            // The reported count is the size of the list handed to the adapter, so an empty extra
            // reports zero.
            int count = mWarrantyList.size();
            if (mCallback != null) {
                mCallback.onItemsFetched(count);
            }
        }
    }

    private class HolderFactory implements ListAdapterHolderFactory<Warranty> {

        @Override
        public ListAdapterHolderFactory.Holder<Warranty> getNewHolder(View view) {
            return new WarrantyHolder(view);
        }

        @Override
        public View getNewItemView(ViewGroup parent) {
            return null;
        }

    }

    /**
     * {@inheritDoc}
     *
     * @see Fragment#onAttach(Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Callbacks; otherwise this cast throws
        // ClassCastException during attach.
        mCallback = (Callbacks)activity;
    }

    /**
     * {@inheritDoc}
     *
     * @see Fragment#onDetach()
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }
}
