/*
 * Alert list limited to one device. The device id and name travel as the Id and Name extras;
 * onCreate reads them, and getAlertSummaries sends the id with every page request.
 * CreateAppropriate and AlreadyShowing choose the tablet or phone class, as the full alert list
 * does.
 */
package com.selnenia.kace.k1mobile.activities.alert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.alert.base.AbstractAlertSummariesActivity;
import com.selnenia.kace.k1mobile.domain.AlertSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

public class AlertSummariesForDeviceActivity extends AbstractAlertSummariesActivity
{
  /**
   * Remains -1 when the Id extra is absent.
   */
  private Long                                    mId                 = -1L;
  private String                                  mName               = "";

  public static Intent CreateAppropriate(Context context, Long id, String name)
  {
    Intent intent = null;

    // On a tablet the master-detail device list is returned, carrying the same Id and Name extras.
    if(VersionDependent.deviceIsTablet(context) == true)
      intent = AlertSummariesForDeviceActivityMD.Create(context, id, name);
    else
      intent = AlertSummariesForDeviceActivity.Create(context, id, name);

    return intent;
  }

  public static boolean AlreadyShowing(Context context)
  {
    boolean bIsIt = false;

    if(VersionDependent.deviceIsTablet(context) == true)
      bIsIt = context instanceof AlertSummariesForDeviceActivityMD;
    else
      bIsIt = context instanceof AlertSummariesForDeviceActivity;

    return bIsIt;
  }
  
  public static Intent Create(Context context, Long deviceID, String deviceName)
  {
    Intent intent = new Intent(context, AlertSummariesForDeviceActivity.class);
    intent.putExtra("Id", deviceID);
    intent.putExtra("Name", deviceName);

    return intent;
  }

  public AlertSummariesForDeviceActivity()
  {
    super();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Extras are read before super.onCreate, so mId and mName are set before any base-class setup
    // runs.
    mId                         = getIntent().getLongExtra("Id", -1);
    mName                       = getIntent().getStringExtra("Name");

    super.onCreate(savedInstanceState);
    
    // For a device named PC-1, the title is the device-alerts text followed by 'PC-1' in quotes.
    setTitle(getString(R.string.alerts_for_device_title) + " '" + mName + "'");
  }

  @Override
  public SpiceTask<AlertSummary_Paged> getAlertSummaries(int offset, int limit, String groupBy, String orderBy, String filterId, String search, INetListener<AlertSummary_Paged> listener)
  {
    // Every page request is scoped to mId; paging and filter arguments pass through unchanged.
    return K1000.getSession().getAlertSummariesForDevice(mId, offset, limit, groupBy, orderBy, filterId, search, listener);
  }
}
