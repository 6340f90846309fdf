/*
 * Connects the seven view fields of a NotificationHolder to its inflated row and disconnects them
 * again. The constructor looks up each field by resource id through the Finder and keeps the
 * holder as target. unbind sets those fields to null and then clears target, so a second unbind
 * call throws.
 */
package com.selnenia.kace.k1mobile.fragments.alert;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.daimajia.swipe.SwipeLayout;
import com.selnenia.kace.k1mobile.R;

public class NotificationSummaryFragment$NotificationHolder_ViewBinding<T extends NotificationSummaryFragment.NotificationHolder> implements Unbinder {
  protected T target;

  public NotificationSummaryFragment$NotificationHolder_ViewBinding(T target, Finder finder,
      Object source) {
    this.target = target;

    // The quoted text names the field in Butter Knife's error when a required view is missing or
    // has the wrong type. The same holds for each lookup below.
    target.notification_title = finder.findRequiredViewAsType(source, R.id.notification_title, "field 'notification_title'", TextView.class);
    target.notification_frequency = finder.findRequiredViewAsType(source, R.id.notification_frequency, "field 'notification_frequency'", TextView.class);
    target.notification_subscribed = finder.findRequiredViewAsType(source, R.id.notification_subscribed, "field 'notification_subscribed'", ImageView.class);
    target.notification_un_subscribed = finder.findRequiredViewAsType(source, R.id.notification_un_subscribed, "field 'notification_un_subscribed'", ImageView.class);
    target.swipe_layout = finder.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipe_layout'", SwipeLayout.class);
    target.notification_subscribe = finder.findRequiredViewAsType(source, R.id.notification_subscribe, "field 'notification_subscribe'", Button.class);
    target.notification_un_subscribe = finder.findRequiredViewAsType(source, R.id.notification_un_subscribe, "field 'notification_un_subscribe'", Button.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so each binding object can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.notification_title = null;
    target.notification_frequency = null;
    target.notification_subscribed = null;
    target.notification_un_subscribed = null;
    target.swipe_layout = null;
    target.notification_subscribe = null;
    target.notification_un_subscribe = null;

    this.target = null;
  }
}
