/*
 * For each bind call, creates a new ServiceDeskHomeActivity_ViewBinding for the target. The
 * binding does every view lookup in its constructor and is returned as the Unbinder.
 */
package com.selnenia.kace.k1mobile.activities.servicedesk;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class ServiceDeskHomeActivity_ViewBinder implements ViewBinder<ServiceDeskHomeActivity> {
  @Override
  public Unbinder bind(Finder finder, ServiceDeskHomeActivity target, Object source) {
    return new ServiceDeskHomeActivity_ViewBinding<>(target, finder, source);
  }
}
