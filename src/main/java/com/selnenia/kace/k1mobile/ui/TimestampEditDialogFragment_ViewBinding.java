/*
 * Butter Knife binding that assigns a TimestampEditDialogFragment's timePicker and datePicker from
 * a view source and clears both on unbind.
 */
package com.selnenia.kace.k1mobile.ui;

import android.widget.DatePicker;
import android.widget.TimePicker;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

// Generated code from Butter Knife. Do not modify!
public class TimestampEditDialogFragment_ViewBinding<T extends TimestampEditDialogFragment> implements Unbinder {
  protected T target;

  public TimestampEditDialogFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Required lookups: a missing view, or one of another type, makes binding fail rather than
    // leave the field null.
    target.timePicker = finder.findRequiredViewAsType(source, R.id.timePicker, "field 'timePicker'", TimePicker.class);
    target.datePicker = finder.findRequiredViewAsType(source, R.id.datePicker, "field 'datePicker'", DatePicker.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbind works only once: target is cleared at the end, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.timePicker = null;
    target.datePicker = null;

    this.target = null;
  }
}
