/*
 * Shows the operating systems recorded for one installed program in the shared named-entity list
 * screen, with search off. It supplies only the server query.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import android.os.Bundle;

import com.selnenia.kace.common.domain.NamedEntity_Paged;
import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.activities.common.AbstractNamedEntitiesActivity;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * This class shows a list of operating systems for an installed application on a K1000 appliance.
 */
public class MachineInstalledProgramsOperatingSystemsActivity extends AbstractNamedEntitiesActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        disableSearch(null);
    }

    @Override
    public SpiceTask<NamedEntity_Paged> getNamedEntitiesFromServer(long softwareID, INetListener<NamedEntity_Paged> listener) {
        // The id received is used as a software ID for the operating-systems query, whereas the
        // same base method in the patches screen treats its id as a machine ID.
        return K1000.getSession().getSoftwareOperatingSystems(softwareID, listener);
    }
}
