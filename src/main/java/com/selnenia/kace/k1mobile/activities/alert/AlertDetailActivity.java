/*
 * Shows the detail of one alert. startActivity passes the alert id and name as extras,
 * createFragment supplies an AlertDetailFragment, and loadEntity fetches the AlertDetail through
 * the current K1000 session. When the fragment reports a dismissal, the alert id goes back to the
 * caller as a RESULT_OK result and the screen closes.
 */
package com.selnenia.kace.k1mobile.activities.alert;

import android.app.Activity;
import android.content.Intent;

import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AbstractEntityFragment;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.activities.common.AbstractEntityActivity;
import com.selnenia.kace.k1mobile.domain.AlertDetail;
import com.selnenia.kace.k1mobile.fragments.alert.AlertDetailFragment;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

public class AlertDetailActivity extends AbstractEntityActivity<AlertDetail, AlertDetailFragment.EventListener>
  implements AlertDetailFragment.EventListener
{
  /**
   * Prefix that scopes extra keys to this class's full name.
   */
  private static final String       BASE              = "com.selnenia.kace.k1mobile.activities.alert.AlertDetailActivity.";
  
  /**
   * Result extra holding the id of the dismissed alert.
   */
  public  static final String       DATA_DISMISS_ID   = BASE + "dismiss_id";

  /**
   * Start the alert detail activity
   *
   * @param activity calling activity
   * @param id The id of the alert to show
   * @param name The name of the alert to show
   */
  public static void startActivity(Activity activity, Long id, String name)
  {
      Intent intent = new Intent(activity, AlertDetailActivity.class);
      intent.putExtra("EntityID",                   id  );
      intent.putExtra("EntityName",                 name);
      activity.startActivity(intent);
  }

  //add specific fragment
  @Override
  protected AbstractEntityFragment<AlertDetail,AlertDetailFragment.EventListener> createFragment()
  {
    return new AlertDetailFragment();
  }

  @Override
  protected void loadEntity(Long id, INetListener<AlertDetail> listener)
  {
      // OnNetListener wraps the caller's listener with this activity and timeout detection before
      // the task runs.
      SpiceTask<AlertDetail> task = K1000.getSession().getAlertDetail(
          id,
          new OnNetListener<AlertDetail>(this, OnNetListener.Timeout.DETECT, listener)
      );
      // -1: cached data is always treated as expired
      getSpiceManager().execute(task, task.getSpiceKey(), -1L, task.getListener());
  }

  @Override
  protected boolean handleError(Throwable error)
  {
      // Shows the alert-loading error message, and returning true reports the error as handled.
      error(R.string.error, R.string.error_loading_alert, android.R.string.ok, error, false);
      return true;
  }

  /* (non-Javadoc)
   * @see com.selnenia.kace.k1mobile.fragments.alert.AlertDetailFragment.EventListener#onAlertDismissed(com.selnenia.kace.k1mobile.domain.AlertDetail)
   */
  @Override
  public void onAlertDismissed(AlertDetail alert)
  {
    Intent i = new Intent();
    // The caller reads the dismissed alert's id from DATA_DISMISS_ID once it gets RESULT_OK.
    i.putExtra(DATA_DISMISS_ID, alert.id);
    setResult(RESULT_OK, i);
    finish();
  }
}
