package com.selnenia.kace.k1mobile.fragments.inventory;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.common.ui.ListAdapterHolderFactory;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.MachineSummary;

/**
 * Machine list variant that shows only each machine's name, using item_selected_machines. Each
 * row's control icon is tagged with its machine.
 */
public class MachineListSelectedFragment extends MachineListFragment
{
	/*
	 * Return our specific machine view holder.
	 * (non-Javadoc)
	 * @see com.selnenia.kace.k1mobile.fragments.inventory.MachineListFragment#onCreateListItemFactory()
	 */
	@Override
	public ListAdapterHolderFactory<MachineSummary> onCreateListItemFactory()
	{
		// This replaces the parent's factory. The parent's nested HolderFactory and
		// MachineSummaryHolder are hidden by these, not reused.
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
			return getActivity().getLayoutInflater().inflate(R.layout.item_selected_machines, parent, false);
		}		
	}
	
	/*
	 * Holder for machine view items.
	 */
	public class MachineSummaryHolder implements ListAdapterHolderFactory.Holder<MachineSummary>
	{
		// Computer name text.
		@BindView(R.id.machinename)
		TextView machineName;
		
		// The icon to select/de-select.
		@BindView(R.id.controlIcon)
		ImageView controlIcon;

		//Construct the holder with the base view.
		public MachineSummaryHolder(View newItemView)
		{
			// Only machineName and controlIcon are bound, so the selected-row layout needs just
			// those two ids.
			ButterKnife.bind(this, newItemView);
		}

		// Fill the holder with loading text.		
		@Override
		public void setLoading()
		{
			machineName.setText("");
		}

		// Fill holder with machine data.
		@Override
		public void fill(MachineSummary data)
		{
			machineName.setText(data.name);
			// The tag lets code handling the icon read which machine the row shows. It is replaced
			// on every fill, so a reused row never keeps an old machine.
			controlIcon.setTag(data);
		}		
	}
}
