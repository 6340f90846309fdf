/*
 * Lists the files uploaded from a machine. The base class calls getNamedEntitiesFromServer with a
 * machine id, and this class returns the K1000 session task that fetches those files. Search is
 * disabled once the base onCreate has run.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import android.os.Bundle;

import com.selnenia.kace.common.domain.NamedEntity_Paged;
import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.activities.common.AbstractNamedEntitiesActivity;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

/**
 * Lists the files uploaded from a machine
 */
public class MachineUploadedFilesActivity extends AbstractNamedEntitiesActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableSearch(null);
    }

    @Override
    public SpiceTask<NamedEntity_Paged> getNamedEntitiesFromServer(long machineId, INetListener<NamedEntity_Paged> listener) {
        // The task is returned to the base class, not run here.
        return K1000.getSession().getMachineUploadedFiles(machineId, listener);
    }
}
