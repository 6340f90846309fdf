/*
 * Shows the details of a single network interface of a machine. Callers use startActivity, which
 * packs the interface and the machine name into an intent. onCreate sets the drawer layout, binds
 * the views, reads the interface back and sets the title and subtitle. onResume then copies the
 * interface's fields into the five value views.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseActivity;
import com.selnenia.kace.k1mobile.domain.NetworkInterface;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class MachineNetworkInterfaceActivity extends AbstractK1MBaseActivity {

    @BindView(R.id.interfaceId)
    ValueItemView interfaceId;
    @BindView(R.id.nic)
    ValueItemView nic;
    @BindView(R.id.mac)
    ValueItemView mac;
    @BindView(R.id.ip)
    ValueItemView ip;
    @BindView(R.id.dhcpEnabled)
    ValueItemView dhcpEnabled;

    NetworkInterface mInterface;

    /**
     * Builds the intent in the only shape onCreate understands; the "Interface" and "MachineName"
     * keys must match the ones read there.
     */
    public static void startActivity(Context caller, NetworkInterface networkInterface,
            String machineName) {
        Intent i = new Intent(caller, MachineNetworkInterfaceActivity.class);
        i.putExtra("Interface", networkInterface);
        i.putExtra("MachineName", machineName);
        caller.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithDrawer(R.layout.activity_machine_interface);
        // Binding has to follow setContentViewWithDrawer so that the bound ids exist in the
        // inflated layout.
        ButterKnife.bind(this);
        
        // If the "Interface" extra is missing, mInterface is null, and the subtitle line below
        // throws.
        mInterface = (NetworkInterface) getIntent().getSerializableExtra("Interface");
        setTitle(getIntent().getStringExtra("MachineName"));
        setSubtitleVisibility(View.VISIBLE);
        setSubtitle(getString(R.string.network_interface_title) + " " + mInterface.id + " (" + mInterface
                .ip + ")");
    }

    @Override
    public void onResume(){
        super.onResume();

        // Refilled on every resume from the mInterface read once in onCreate; the numeric id is
        // turned into text first.
        interfaceId.setValue(Long.toString(mInterface.id));
        nic.setValue(mInterface.nic);
        mac.setValue(mInterface.mac);
        ip.setValue(mInterface.ip);
        dhcpEnabled.setValue(mInterface.dhcp_enabled);
    }

}
