/*
 * Displays the service information attached to a machine's Hardware object and links to its
 * warranty list. onCreate sets the layout, binds the views, then fills each value row from the
 * Hardware extra. The warranty row shows the warranty count. When tapped, it opens the warranty
 * list screen with the machine name and the warranties as extras.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseActivity;
import com.selnenia.kace.k1mobile.domain.Hardware;
import com.selnenia.kace.k1mobile.domain.Warranty;
import com.selnenia.kace.k1mobile.ui.item.CountValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

import java.util.ArrayList;

public class MachineHardwareDellServiceInfoActivity extends AbstractK1MBaseActivity {

    /**
     * Null when the intent carries no "Hardware" extra.
     */
    Hardware mHardware;
    @BindView(R.id.serviceTag)      ValueItemView       mServiceTag;
    @BindView(R.id.systemType)      ValueItemView       mSystemType;
    @BindView(R.id.shipDate)        ValueItemView       mShipDate;
    @BindView(R.id.country)         ValueItemView       mCountry;
    @BindView(R.id.lastUpdated)     ValueItemView       mLastUpdated;
    @BindView(R.id.warrantyInfo)    CountValueItemView  mWarrantyInfoNumber;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks up the annotated ids in it.
        setContentViewWithDrawer(R.layout.activity_machine_hardware_dellserviceinfo);
        setSubtitle(getString(R.string.dell_service_info));
        ButterKnife.bind(this);
        mHardware = (Hardware) getIntent().getSerializableExtra("Hardware");

        // Without the extra, the rows stay unfilled and no click listener is set.
        if(mHardware == null) return;

        setTitle(mHardware.name);
        mServiceTag.setValue(mHardware.getDellServiceInfo().serviceTag);
        mSystemType.setValue(mHardware.getDellServiceInfo().systemType);
        mShipDate.setValue(mHardware.getDellServiceInfo().shipDateFormatted());
        mCountry.setValue(mHardware.getDellServiceInfo().country);
        mLastUpdated.setValue(mHardware.getDellServiceInfo().lastUpdated);
        // The row shows the number of warranties; for example, three entries show 3.
        mWarrantyInfoNumber.setValue(mHardware.getDellServiceInfo().warrantys.size());

        mWarrantyInfoNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent warrantsintent = new Intent(MachineHardwareDellServiceInfoActivity.this,
                                                    MachineHardwareWarrantiesActivity.class);
                warrantsintent.putExtra("MachineName",mHardware.name);
                // The cast picks the Serializable putExtra overload and requires warrantys to be
                // an ArrayList at run time.
                warrantsintent.putExtra("Warrantys",(ArrayList<Warranty>)mHardware.getDellServiceInfo().warrantys);
                startActivity(warrantsintent);
            }
        });
    }
}
