/*
 * Connects the alert detail fragment's nine view fields to the views with matching ids in the
 * given source, and later detaches them. The constructor does all the lookups at once, and unbind
 * reverses them. A binding can be unbound only once, so the fragment's fields are non-null only
 * between construction and unbind.
 */
package com.selnenia.kace.k1mobile.fragments.alert;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.ImageValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class AlertDetailFragment_ViewBinding<T extends AlertDetailFragment> implements Unbinder {
  protected T target;

  /**
   * Each findRequiredViewAsType call throws an exception naming the quoted field if the id is
   * missing from source or the view has a different class. A layout that lacks any of these ids
   * therefore stops binding outright. The fields are assigned directly, so they must stay
   * non-private in the fragment.
   */
  public AlertDetailFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.alert_icon = finder.findRequiredViewAsType(source, R.id.alert_icon, "field 'alert_icon'", ImageView.class);
    target.alert_message = finder.findRequiredViewAsType(source, R.id.alert_message, "field 'alert_message'", TextView.class);
    target.alert_device_name = finder.findRequiredViewAsType(source, R.id.alert_device_name, "field 'alert_device_name'", ImageValueItemView.class);
    target.alert_repeat_count = finder.findRequiredViewAsType(source, R.id.alert_repeat_count, "field 'alert_repeat_count'", ValueItemView.class);
    target.alert_initial_alert = finder.findRequiredViewAsType(source, R.id.alert_initial_alert, "field 'alert_initial_alert'", ValueItemView.class);
    target.alert_latest_alert = finder.findRequiredViewAsType(source, R.id.alert_latest_alert, "field 'alert_latest_alert'", ValueItemView.class);
    target.alert_notification = finder.findRequiredViewAsType(source, R.id.alert_notification, "field 'alert_notification'", ItemView.class);
    target.alert_dismiss = finder.findRequiredViewAsType(source, R.id.alert_dismiss, "field 'alert_dismiss'", Button.class);
    target.alert_create_ticket = finder.findRequiredViewAsType(source, R.id.alert_create_ticket, "field 'alert_create_ticket'", Button.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.alert_icon = null;
    target.alert_message = null;
    target.alert_device_name = null;
    target.alert_repeat_count = null;
    target.alert_initial_alert = null;
    target.alert_latest_alert = null;
    target.alert_notification = null;
    target.alert_dismiss = null;
    target.alert_create_ticket = null;

    // Target is cleared only after the fields, so an exception can come only from the check above,
    // never from half-cleared state.
    this.target = null;
  }
}
