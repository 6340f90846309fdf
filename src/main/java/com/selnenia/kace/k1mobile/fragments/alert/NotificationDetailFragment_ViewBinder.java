/*
 * Lets ButterKnife.bind build the binding for the notification detail fragment; each call returns
 * a new binding for the caller to unbind.
 */
package com.selnenia.kace.k1mobile.fragments.alert;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NotificationDetailFragment_ViewBinder implements ViewBinder<NotificationDetailFragment> {
  @Override
  public Unbinder bind(Finder finder, NotificationDetailFragment target, Object source) {
    return new NotificationDetailFragment_ViewBinding<>(target, finder, source);
  }
}
