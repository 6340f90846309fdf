/*
 * Alert list for one notification. startActivityForNotification builds the tablet or phone intent
 * with an empty name and starts it above the home activity in a new back stack, so Back goes to
 * the home screen. The Id extra is read in onCreate before base setup and sent with every page
 * request.
 */
package com.selnenia.kace.k1mobile.activities.alert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.alert.base.AbstractAlertSummariesActivity;
import com.selnenia.kace.k1mobile.activities.home.HomeActivity;
import com.selnenia.kace.k1mobile.domain.AlertSummary_Paged;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

public class AlertSummariesForNotificationActivity extends AbstractAlertSummariesActivity
{
  /**
   * Remains -1 when the Id extra is absent.
   */
  private Long                                    mId                 = -1L;
  private String                                  mName               = "";

  public static Intent CreateAppropriate(Context context, Long id, String name)
  {
    Intent intent = null;

    if(VersionDependent.deviceIsTablet(context) == true)
      intent = AlertSummariesForNotificationActivityMD.Create(context, id, name);
    else
      intent = AlertSummariesForNotificationActivity.Create(context, id, name);

    return intent;
  }

  public static boolean AlreadyShowing(Context context)
  {
    boolean bIsIt = false;

    if(VersionDependent.deviceIsTablet(context) == true)
      bIsIt = context instanceof AlertSummariesForNotificationActivityMD;
    else
      bIsIt = context instanceof AlertSummariesForNotificationActivity;

    return bIsIt;
  }
  
  public static Intent Create(Context context, Long id, String name)
  {
    Intent intent = new Intent(context, AlertSummariesForNotificationActivity.class);
    intent.putExtra("Id", id);
    intent.putExtra("Name", name);

    return intent;
  }

  /**
   * The name is empty, so the title ends in empty quotes. TaskStackBuilder starts both intents
   * together, with home underneath the alert list.
   */
  public static void startActivityForNotification(Context context, long alertID)
  {
    Intent intentDetailAlert = CreateAppropriate(context, alertID, "");
    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
    stackBuilder.addNextIntent(new Intent(context, HomeActivity.getHomeActivity()));
    stackBuilder.addNextIntent(intentDetailAlert);
    stackBuilder.startActivities();
  }

  public AlertSummariesForNotificationActivity()
  {
    super();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Extras are read before super.onCreate so mId is set before any base-class setup runs.
    mId                         = getIntent().getLongExtra("Id", -1);
    mName                       = getIntent().getStringExtra("Name");

    super.onCreate(savedInstanceState);
    
    setTitle(getString(R.string.alerts_for_notification_title) + " '" + mName + "'");
  }

  @Override
  public SpiceTask<AlertSummary_Paged> getAlertSummaries(int offset, int limit, String groupBy, String orderBy, String filterId, String search, INetListener<AlertSummary_Paged> listener)
  {
    // Every page request is scoped to the notification id held in mId.
    return K1000.getSession().getAlertSummariesForNotification(mId, offset, limit, groupBy, orderBy, filterId, search, listener);
  }
}
