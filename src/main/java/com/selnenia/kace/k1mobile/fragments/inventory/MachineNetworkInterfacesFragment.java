package com.selnenia.kace.k1mobile.fragments.inventory;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.common.ui.AbstractFetchListAdapter;
import com.selnenia.kace.common.ui.ListAdapterHolderFactory;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.NetworkInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the network interfaces passed in the activity's intent and reports a tapped one to the
 * hosting activity.
 */
public class MachineNetworkInterfacesFragment extends ListFragment
{
	// The list of network interfaces that we use to populate the fragment.
	private List<NetworkInterface> mInterfaces;
	
	// The list adapter
	private NetworkInterfacesAdapter mListAdapter;
				
	// The interface the activity will implement to tell us when an interface was selected.
	private Callbacks mCallback;
	
	/*
	 * Get the list from the intent and start the fetch.
	 * (non-Javadoc)
	 * @see android.app.ListFragment#onActivityCreated(android.os.Bundle)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// The "Interfaces" extra is expected to hold an ArrayList of NetworkInterface; the cast is
		// unchecked. It must be read before startFetch, which hands it straight to the adapter.
		mInterfaces = (ArrayList<NetworkInterface>)getActivity().getIntent().getSerializableExtra("Interfaces");
		mListAdapter = new NetworkInterfacesAdapter();
		setListAdapter(mListAdapter);
		// No request is made; startFetch simply passes the list from the intent to onFetched.
		mListAdapter.startFetch();
	}

	/**
	 * Called whenever an NI is selected.
	 * 
	 * @param listView The listview containing the selection
	 * @param view The view that was selected.
	 * @param position The position in the list view
	 * @param id The id - unused
	 */
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) 
	{
		// Clicks that arrive after onDetach, when the callback is null, are ignored.
		if (mCallback != null)
		{
			mCallback.onNetworkInterfaceSelected((NetworkInterface)listView.getItemAtPosition(position));
		}
	}
		
	/*
	 * Set the callback from the activity.
	 * (non-Javadoc)
	 * @see android.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		// The host activity must implement Callbacks; otherwise this cast throws
		// ClassCastException on attach.
		mCallback = (Callbacks)activity;
	}

	/**
	 * Callback cleanup.
	 * */
	@Override
	public void onDetach() 
	{
		super.onDetach();
		mCallback = null;
	}
	
	/**
	 * Interface the activity implements in order to handle events from this fragment.
	 */
	public interface Callbacks
	{
		/**
		 * Callback for selected network interface.
		 * 
		 * @param networkInterface The interface selected
		 */
		void onNetworkInterfaceSelected(NetworkInterface networkInterface);
	}
	
	/**
	 * Holder for network interface/address views.
	 */
	public class NetworkInterfaceHolder implements ListAdapterHolderFactory.Holder<NetworkInterface>
	{
		// The id of the item in the interfaces list.
		@BindView(R.id.id)
		TextView id;
				
		// The text view for the NI name
		@BindView(R.id.name)
		TextView text;
		
		// The text view for the NI address
		@BindView(R.id.address)
		TextView address;
		
		/**
		 * Construct the holder
		 * @param newItemView The base view of the holder
		 */
		public NetworkInterfaceHolder(View newItemView)
		{
			ButterKnife.bind(this, newItemView);
		}
		
		/**
		 * Clear the fields.
		 */	
		@Override
		public void setLoading() 
		{
			id.setText("");
			text.setText("");
			address.setText("");
		}

		/**
		 * Fill the fields.
		 */
		@Override
		public void fill(NetworkInterface ni) 
		{
			// The id is followed by a colon, e.g. id 2 shows as "2:".
			id.setText(ni.id+":");
			text.setText(ni.nic);
			address.setText(ni.ip);
		}
	}
	
	/**
	 * List adapter for the network interfaces.  This class translates network interfaces
	 * into views.
	 */
	public class NetworkInterfacesAdapter extends AbstractFetchListAdapter<NetworkInterface>
	{
		/**
		 * Construct the adapter.
		 */
		NetworkInterfacesAdapter()
		{
			// The adapter is built in onActivityCreated, when getActivity() already returns the
			// host.
			super(MachineNetworkInterfacesFragment.this.getActivity(), new HolderFactory());
		}

		/**
		 * Fetch and show the list.
		 */
		@Override
		public void startFetch() 
		{
			// This relies on mListAdapter already being this adapter. That holds because
			// onActivityCreated assigns the field before calling startFetch.
			mListAdapter.onFetched(mInterfaces);
		}
		
		/**
		 * Inflate the network interface view.
		 */
		@Override
		public View getNewItemView(ViewGroup parent) 
		{
			// attachToRoot is false; the list places the row in parent itself.
			return MachineNetworkInterfacesFragment.this.getActivity().getLayoutInflater().inflate(R.layout.item_machine_network_interfaces, parent, false);
		}
	}	
	
	/**
	 * Create the holder. 
	 *
	 */
	private class HolderFactory implements ListAdapterHolderFactory<NetworkInterface>
	{
		/**
		 * Create the network interfaces holder.
		 */
		@Override
		public ListAdapterHolderFactory.Holder<NetworkInterface> getNewHolder(View newItemView) 
		{
			return new NetworkInterfaceHolder(newItemView);
		}

		/**
		 * Unused.
		 */
		@Override
		public View getNewItemView(ViewGroup parent) 
		{
			return null;
		}
	}
}
