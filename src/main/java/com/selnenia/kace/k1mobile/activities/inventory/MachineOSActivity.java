/*
 * Shows the operating-system details of a machine. startActivity packs the OperatingSystem
 * together with the machine's name and IP into an intent. onCreate sets the drawer layout, binds
 * the sixteen value views, titles the screen with the name, subtitles it with the IP and reads the
 * OperatingSystem back. onResume then fills each view from the matching getter.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseActivity;
import com.selnenia.kace.k1mobile.domain.OperatingSystem;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class MachineOSActivity extends AbstractK1MBaseActivity {

    @BindView(R.id.osName)
    ValueItemView osName;
    @BindView(R.id.servicePack)
    ValueItemView servicePack;
    @BindView(R.id.version)
    ValueItemView version;
    @BindView(R.id.build)
    ValueItemView build;
    @BindView(R.id.number)
    ValueItemView number;
    @BindView(R.id.architecture)
    ValueItemView architecture;
    @BindView(R.id.domain)
    ValueItemView domain;
    @BindView(R.id.installedDate)
    ValueItemView installedDate;
    @BindView(R.id.lastSystemReboot)
    ValueItemView lastSystemReboot;
    @BindView(R.id.lastSystemShutdown)
    ValueItemView lastSystemShutdown;
    @BindView(R.id.uptimeSinceLastReboot)
    ValueItemView uptimeSinceLastReboot;
    @BindView(R.id.systemDirectory)
    ValueItemView systemDirectory;
    @BindView(R.id.registrySize)
    ValueItemView registrySize;
    @BindView(R.id.registryMaxSize)
    ValueItemView registryMaxSize;
    @BindView(R.id.pagefileSize)
    ValueItemView pagefileSize;
    @BindView(R.id.pagefileMaxSize)
    ValueItemView pagefileMaxSize;

    /**
     * Set from the intent in onCreate and read in onResume; if the OperatingSystem extra is
     * missing it stays null and onResume throws on its first getter.
     */
    OperatingSystem mOS;

    /**
     * The three keys written here are exactly the ones onCreate reads back; os travels as a
     * serializable extra.
     */
    public static void startActivity(Context caller, OperatingSystem os, String machineName, String machineIP) {
        Intent i = new Intent(caller, MachineOSActivity.class);
        i.putExtra("OperatingSystem", os);
        i.putExtra("MachineName", machineName);
        i.putExtra("MachineIP", machineIP);
        caller.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewWithDrawer(R.layout.activity_machine_os);
        // Binding after setContentViewWithDrawer lets the R.id lookups find the views of the
        // inflated layout.
        ButterKnife.bind(this);
        setTitle(getIntent().getStringExtra("MachineName"));
        setSubtitleVisibility(View.VISIBLE);
        setSubtitle(getIntent().getStringExtra("MachineIP"));

        // Read last in onCreate because it is first used in onResume, which always runs after
        // onCreate.
        mOS = (OperatingSystem) getIntent().getSerializableExtra("OperatingSystem");
    }

    /**
     * Runs on each return to the screen, so all views are refilled from mOS every time.
     */
    @Override
    public void onResume() {
        super.onResume();

        osName.setValue(mOS.getName());
        servicePack.setValue(mOS.getServicePack());
        version.setValue(mOS.getVersion());
        build.setValue(mOS.getBuild());
        number.setValue(mOS.getNumber());
        architecture.setValue(mOS.getArchitecture());
        domain.setValue(mOS.getDomain());
        installedDate.setValue(mOS.getInstalledDate());
        lastSystemReboot.setValue(mOS.getLastSystemReboot());
        lastSystemShutdown.setValue(mOS.getLastSystemShutdown());
        // The only converted value: the raw uptime goes through Utilities.formatUptimeString,
        // while every other field is shown exactly as its getter returns it.
        uptimeSinceLastReboot.setValue(Utilities.formatUptimeString(mOS.getUptimeSinceLastReboot()));
        systemDirectory.setValue(mOS.getSystemDirectory());
        registrySize.setValue(mOS.getRegistrySize());
        registryMaxSize.setValue(mOS.getRegistryMaxSize());
        pagefileSize.setValue(mOS.getPagefileSize());
        pagefileMaxSize.setValue(mOS.getPagefileMaxSize());
    }

}
