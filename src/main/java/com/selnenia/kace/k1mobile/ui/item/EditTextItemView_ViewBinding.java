/*
 * Binds EditTextItemView's editable value field after ItemView_ViewBinding binds the inherited
 * fields, and sets it back to null on unbind.
 */
package com.selnenia.kace.k1mobile.ui.item;

import android.widget.EditText;

import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

public class EditTextItemView_ViewBinding<T extends EditTextItemView> extends ItemView_ViewBinding<T> {
  public EditTextItemView_ViewBinding(T target, Finder finder, Object source) {
    super(target, finder, source);

    // Fails, naming mValueTextView, if R.id.edit_value is missing or is not an EditText.
    target.mValueTextView = finder.findRequiredViewAsType(source, R.id.edit_value, "field 'mValueTextView'", EditText.class);
  }

  @Override public void unbind() {
    T target = this.target;

    super.unbind();

    target.mValueTextView = null;
  }
}
