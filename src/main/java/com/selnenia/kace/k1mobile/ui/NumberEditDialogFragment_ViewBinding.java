/*
 * Binds the dialog's number field into the target fragment on construction and clears it on
 * unbind. Unbind works once: it nulls the target, so a second call throws. findRequiredViewAsType
 * fails at bind time when the layout lacks that id, instead of leaving a null field.
 */
package com.selnenia.kace.k1mobile.ui;

import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

// Generated code from Butter Knife. Do not modify!
public class NumberEditDialogFragment_ViewBinding<T extends NumberEditDialogFragment> implements Unbinder {
  protected T target;

  public NumberEditDialogFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.dialogEditNumber = finder.findRequiredViewAsType(source, R.id.dialogEditNumber, "field 'dialogEditNumber'", EditText.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.dialogEditNumber = null;

    this.target = null;
  }
}
