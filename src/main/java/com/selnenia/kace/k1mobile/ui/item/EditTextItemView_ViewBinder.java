/*
 * Gives ButterKnife a binder for EditTextItemView; each bind call returns a new
 * EditTextItemView_ViewBinding that finds the edit field and can later clear it.
 */
package com.selnenia.kace.k1mobile.ui.item;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class EditTextItemView_ViewBinder implements ViewBinder<EditTextItemView> {
  @Override public Unbinder bind(Finder finder, EditTextItemView target, Object source) {
    return new EditTextItemView_ViewBinding<>(target, finder, source);
  }
}
