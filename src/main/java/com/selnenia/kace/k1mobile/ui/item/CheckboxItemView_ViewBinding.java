/*
 * Binds CheckboxItemView's checkbox field after ItemView_ViewBinding binds the inherited fields,
 * and sets it back to null on unbind.
 */
package com.selnenia.kace.k1mobile.ui.item;

import android.widget.CheckBox;

import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

public class CheckboxItemView_ViewBinding<T extends CheckboxItemView> extends ItemView_ViewBinding<T> {
  public CheckboxItemView_ViewBinding(T target, Finder finder, Object source) {
    super(target, finder, source);

    // Fails, naming mCheckBox, if R.id.checkbox is missing or is not a CheckBox.
    target.mCheckBox = finder.findRequiredViewAsType(source, R.id.checkbox, "field 'mCheckBox'", CheckBox.class);
  }

  @Override public void unbind() {
    T target = this.target;

    super.unbind();

    target.mCheckBox = null;
  }
}
