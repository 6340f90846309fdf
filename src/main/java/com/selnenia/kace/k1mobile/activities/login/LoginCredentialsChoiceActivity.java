/*
 * Shows the saved accounts in a plain ListView, one label per saved credential, in the order
 * preferences return them. Tapping one opens PinActivity with the launch intent's extras plus that
 * credential's key. This screen then finishes, so Back does not return to it. The menu hides the
 * items that need a session.
 */
package com.selnenia.kace.k1mobile.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseActivity;
import com.selnenia.kace.k1mobile.preferences.LoginCredentials;
import com.selnenia.kace.k1mobile.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved accounts. The one picked is unlocked with the PIN and logged in.
 */
public class LoginCredentialsChoiceActivity extends AbstractK1MBaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.saved_accounts_title);

        // Final so the click listener can index into it. A list position matches the credential
        // because the labels are built in the same order.
        final List<LoginCredentials> credentials = Preferences.getInstance().getLoginCredentials();
        List<String> labels = new ArrayList<String>();
        for (LoginCredentials cred : credentials) {
            // For example, user "admin" on server "kbox" with organization "Default" reads "admin
            // @ kbox (Default)". A null or empty organization adds nothing.
            String label = cred.user + " @ " + cred.server;
            if (cred.organization != null && !cred.organization.isEmpty()) {
                label += " (" + cred.organization + ")";
            }
            labels.add(label);
        }

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(LoginCredentialsChoiceActivity.this, PinActivity.class);
                // Pass any Intent data on, as the login screen does
                intent.putExtras(getIntent());
                // Set after putExtras, so this key replaces any CredentialKey carried by the
                // launch intent.
                intent.putExtra("CredentialKey", credentials.get(position).getCredentialKey());
                startActivity(intent);
                // Finishing here means Back from the PIN screen does not come back to this list.
                finish();
            }
        });
        setContentView(list);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // No one is logged in here, as on the login screen.
        super.onCreateOptionsMenu(menu);
        // These items must already be in the menu from the base call.
        menu.findItem(R.id.menu_settings).setVisible(false);
        menu.findItem(R.id.menu_logout).setVisible(false);
        menu.findItem(R.id.menu_home).setVisible(false);
        return true;
    }
}
