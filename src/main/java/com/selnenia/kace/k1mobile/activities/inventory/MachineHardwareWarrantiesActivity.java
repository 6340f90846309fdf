/*
 * Lists a machine's warranties and opens a detail screen for the one tapped. The list fragment
 * reports its item count through onItemsFetched, which sets the subtitle. onWarrantySelected
 * passes the warranty on together with the machine name from the launch intent.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.SimpleListActivity;
import com.selnenia.kace.k1mobile.domain.Warranty;
import com.selnenia.kace.k1mobile.fragments.inventory.MachineHardwareWarrantiesFragment;

public class MachineHardwareWarrantiesActivity extends SimpleListActivity implements MachineHardwareWarrantiesFragment.Callbacks {

    /**
     * Kept from onCreate so that every selected warranty opens under the same title.
     */
    private String mMachineName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMachineName = getIntent().getExtras().getString("MachineName");
        setTitle(mMachineName);
    }

    @Override
    protected ListFragment createFragment() {
        return new MachineHardwareWarrantiesFragment();
    }

    @Override
    public void onItemsFetched(int currentCount) {
        // A count of 1 picks R.string.item; any other count, 0 included, picks R.string.items.
        int stringRes = currentCount == 1 ? R.string.item : R.string.items;
        setSubtitleVisibility(View.VISIBLE);
        setSubtitle(currentCount + " " + getString(stringRes));
    }

    @Override
    public void onWarrantySelected(Warranty warranty) {
        MachineHardwareWarrantyActivity.startActivity(this, mMachineName, warranty);
    }


}
