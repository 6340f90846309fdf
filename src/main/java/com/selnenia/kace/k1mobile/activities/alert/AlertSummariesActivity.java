/*
 * Phone version of the full alert list. CreateAppropriate and AlreadyShowing choose between this
 * class and AlertSummariesActivityMD depending on whether the device is a tablet.
 * getAlertSummaries passes each paging, grouping, ordering, filter and search request unchanged to
 * the current K1000 session.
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

public class AlertSummariesActivity extends AbstractAlertSummariesActivity
{
  public static Intent CreateAppropriate(Context context)
  {
    Intent intent = null;

    // On a tablet the master-detail version is returned instead of this class.
    if(VersionDependent.deviceIsTablet(context) == true)
      intent = AlertSummariesActivityMD.Create(context);
    else
      intent = AlertSummariesActivity.Create(context);

    return intent;
  }

  public static boolean AlreadyShowing(Context context)
  {
    boolean bIsIt = false;

    // True only if the context is already the class CreateAppropriate would choose; on a tablet,
    // an AlertSummariesActivity context gives false.
    if(VersionDependent.deviceIsTablet(context) == true)
      bIsIt = context instanceof AlertSummariesActivityMD;
    else
      bIsIt = context instanceof AlertSummariesActivity;

    return bIsIt;    
  }

  public static Intent Create(Context context)
  {
    return new Intent(context, AlertSummariesActivity.class);
  }

  public AlertSummariesActivity()
  {
    super();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    setTitle(R.string.alerts_title);
  }

  @Override
  public SpiceTask<AlertSummary_Paged> getAlertSummaries(int offset, int limit, String groupBy, String orderBy, String filterId, String search, INetListener<AlertSummary_Paged> listener)
  {
    return K1000.getSession().getAlertSummaries(offset, limit, groupBy, orderBy, filterId, search, listener);
  }
}
