/*
 * Creates the binding for an AdminServiceDeskHomeFragment by passing the finder, the fragment and
 * the source view on to AdminServiceDeskHomeFragment_ViewBinding, whose constructor does all the
 * wiring.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Butterknife binder for @see AdminServiceDeskHomeFragment
 */
public final class AdminServiceDeskHomeFragment_ViewBinder implements ViewBinder<AdminServiceDeskHomeFragment> {
  @Override
  public Unbinder bind(Finder finder, AdminServiceDeskHomeFragment target, Object source) {
    return new AdminServiceDeskHomeFragment_ViewBinding<>(target, finder, source);
  }
}
