/*
 * Shows up to four buttons for recently viewed machines, taken from the latest
 * DashboardInformation delivered over the EventBus, and opens the machine screen for a tapped one.
 * The fragment registers for events in onStart and unregisters in onStop. Each update is stored in
 * mInfo and redrawn by updateButtons. The four click handlers share mInfo and check its size
 * before reading their slot.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.inventory.MachineActivity;
import com.selnenia.kace.k1mobile.domain.DashboardInformation;
import com.selnenia.kace.k1mobile.domain.MachineSummary;
import com.selnenia.kace.k1mobile.fragments.common.BaseFragment;
import com.selnenia.kace.k1mobile.ui.item.ItemView;

import de.greenrobot.event.EventBus;

/**
 * Fragment to show buttons for recently viewed machines.
 *
 */
public class RecentMachinesFragment extends BaseFragment
{
	/**
	 * The four buttons are slots 0 to 3; this order must match the array in updateButtons and the
	 * index each click handler reads.
	 */
	@BindView(R.id.recent_machines_0_property)
	ItemView mRecentMachine0;
	
	@BindView(R.id.recent_machines_1_property)
	ItemView mRecentMachine1;
	
	@BindView(R.id.recent_machines_2_property)
	ItemView mRecentMachine2;
	
	@BindView(R.id.recent_machines_3_property)
	ItemView mRecentMachine3;
	
	@BindView(R.id.home_recently_viewed_devices)
	TextView mRecentlyViewedDevices;
	
	/**
	 * Latest dashboard data; null until the first event arrives, so until then every button is
	 * hidden and every tap is ignored.
	 */
	DashboardInformation mInfo;

	/**
	 * Create the view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// The layout is inflated without a parent, then ButterKnife.bind fills the annotated
		// fields and attaches the click handlers.
		View view = inflater.inflate(R.layout.fragment_recent_devices, null);
		ButterKnife.bind(this, view);
		return view;
	}
	
	/**
	 * Register for dashboard events.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		// Registration lasts only while the fragment is started; updateButtons then redraws from
		// whatever mInfo held before the last stop.
		EventBus.getDefault().register(this);
		updateButtons();
		if(mRecentlyViewedDevices!=null){
			mRecentlyViewedDevices.setText(
					Utilities.getVersionDependentResource(
							R.string.home_recently_viewed_computers, 
							R.string.home_recently_viewed_devices, 
							2));
		}
	}
	
	/**
	 * Unregister.
	 */
	@Override
	public void onStop()
	{
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
	
	/**
	 * First button.
	 * @param view The button
	 */
	@OnClick(R.id.recent_machines_0_property)
	@Optional
	public void onClickRecentMachine0(View view)
	{
		// The size check keeps the index inside the list: with two recent machines, slots 0 and 1
		// open a machine and slots 2 and 3 do nothing.
		if (mInfo != null && mInfo.recentMachines.size() > 0)
		{
			MachineSummary recentMachine = mInfo.recentMachines.get(0);
			MachineActivity.startActivity(getActivity(), recentMachine.id, recentMachine.name);
		}
	}
	
	/**
	 * Second button.
	 * @param view The button
	 */
	@OnClick(R.id.recent_machines_1_property)
	@Optional
	public void onClickRecentMachine1(View view)
	{
		if (mInfo != null && mInfo.recentMachines.size() > 1)
		{
			MachineSummary recentMachine = mInfo.recentMachines.get(1);
			MachineActivity.startActivity(getActivity(), recentMachine.id, recentMachine.name);
		}
	}

	/**
	 * Third button.
	 * @param view The button
	 */
	@OnClick(R.id.recent_machines_2_property)
	@Optional
	public void onClickRecentMachine2(View view)
	{
		if (mInfo != null && mInfo.recentMachines.size() > 2)
		{
			MachineSummary recentMachine = mInfo.recentMachines.get(2);
			MachineActivity.startActivity(getActivity(), recentMachine.id, recentMachine.name);
		}
	}
	
	/**
	 * Fourth button.
	 * @param view The button
	 */
	@OnClick(R.id.recent_machines_3_property)
	@Optional
	public void onClickRecentMachine3(View view)
	{
		if (mInfo != null && mInfo.recentMachines.size() > 3)
		{
			MachineSummary recentMachine = mInfo.recentMachines.get(3);
			MachineActivity.startActivity(getActivity(), recentMachine.id, recentMachine.name);
		}
	}

	/**
	 * Update the UI buttons when restored.
	 */
	private void updateButtons()
	{
		// Put buttons in an array.
		ItemView[] buttonArray = new ItemView[] { mRecentMachine0, mRecentMachine1, mRecentMachine2, mRecentMachine3 };
		
		// Figure out how many recent machines we have and enable the appropriate ones.
		int recentMachineCount = (mInfo != null && mInfo.recentMachines != null) ? mInfo.recentMachines.size() : 0;
		// Example: with three recent machines, slots 0 to 2 become visible with labels like name
		// (user), and slot 3 is made INVISIBLE, which keeps its layout space.
		for (int count = 0; count < 4; count++)
		{
			if (count >= recentMachineCount)
			{
				buttonArray[count].setVisibility(View.INVISIBLE);
			}
			else
			{
				buttonArray[count].setVisibility(View.VISIBLE);
				// A null user name would show as the text null, since string concatenation turns
				// null into that word.
				buttonArray[count].setLabel(mInfo.recentMachines.get(count).name + " (" + mInfo.recentMachines.get(count).userName + ")");
			}
		}
	}

	/**
	 * Listener for dashboard information events.
	 * 
	 * @param info The dashboard information
	 */
	public void onEvent(DashboardInformation info)
	{
		// Each event replaces the stored info and redraws the buttons at once; the next tap reads
		// this new info.
		mInfo = info;
		updateButtons();
	}
	
}
