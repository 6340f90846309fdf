/*
 * Assigns the notification detail fragment's seven bound view fields from a source and clears them
 * on unbind; each binding can be unbound only once.
 */
package com.selnenia.kace.k1mobile.fragments.alert;

import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.CountValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class NotificationDetailFragment_ViewBinding<T extends NotificationDetailFragment> implements Unbinder {
  protected T target;

  /**
   * The lookups run in order, and each throws, naming the quoted field, if its id is missing or
   * its view has a different class. A throw leaves the fields assigned before it in place. The
   * fields are set directly, so they must stay non-private.
   */
  public NotificationDetailFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.notification_name = finder.findRequiredViewAsType(source, R.id.notification_name, "field 'notification_name'", ValueItemView.class);
    target.notification_frequency = finder.findRequiredViewAsType(source, R.id.notification_frequency, "field 'notification_frequency'", ValueItemView.class);
    target.notification_next_run = finder.findRequiredViewAsType(source, R.id.notification_next_run, "field 'notification_next_run'", ValueItemView.class);
    target.notification_description = finder.findRequiredViewAsType(source, R.id.notification_description, "field 'notification_description'", ValueItemView.class);
    target.notification_subscribe = finder.findRequiredViewAsType(source, R.id.notification_subscribe, "field 'notification_subscribe'", Button.class);
    target.notification_un_subscribe = finder.findRequiredViewAsType(source, R.id.notification_un_subscribe, "field 'notification_un_subscribe'", Button.class);
    target.alerts = finder.findRequiredViewAsType(source, R.id.alerts, "field 'alerts'", CountValueItemView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A repeated unbind throws here. After the first unbind all seven fields are null, so any
    // fragment code that uses them afterwards fails.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.notification_name = null;
    target.notification_frequency = null;
    target.notification_next_run = null;
    target.notification_description = null;
    target.notification_subscribe = null;
    target.notification_un_subscribe = null;
    target.alerts = null;

    this.target = null;
  }
}
