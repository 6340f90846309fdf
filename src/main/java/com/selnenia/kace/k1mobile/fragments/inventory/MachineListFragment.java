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

import com.selnenia.kace.common.ui.AbstractEntityListFragment;
import com.selnenia.kace.common.ui.ListAdapterHolderFactory;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.common.utilities.DateUtilities;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.MachineSummary;
import com.selnenia.kace.k1mobile.domain.types.MachineManualEntryType;

/**
 * Machine summary list; rows use item_machines and are filled by MachineSummaryHolder through
 * HolderFactory.
 */
public class MachineListFragment extends AbstractEntityListFragment<MachineSummary>
{
	/*
	 * Create the machine list views.
	 * (non-Javadoc)
	 * @see com.selnenia.kace.common.ui.AbstractEntityListFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The background is applied to the root view that the base class built, after it has been
		// created.
		VersionDependent.setViewBackground(v, getActivity(), R.color.light_background);
		return v;
	}
	
	/*
	 * Return our specific machine view holder.
	 * (non-Javadoc)
	 * @see com.selnenia.kace.common.ui.AbstractEntityListFragment#onCreateListItemFactory()
	 */
	@Override
	public ListAdapterHolderFactory<MachineSummary> onCreateListItemFactory()
	{
		// The factory inflates item_machines and binds a MachineSummaryHolder to each new row.
		return new HolderFactory();
	}
	
	/*
	 * Inflates our machine views.
	 */
	private class HolderFactory implements ListAdapterHolderFactory<MachineSummary>
	{
		/*
		 * Return the view holder.
		 * @see com.selnenia.kace.common.ui.ListAdapterHolderFactory#getNewHolder(android.view.View)
		 */
		@Override
		public ListAdapterHolderFactory.Holder<MachineSummary> getNewHolder(View newItemView)
		{
			return new MachineSummaryHolder(newItemView);
		}

		/*
		 * Inflate the view.
		 * @see com.selnenia.kace.common.ui.ListAdapterHolderFactory#getNewItemView(android.view.ViewGroup)
		 */
		@Override
		public View getNewItemView(ViewGroup parent)
		{
			// attachToRoot is false so the list adds the row itself; parent still supplies the
			// layout params.
			return getActivity().getLayoutInflater().inflate(R.layout.item_machines, parent, false);
		}
		
	}
	
	/*
	 * Holder for machine view items.
	 */
	public class MachineSummaryHolder implements ListAdapterHolderFactory.Holder<MachineSummary>
	{
		// Computer name text.
		@BindView(R.id.machinename)
		TextView nameView;
		
		// Computer OS text.
		@BindView(R.id.machineos)
		TextView osView;
		
		// Computer last user text.
		@BindView(R.id.machineuser)
		TextView userView;
		
		// Last sync text.
		@BindView(R.id.lastsync)
		TextView lastSync;
		
		// Connection status image.
		@BindView(R.id.connectionstatus)
		ImageView connectionstatus;

		//Construct the holder with the base view.
		public MachineSummaryHolder(View newItemView)
		{
			// Binding must happen here because setLoading and fill both use the bound fields.
			ButterKnife.bind(this, newItemView);
		}

		// Fill the holder with loading text.		
		@Override
		public void setLoading()
		{
			// Only the three text fields are reset; lastSync and the status image keep whatever
			// they last showed.
			nameView.setText("");
			osView.setText(R.string.item_in_progress);
			userView.setText("");
		}

		// Fill holder with machine data.
		@Override
		public void fill(MachineSummary data)
		{
			nameView.setText(data.name);
			osView.setText(data.osName);
			userView.setText(data.userName);
			String deltaTimeStr = DateUtilities.formatDeltaTimeSinceNow(getActivity(), data.lastSync);
			String lastSyncText; //add device's location to the last sync
			// Location is shown only from REST API version 6 on, and never when it is null or
			// "Unassigned". Example: location "Lab 3" gives "Lab 3 • " followed by the time-since
			// text.
			if (getRestApiVersion()>=6 && data.location != null && !data.location.equals("Unassigned")){
				lastSyncText= data.location +" \u2022 "+ deltaTimeStr;
			}else{
				lastSyncText = deltaTimeStr;
			}
			lastSync.setText(lastSyncText);
			// Show or hide the connections status and set image resource if we have one.
			boolean showConnStatus = getRestApiVersion() >= 2;
			// From API version 2 on, the 6.0 icon set is used and agentless machines get their own
			// icons. Older versions show agentless machines like agent machines.
			if (showConnStatus)
			{
				if (data.manualEntry == MachineManualEntryType.AGENT)
				{
					if(data.isConnected)
						connectionstatus.setImageResource(R.drawable.icon_agent_managed_6_0);
					else
						connectionstatus.setImageResource(R.drawable.icon_agent_disconnected_6_0);
					
				}else if(data.manualEntry == MachineManualEntryType.AGENT_LESS){
					if(data.isConnected)
						connectionstatus.setImageResource(R.drawable.icon_agentless_connected_6_0);
					else
						connectionstatus.setImageResource(R.drawable.icon_agentless_disconnected_6_0);
				}else{
					// Any other entry type, including null, shows the manually added icon.
					connectionstatus.setImageResource(R.drawable.icon_agent_manually_added_6_0);
				}
			}
			else
			{
				if(data.manualEntry == MachineManualEntryType.AGENT || 
						data.manualEntry == MachineManualEntryType.AGENT_LESS ){
					if(data.isConnected){
						connectionstatus.setImageResource(R.drawable.icon_agent_managed);
					}else{
						connectionstatus.setImageResource(R.drawable.icon_agent_disconnected);
					}
				}else{
					connectionstatus.setImageResource(R.drawable.icon_agent_manually_added);
				}					
			}
		}
	}
}
