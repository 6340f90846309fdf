/*
 * Links Butter Knife to ProgressBarDialogFragment: each bind call creates a new
 * ProgressBarDialogFragment_ViewBinding, which fills the fragment's view fields and is returned so
 * they can be cleared later.
 */
package com.selnenia.kace.common.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class ProgressBarDialogFragment_ViewBinder implements ViewBinder<ProgressBarDialogFragment> {
  @Override public Unbinder bind(final Finder finder, final ProgressBarDialogFragment target,
      Object source) {
    return new ProgressBarDialogFragment_ViewBinding<>(target, finder, source);
  }
}
