/*
 * Fills the alert summary row holder's seven view fields from its item view and clears them again
 * on unbind, which throws if it is called a second time.
 */
package com.selnenia.kace.k1mobile.fragments.alert;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.daimajia.swipe.SwipeLayout;
import com.selnenia.kace.k1mobile.R;

public class AlertSummaryFragment$AlertSummaryHolder_ViewBinding<T extends AlertSummaryFragment.AlertSummaryHolder> implements Unbinder {
  protected T target;

  public AlertSummaryFragment$AlertSummaryHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // badge_view is looked up without a type check because the holder declares it as a plain View.
    // The other lookups also check the class, and they throw, naming the field, when a view is
    // missing or has a different type.
    target.badge_view = finder.findRequiredView(source, R.id.badge_view, "field 'badge_view'");
    target.alert_icon = finder.findRequiredViewAsType(source, R.id.alert_icon, "field 'alert_icon'", ImageView.class);
    target.alert_message = finder.findRequiredViewAsType(source, R.id.alert_message, "field 'alert_message'", TextView.class);
    target.alert_device_name = finder.findRequiredViewAsType(source, R.id.alert_device_name, "field 'alert_device_name'", TextView.class);
    target.alert_age = finder.findRequiredViewAsType(source, R.id.alert_age, "field 'alert_age'", TextView.class);
    target.swipe_layout = finder.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipe_layout'", SwipeLayout.class);
    target.alert_dismiss = finder.findRequiredViewAsType(source, R.id.alert_dismiss, "field 'alert_dismiss'", Button.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.badge_view = null;
    target.alert_icon = null;
    target.alert_message = null;
    target.alert_device_name = null;
    target.alert_age = null;
    target.swipe_layout = null;
    target.alert_dismiss = null;

    // Target is dropped last, so any later unbind call hits the already-cleared check above.
    this.target = null;
  }
}
