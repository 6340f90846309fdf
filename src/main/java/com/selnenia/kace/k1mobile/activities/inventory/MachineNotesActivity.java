/*
 * Shows a machine's notes, taken from the "Notes" intent extra, in an EditText that ButterKnife
 * binds after the layout is set.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import android.os.Bundle;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseActivity;

public class MachineNotesActivity extends AbstractK1MBaseActivity {

    @BindView(R.id.machine_notes)
    EditText machine_notes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewWithDrawer(R.layout.activity_machine_notes);
        // Must follow setContentViewWithDrawer; until then machine_notes is null and setText would
        // fail.
        ButterKnife.bind(this);
        String notes = getIntent().getStringExtra("Notes");
        machine_notes.setText(notes);
    }

}
