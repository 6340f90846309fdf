/*
 * Displays the agent details of one machine from a serialized Agent passed in the launching
 * Intent, together with the machine's name and IP. onCreate sets the layout, binds the value views
 * with ButterKnife and reads the Agent. onStart sets the title and subtitle. onResume copies each
 * agent field into its view.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseActivity;
import com.selnenia.kace.k1mobile.domain.Agent;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class MachineAgentActivity extends AbstractK1MBaseActivity {

    @BindView(R.id.agent_summary_label)
    TextView agent_summary_label;

    @BindView(R.id.agentVersion)
    ValueItemView agentVersion;

    @BindView(R.id.ampVersion)
    ValueItemView ampVersion;

    @BindView(R.id.ampConnected)
    ValueItemView ampConnected;

    @BindView(R.id.ampDisconnected)
    ValueItemView ampDisconnected;

    @BindView(R.id.kaceId)
    ValueItemView kaceId;

    @BindView(R.id.databaseId)
    ValueItemView databaseId;

    @BindView(R.id.lastInventory)
    ValueItemView lastInventory;

    @BindView(R.id.lastSync)
    ValueItemView lastSync;

    @SuppressWarnings("SameParameterValue")
    public static void startActivity(Context context, Agent agent, String machineName, String machineIP) {
        final Intent intent = new Intent(context, MachineAgentActivity.class);
        intent.putExtra("Agent",agent);
        intent.putExtra("MachineName", machineName);
        intent.putExtra("MachineIP", machineIP);
        context.startActivity(intent);
    }

    Agent mAgent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithDrawer(R.layout.activity_machine_agent);
        // Binding must follow setContentViewWithDrawer, so the annotated views exist in the
        // hierarchy when they are looked up.
        ButterKnife.bind(this);
        // Null when the "Agent" extra is missing, in which case onResume leaves the views
        // unfilled.
        mAgent = (Agent) getIntent().getSerializableExtra("Agent");
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(getIntent().getStringExtra("MachineName"));
        setSubtitleVisibility(View.VISIBLE);
        setSubtitle(getIntent().getStringExtra("MachineIP"));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The views are refilled on every resume, not only the first.
        if ( null != mAgent ) {
            // The label text comes from one of two string resources, chosen by the utility.
            agent_summary_label.setText(Utilities.getVersionDependentResource(R.string.k1000_agent, R.string.agent, 2));
            agentVersion.setValue(mAgent.agentVersion);
            ampVersion.setValue(mAgent.ampVersion);
            ampConnected.setValue(mAgent.ampConnected);
            ampDisconnected.setValue(mAgent.ampDisconnected);
            kaceId.setValue(mAgent.kaceId);
            databaseId.setValue(mAgent.databaseId);
            lastInventory.setValue(mAgent.lastInventory);
            lastSync.setValue(mAgent.lastSync);
        }
    }
}
