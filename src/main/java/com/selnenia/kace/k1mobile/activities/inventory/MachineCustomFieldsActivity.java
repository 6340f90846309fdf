/*
 * Shows a machine's custom fields as a named-entity list with search turned off, fetched from the
 * server session for the machine id the base activity supplies.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import android.os.Bundle;

import com.selnenia.kace.common.domain.NamedEntity_Paged;
import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.activities.common.AbstractNamedEntitiesActivity;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

public class MachineCustomFieldsActivity extends AbstractNamedEntitiesActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableSearch(null);
    }

    @Override
    public SpiceTask<NamedEntity_Paged> getNamedEntitiesFromServer(long id, INetListener<NamedEntity_Paged> listener) {
        return K1000.getSession().getMachineCustomFields(id, listener);
    }
}
