/*
 * Butter Knife view binder whose bind call builds a TextEditDialogFragment_ViewBinding, which
 * fills the fragment's view field from the source.
 */
package com.selnenia.kace.k1mobile.ui;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class TextEditDialogFragment_ViewBinder implements ViewBinder<TextEditDialogFragment> {
  @Override public Unbinder bind(Finder finder, TextEditDialogFragment target, Object source) {
    return new TextEditDialogFragment_ViewBinding(target, finder, source);
  }
}
