/*
 * Shows one machine's hardware record. onCreateDetailView inflates the hardware layout and lets
 * Butter Knife fill the annotated item fields and wire the click methods; fill then writes the
 * Hardware values into those items. The click methods only forward to the fragment's
 * EventListener, which has to implement the six callbacks declared here. Binding must happen
 * before fill, since fill writes every item field.
 */
package com.selnenia.kace.k1mobile.fragments.inventory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selnenia.kace.common.ui.AbstractEntityFragment;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.Hardware;
import com.selnenia.kace.k1mobile.ui.item.CountValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class MachineHardwareFragment extends AbstractEntityFragment<Hardware, MachineHardwareFragment.EventListener> {

	/**
	 * Each field is assigned by ButterKnife.bind in onCreateDetailView from the id in its
	 * annotation, and stays unset until then.
	 */
	@BindView(R.id.ramTotal)
	ValueItemView mRamTotalItem;
	@BindView(R.id.ramUsed)
	ValueItemView mRamUsedItem;
	@BindView(R.id.manufacturer)
	ValueItemView mManufacturerItem;
	@BindView(R.id.model)
	ValueItemView mModelItem;
	@BindView(R.id.primaryBus)
	ValueItemView mPrimaryBusItem;
	@BindView(R.id.secondaryBus)
	ValueItemView mSecondaryBusItem;
	/**
	 * These four counters show list sizes and are also the tap targets for the matching callbacks.
	 */
	@BindView(R.id.processors)
	CountValueItemView mProcessorsItem;
	@BindView(R.id.removableDrives)
	CountValueItemView mRemovableDrivesItem;
	@BindView(R.id.soundDevices)
	CountValueItemView mSoundDevicesItem;
	@BindView(R.id.videoControllers)
	CountValueItemView mVideoControllersItem;
	/**
	 * These two items carry no value, only an active state set in fill.
	 */
	@BindView(R.id.monitor)
	ItemView mMonitorItem;
	@BindView(R.id.dellServiceInfo)
	ItemView mDellServiceInfoItem;
	@BindView(R.id.biosName)
	ValueItemView mBiosNameItem;
	@BindView(R.id.biosVersion)
	ValueItemView mBiosVersionItem;
	@BindView(R.id.biosManufacturer)
	ValueItemView mBiosManufacturerItem;
	@BindView(R.id.biosDescription)
	ValueItemView mBiosDescriptionItem;
	@BindView(R.id.biosID)
	ValueItemView mBiosIdItem;
	@BindView(R.id.biosSerial)
	ValueItemView mBiosSerialItem;

	/**
	 * Event listener interface for this view.
	 */
	public interface EventListener extends AbstractEntityFragment.EventListener {

		void onProcessorsClicked();

		void onRemovableDrivesClicked();

		void onSoundDevicesClicked();

		void onVideoControllersClicked();

		void onMonitorClicked();

		void onDellServiceInfoClicked();
	}

	/**
	 * The background is set on container before inflation. The layout is inflated with
	 * attachToRoot false and returned, not attached here.
	 */
	@Override
	protected View onCreateDetailView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		VersionDependent.setViewBackground(container, getActivity(), R.color.light_background);
		View view = inflater.inflate(R.layout.fragment_machine_hardware, container, false);
		// Fills the @BindView fields and hooks the @OnClick methods to this view.
		ButterKnife.bind(this, view);
		return view;
	}

	@OnClick(R.id.processors)
	public void onClickProcessors(View v) {
		// With no listener attached, a tap is ignored rather than throwing; the other click
		// methods follow the same pattern.
		if (getEventListener() != null) {
			getEventListener().onProcessorsClicked();
		}
	}

	@OnClick(R.id.removableDrives)
	public void onClickRemovableDrives(View v) {
		if (getEventListener() != null) {
			getEventListener().onRemovableDrivesClicked();
		}
	}

	@OnClick(R.id.soundDevices)
	public void onClickSoundDevices(View v) {
		if (getEventListener() != null) {
			getEventListener().onSoundDevicesClicked();
		}
	}

	@OnClick(R.id.videoControllers)
	public void onClickVideoControllers(View v) {
		if (getEventListener() != null) {
			getEventListener().onVideoControllersClicked();
		}
	}

	@OnClick(R.id.monitor)
	public void onClickMonitor(View v) {
		if (getEventListener() != null) {
			getEventListener().onMonitorClicked();
		}
	}

	@OnClick(R.id.dellServiceInfo)
	public void onClickDellServiceInfo(View v) {
		if (getEventListener() != null) {
			getEventListener().onDellServiceInfoClicked();
		}
	}

	@Override
	protected void fill(Hardware hardware) {
		// RAM is shown as the number, a space and the R.string.megabytes text; a total of 8192
		// becomes 8192 followed by that unit.
		mRamTotalItem.setValue(hardware.getRamTotal() + " " + getString(R.string.megabytes));
		mRamUsedItem.setValue(hardware.getRamUsed() + " " + getString(R.string.megabytes));
		mManufacturerItem.setValue(hardware.getManufacturer());
		mModelItem.setValue(hardware.getModel());
		mPrimaryBusItem.setValue(hardware.getMotherboardPrimaryBus());
		mSecondaryBusItem.setValue(hardware.getMotherSecondaryBus());
		// These counts come from list sizes, so the four lists must not be null; an empty list
		// shows 0.
		mProcessorsItem.setValue(hardware.getProcessors().size());
		mRemovableDrivesItem.setValue(hardware.getCdDvdDrives().size());
		mSoundDevicesItem.setValue(hardware.getSoundDevices().size());
		mVideoControllersItem.setValue(hardware.getVideoControllers().size());
		// Monitors and Dell service info are not counted; their items are marked active only when
		// the value is non-null.
		mMonitorItem.setActive(hardware.getMonitors() != null);
		mDellServiceInfoItem.setActive(hardware.getDellServiceInfo() != null);
		mBiosNameItem.setValue(hardware.getBiosName());
		mBiosVersionItem.setValue(hardware.getBiosVersion());
		mBiosManufacturerItem.setValue(hardware.getBiosManufacturer());
		mBiosDescriptionItem.setValue(hardware.getBiosDescription());
		mBiosIdItem.setValue(hardware.getBiosIdentificationCode());
		mBiosSerialItem.setValue(hardware.getBiosSerialNumber());
	}
}
