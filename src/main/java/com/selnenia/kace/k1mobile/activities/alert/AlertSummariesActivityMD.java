/*
 * Tablet master-detail version of the full alert list. It titles the master pane and sends each
 * alert-summary page request, with all its arguments, to the current K1000 session.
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

public class AlertSummariesActivityMD extends AbstractAlertSummariesActivityMD
{
  public static Intent Create(Context context)
  {
    return new Intent(context, AlertSummariesActivityMD.class);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    // The title is set on the master pane rather than as the activity title.
    setMasterTitle(R.string.alerts_title);
  }

  @Override
  public SpiceTask<AlertSummary_Paged> getAlertSummaries(int offset, int limit, String groupBy, String orderBy, String filterId, String search, INetListener<AlertSummary_Paged> listener)
  {
    return K1000.getSession().getAlertSummaries(offset, limit, groupBy, orderBy, filterId, search, listener);
  }
}
