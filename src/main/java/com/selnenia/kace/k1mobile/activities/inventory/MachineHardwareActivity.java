/*
 * Shows hardware details for one machine from data the caller already holds, with no server
 * request. The Hardware object arrives as an intent extra, and onCreate copies the machine name
 * into its name field. loadEntity then hands that same object straight to the result listener. The
 * fragment's click callbacks open lists of processors, removable drives, sound devices, video
 * controllers or monitors, each titled by machine name and labelled by category. A separate
 * callback opens a service-info screen for the same object.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.ui.AbstractEntityFragment;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractEntityActivity;
import com.selnenia.kace.k1mobile.activities.common.SimpleListActivity;
import com.selnenia.kace.k1mobile.domain.Hardware;
import com.selnenia.kace.k1mobile.fragments.inventory.MachineHardwareFragment;

public class MachineHardwareActivity
        extends AbstractEntityActivity<Hardware, MachineHardwareFragment.EventListener>
        implements MachineHardwareFragment.EventListener {

    /**
     * Set in onCreate and read by the loader and every click handler; its name field holds the
     * machine name passed by the launcher.
     */
    Hardware mHardware;

    /**
     * All three values travel as extras: machineIP becomes the subtitle, and machineName replaces
     * the hardware's name in onCreate.
     */
    public static void startActivity(Context context, Hardware hardware, String machineName,String machineIP) {
        Intent intent = new Intent(context, MachineHardwareActivity.class);
        intent.putExtra("Hardware", hardware);
        intent.putExtra("MachineName", machineName);
        intent.putExtra("MachineIP", machineIP);
        context.startActivity(intent);
    }

    @Override
    protected AbstractEntityFragment<Hardware, MachineHardwareFragment.EventListener> createFragment() {
        return new MachineHardwareFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHardware = (Hardware) getIntent().getSerializableExtra("Hardware");
        mHardware.name = getIntent().getStringExtra("MachineName");
        setSubtitleVisibility(View.VISIBLE);
        setSubtitle(getIntent().getStringExtra("MachineIP"));
    }

    /**
     * Answers synchronously from the intent data; entityId is not used.
     */
    @Override
    protected void loadEntity(Long entityId, INetListener<Hardware> onResultListener) {
        onResultListener.onNetSuccess(mHardware);
    }

    @Override
    protected boolean handleError(Throwable cause) {
        // Returns false for every cause.
        return false;
    }

    @Override
    public void onProcessorsClicked() {
        SimpleListActivity.startActivity(
                this,
                mHardware.getProcessors().toArray(new String[mHardware.getProcessors().size()]),
                mHardware.name,
                getString(R.string.processors)
        );
    }

    @Override
    public void onRemovableDrivesClicked() {
        SimpleListActivity.startActivity(
                this,
                mHardware.getCdDvdDrives().toArray(new String[mHardware.getCdDvdDrives().size()]),
                mHardware.name,
                getString(R.string.removable_drives)
        );
    }

    @Override
    public void onSoundDevicesClicked() {
        SimpleListActivity.startActivity(
                this,
                mHardware.getSoundDevices().toArray(new String[mHardware.getSoundDevices().size()]),
                mHardware.name,
                getString(R.string.sound_devices)
        );
    }

    @Override
    public void onVideoControllersClicked() {
        SimpleListActivity.startActivity(
                this,
                mHardware.getVideoControllers().toArray(new String[mHardware.getVideoControllers().size()]),
                mHardware.name,
                getString(R.string.video_controllers)
        );
    }

    @Override
    public void onMonitorClicked() {
        SimpleListActivity.startActivity(
                this,
                mHardware.getMonitors().toArray(new String[mHardware.getMonitors().size()]),
                mHardware.name,
                getString(R.string.monitor)
        );
    }

    @Override
    public void onDellServiceInfoClicked() {
        Intent dellservicntent = new Intent(this,MachineHardwareDellServiceInfoActivity.class);
        dellservicntent.putExtra("Hardware",mHardware);
        startActivity(dellservicntent);
    }
}
