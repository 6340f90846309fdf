/*
 * Shows alert summaries as a list whose rows can be swiped to reveal a dismiss button. A factory
 * inflates each row and wraps it in an inner holder, whose fill copies one alert into the bound
 * views. Tapping dismiss sends a request through the session and the spice manager. Every outcome
 * of that request redraws the row from the alert's pendingDismiss flag, and a success also
 * restarts the list fetch from offset 0.
 */
package com.selnenia.kace.k1mobile.fragments.alert;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.selnenia.kace.common.event.listeners.OnNetListener;
import com.selnenia.kace.common.event.listeners.OnNetUIListener;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.ui.AbstractEntityListFragment;
import com.selnenia.kace.common.ui.BadgeView;
import com.selnenia.kace.common.ui.FlowTextHelper;
import com.selnenia.kace.common.ui.ListAdapterHolderFactory;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.common.utilities.DateUtilities;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.AlertSummary;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

public class AlertSummaryFragment extends AbstractEntityListFragment<AlertSummary> {

  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState){
    // Keeps the base class's list view and only changes its background to the light_background
    // colour.
    View view = super.onCreateView(inflater, container, savedInstanceState);
    VersionDependent.setViewBackground(view, getActivity(), R.color.light_background);
    return view;
  }

  @Override
  public ListAdapterHolderFactory<AlertSummary> onCreateListItemFactory() {
    return new HolderFactory();
  }


  ///////////////////////////////////////////////////////////////////////////
  // Holder & view binding
  ///////////////////////////////////////////////////////////////////////////

  private class HolderFactory implements ListAdapterHolderFactory<AlertSummary> {
    @Override
    public Holder<AlertSummary> getNewHolder(View item_view) {
      return new AlertSummaryFragment.AlertSummaryHolder(item_view);
    }

    @Override
    public View getNewItemView(ViewGroup parent) {
      // attachToRoot is false, so the caller decides when the row is added, while parent still
      // supplies the layout parameters.
      return getActivity().getLayoutInflater().inflate(R.layout.item_alert_summary, parent, false);
    }
  }


  /**
   * Non-static so the holder can reach the fragment's activity, spice manager, list adapter and
   * strings. The bound fields stay package-private because the binding class assigns them
   * directly.
   */
  class AlertSummaryHolder implements ListAdapterHolderFactory.Holder<AlertSummary> {
    // item_alert_summary.xml BEGIN
    @BindView(R.id.alert_icon) ImageView alert_icon;
    @BindView(R.id.alert_message) TextView alert_message;
    @BindView(R.id.alert_age) TextView alert_age;
    @BindView(R.id.alert_device_name) TextView alert_device_name;
    @BindView(R.id.alert_dismiss) Button alert_dismiss;

    @BindView(R.id.swipe_layout) SwipeLayout  swipe_layout;
    @BindView(R.id.badge_view) View badge_view;
    // item_alert_summary.xml END

    private BadgeView dynamicBadgeView = null;
    private View item_view = null;
    private AlertSummary alert = null;

    public AlertSummaryHolder(View item_view) {
      this.item_view = item_view;
      // Binding must come first: swipe_layout and alert_dismiss are null until ButterKnife.bind
      // runs, and setupListeners attaches to alert_dismiss.
      ButterKnife.bind(this, item_view);
      swipe_layout.setShowMode(SwipeLayout.ShowMode.LayDown);
      swipe_layout.setShowMode(SwipeLayout.ShowMode.PullOut);
      setupListeners();
    }

    public void dismissAlert() {
      // Only fill sets alert, so a click before the first fill fails here. The same net listener
      // goes to both the session call and execute, which reports the outcome back through it.
      SpiceTask task = K1000.getSession().dismissAlert(alert.id, dismiss_net_listener);
      getSpiceManager().execute(task, task.getSpiceKey(), 60000L, dismiss_net_listener);
    }

    /**
     * Closes the swipe panel, then redraws the button, icon and text from alert.pendingDismiss.
     * This class reads that flag but never sets it.
     */
    public void updateAlertStatus() {
      swipe_layout.close();
      updateAlertButtons();
      updateAlertIcon();
      updateAlertTextColor();
      item_view.invalidate();
    }

    public void updateAlertButtons() {
      // Hiding the button while a dismissal is pending means this row cannot send a second dismiss
      // request.
      if (alert.pendingDismiss) {
        alert_dismiss.setVisibility(View.GONE);
      } else {
        alert_dismiss.setVisibility(View.VISIBLE);
      }
    }

    public void updateAlertIcon() {
      alert_icon.setImageResource(alert.severity.icon());
      if (alert.pendingDismiss) {
        // An alert awaiting dismissal gets its icon dimmed to a quarter opacity; the else branch
        // restores full opacity when the holder is reused.
        alert_icon.setAlpha(.25f);
      } else {
        alert_icon.setAlpha(1.0f);
      }
    }

    public void updateAlertTextColor() {
      // Only CRITICAL and ERROR show red; every other severity is black.
      if(alert.severity.equals(AlertSummary.Severity.CRITICAL) || alert.severity.equals(AlertSummary.Severity.ERROR)) {
        alert_message.setTextColor(Color.RED);
      } else {
        alert_message.setTextColor(Color.BLACK);
      }

      if (alert.pendingDismiss) {
        // OR and AND-NOT change only the strike-through bit and keep the view's other paint flags.
        // For example, a pending alert gains the strike, and refilling the holder with a
        // non-pending alert removes it.
        alert_message.setPaintFlags(alert_message.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
      } else {
        alert_message.setPaintFlags(alert_message.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
      }
    }


    ///////////////////////////////////////////////////////////////////////////
    // ListAdapterHolderFactory.Holder<AlertSummary>
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void setLoading() {
      // Only the three texts are blanked; the icon, the colours and the dismiss button keep what
      // the last fill set.
      alert_message.setText("");
      alert_device_name.setText("");
      alert_age.setText("");
    }

    @Override
    public void fill(final AlertSummary alert) {
      // alert is stored first because every update method reads this.alert, not the parameter. The
      // icon is set before tryFlowText, which receives the icon view along with the message view.
      this.alert = alert;
      this.updateAlertIcon();
      FlowTextHelper.tryFlowText(this.alert.message, alert_icon, alert_message);
      this.updateAlertTextColor();
      alert_age.setText(DateUtilities.formatDeltaTimeSinceNow(getActivity(), alert.serverCreateTime));
      alert_device_name.setText(alert.deviceName);
      this.updateAlertButtons();
    }


    ///////////////////////////////////////////////////////////////////////////
    // UI Listeners
    ///////////////////////////////////////////////////////////////////////////

    private View.OnClickListener dismiss_click_listener;
    private OnNetUIListener<Boolean> dismiss_net_listener;


    private void setupListeners() {
      dismiss_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          view.requestFocus();
          dismissAlert();
        }
      };
      alert_dismiss.setOnClickListener(dismiss_click_listener);

      // Success, failure, cancel and request-not-found all redraw the row, so the swipe panel
      // closes after every dismiss attempt. Only success also reloads the list.
      dismiss_net_listener = new OnNetUIListener<Boolean>(getActivity(), OnNetListener.Timeout.DETECT, true, getString(R.string.alert_dismissing)) {
        @Override
        protected void onNetUISuccess(Boolean result) {
          updateAlertStatus();
          getListAdapter().startFetch(0);
        }

        @Override
        protected void onNetUIFailure(Throwable error) {
          updateAlertStatus();
        }

        @Override
        protected void onNetUICancel() {
          updateAlertStatus();
        }

        @Override
        public void onNetUIRequestNotFound() {
          updateAlertStatus();
        }
      };
    }
  } // AlertSummaryHolder


}
