/*
 * Tablet master-detail alert list for one device. It reads the Id and Name extras set by Create,
 * titles the master pane with the device name, and sends the device id with each page request to
 * the current K1000 session.
 */
package com.selnenia.kace.k1mobile.activities.alert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.alert.base.AbstractAlertSummariesActivityMD;
import com.selnenia.kace.k1mobile.domain.AlertSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

public class AlertSummariesForDeviceActivityMD extends AbstractAlertSummariesActivityMD
{
  private Long                                    mId                 = -1L;
  private String                                  mName               = "";

  public static Intent Create(Context context, Long deviceID, String deviceName)
  {
    Intent intent = new Intent(context, AlertSummariesForDeviceActivityMD.class);
    intent.putExtra("Id", deviceID);
    intent.putExtra("Name", deviceName);

    return intent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Read before super.onCreate so the id is in place before base setup; -1 when the extra is
    // missing.
    mId                         = getIntent().getLongExtra("Id", -1);
    mName                       = getIntent().getStringExtra("Name");

    super.onCreate(savedInstanceState);
    
    setMasterTitle(getString(R.string.alerts_for_device_title) + " '" + mName + "'");
  }

  @Override
  public SpiceTask<AlertSummary_Paged> getAlertSummaries(int offset, int limit, String groupBy, String orderBy, String filterId, String search, INetListener<AlertSummary_Paged> listener)
  {
    return K1000.getSession().getAlertSummariesForDevice(mId, offset, limit, groupBy, orderBy, filterId, search, listener);
  }
}
