/*
 * Creates the binding for an EndUserServiceDeskHomeFragment by passing the finder, the fragment
 * and the source view to EndUserServiceDeskHomeFragment_ViewBinding, which sets the fields and
 * click handlers.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Butterknife binder for @see EndUserServiceDeskHomeFragment
 */
public final class EndUserServiceDeskHomeFragment_ViewBinder implements ViewBinder<EndUserServiceDeskHomeFragment> {
  @Override
  public Unbinder bind(Finder finder, EndUserServiceDeskHomeFragment target, Object source) {
    return new EndUserServiceDeskHomeFragment_ViewBinding<>(target, finder, source);
  }
}
