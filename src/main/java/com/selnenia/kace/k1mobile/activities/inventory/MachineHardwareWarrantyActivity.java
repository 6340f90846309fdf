/*
 * Shows one warranty's details under the machine name. startActivity puts the machine name and the
 * Warranty object in the intent. onCreate sets the layout, binds the six value rows and sets the
 * title and subtitle. It then copies the number, description, provider, formatted start and end
 * dates, and days left into the rows.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractK1MBaseActivity;
import com.selnenia.kace.k1mobile.domain.Warranty;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class MachineHardwareWarrantyActivity extends AbstractK1MBaseActivity {

    @BindView(R.id.number)          ValueItemView number;
    @BindView(R.id.description)     ValueItemView description;
    @BindView(R.id.provider)        ValueItemView provider;
    @BindView(R.id.startDate)       ValueItemView startDate;
    @BindView(R.id.endDate)         ValueItemView endDate;
    @BindView(R.id.daysLeft)        ValueItemView daysLeft;

    /**
     * Null when the intent has no "Warranty" extra.
     */
    Warranty mWarranty;

    public static void startActivity(Context context, String machineName, Warranty warranty) {
        Intent intent = new Intent(context, MachineHardwareWarrantyActivity.class);
        intent.putExtra("MachineName", machineName);
        intent.putExtra("Warranty", warranty);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before ButterKnife.bind so that the bound ids exist in the view hierarchy.
        setContentViewWithDrawer(R.layout.activity_machine_hardware_dellserviceinfo_warranty);
        ButterKnife.bind(this);

        setTitle(getIntent().getExtras().getString("MachineName"));
        setSubtitle(getString(R.string.warranty_info));
        mWarranty = (Warranty) getIntent().getSerializableExtra("Warranty");

        // Without a warranty the rows stay empty, while the title and subtitle are already set.
        if(mWarranty == null) return;
        number.setValue(mWarranty.number);
        description.setValue(mWarranty.serviceLevelDescription);
        provider.setValue(mWarranty.serviceProvider);
        startDate.setValue(mWarranty.startDateFormatted());
        endDate.setValue(mWarranty.endDateFormatted());
        daysLeft.setValue(mWarranty.daysLeft);
    }
}
