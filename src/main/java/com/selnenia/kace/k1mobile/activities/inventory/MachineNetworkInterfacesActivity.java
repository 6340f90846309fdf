/*
 * Lists the network interfaces of a machine and opens the detail screen when the list fragment
 * reports a selection through the Callbacks interface this activity implements. startActivity
 * stores the interface list and the machine name in the intent. onCreate keeps the name, both for
 * this screen's title and for passing on to the detail screen.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.SimpleListActivity;
import com.selnenia.kace.k1mobile.domain.NetworkInterface;
import com.selnenia.kace.k1mobile.fragments.inventory.MachineNetworkInterfacesFragment;

import java.util.ArrayList;
import java.util.List;

/**
 *  This activity shows the network interfaces of a machine.
 */
public class MachineNetworkInterfacesActivity extends SimpleListActivity
        implements MachineNetworkInterfacesFragment.Callbacks {

    /**
     * Read once in onCreate and reused in onNetworkInterfaceSelected, so the detail screen shows
     * the same machine name.
     */
    private String mMachineName;

    @Override
    protected ListFragment createFragment() {
        return new MachineNetworkInterfacesFragment();
    }

    public static void startActivity(Context caller, Long machineId, String machineName, List<NetworkInterface> networkInterfaces) {
        Intent i = new Intent(caller, MachineNetworkInterfacesActivity.class);
        // The list is cast to ArrayList so that putExtra stores it as Serializable; passing any
        // other List implementation throws ClassCastException here.
        i.putExtra("Interfaces", (ArrayList<NetworkInterface>) networkInterfaces);
        i.putExtra("MachineName", machineName);
        caller.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMachineName = getIntent().getStringExtra("MachineName");

        // Title and subtitle are set after super.onCreate, once the base layout exists.
        setTitle(mMachineName);
        setSubtitle(getString(R.string.network_interfaces));
        setSubtitleVisibility(View.VISIBLE);
    }

    @Override
    public void onNetworkInterfaceSelected(NetworkInterface selectedNetworkInterface) {
        // Start MachineNetworkInterfaceActivity with the selected interface.
        MachineNetworkInterfaceActivity.startActivity(this, selectedNetworkInterface, mMachineName);
    }
}
