/*
 * Shows the logged-in user details of one machine in four labelled value rows. startActivity packs
 * the user, the machine name and the IP address into the intent. onCreate uses the name as the
 * title and the IP as the subtitle, binds the views, and restores the user. onResume then copies
 * the user's fields into the bound views.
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
import com.selnenia.kace.k1mobile.domain.MachineUser;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

/**
 * Activity responsible for displaying logged-in user informations.
 */
public class MachineUserActivity extends AbstractK1MBaseActivity {

    /**
     * Filled in onCreate from the Serializable intent extra and read in onResume. It is null when
     * the intent carried no user extra.
     */
    MachineUser mUser;

    @BindView(R.id.userLogged)
    ValueItemView userLogged;

    @BindView(R.id.userFullname)
    ValueItemView userFullname;

    @BindView(R.id.userName)
    ValueItemView userName;

    @BindView(R.id.userDomain)
    ValueItemView userDomain;

    /**
     * Every caller should start the screen through this method, so that the three extras use the
     * private keys that onCreate reads back.
     */
    public static void startActivity(Context context, MachineUser mUser, String machineName, String machineIP) {
        Intent intent = new Intent(context, MachineUserActivity.class);
        intent.putExtra(KEY_USER_INFO, mUser);
        intent.putExtra(KEY_MACHINE_NAME, machineName);
        intent.putExtra(KEY_MACHINE_IP, machineIP);
        context.startActivity(intent);
    }

    private static final String KEY_USER_INFO = "User";
    private static final String KEY_MACHINE_NAME = "MachineName";
    private static final String KEY_MACHINE_IP = "MachineIP";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(KEY_MACHINE_NAME));
        setSubtitleVisibility(View.VISIBLE);
        setSubtitle(getIntent().getStringExtra(KEY_MACHINE_IP));
        // The layout must be in place before ButterKnife.bind, because binding looks up the four
        // ValueItemView ids in this content view.
        setContentViewWithDrawer(R.layout.activity_machine_user);
        ButterKnife.bind(this);
        // The user is restored with getSerializableExtra and cast back, so the stored object must
        // be a MachineUser.
        mUser = (MachineUser) getIntent().getSerializableExtra(KEY_USER_INFO);
    }

    @Override
    public void onResume() {
        // The values are written on every resume, not only once, so the rows show mUser again each
        // time the activity returns to the foreground.
        super.onResume();
        userLogged.setValue(mUser.getLoggedUser());
        userFullname.setValue(mUser.getUserFullname());
        userName.setValue(mUser.getUsername());
        userDomain.setValue(mUser.getUserDomain());
    }

}
