/*
 * Butter Knife view binder whose bind call builds a TimestampEditDialogFragment_ViewBinding, which
 * fills the fragment's two picker fields from the source.
 */
package com.selnenia.kace.k1mobile.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class TimestampEditDialogFragment_ViewBinder implements ViewBinder<TimestampEditDialogFragment> {
  @Override public Unbinder bind(Finder finder, TimestampEditDialogFragment target, Object source) {
    return new TimestampEditDialogFragment_ViewBinding<>(target, finder, source);
  }
}
