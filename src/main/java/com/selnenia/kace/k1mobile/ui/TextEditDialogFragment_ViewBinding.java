/*
 * Assigns a TextEditDialogFragment's dialogEditText from a view source, and clears it again on
 * unbind.
 */
package com.selnenia.kace.k1mobile.ui;

import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

// Generated code from Butter Knife. Do not modify!
public final class TextEditDialogFragment_ViewBinding implements Unbinder {
  private TextEditDialogFragment target;

  public TextEditDialogFragment_ViewBinding(TextEditDialogFragment target, Finder finder, Object source) {
    this.target = target;

    // Optional lookup: when the source has no view with this id, the field is left null instead of
    // failing.
    target.dialogEditText = finder.findOptionalViewAsType(source, R.id.dialogEditText, "field 'dialogEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    TextEditDialogFragment target = this.target;
    // The first unbind nulls target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialogEditText = null;
  }
}
