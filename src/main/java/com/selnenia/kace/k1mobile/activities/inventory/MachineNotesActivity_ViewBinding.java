/*
 * Binds the machine notes EditText, which the layout must contain, to the activity's machine_notes
 * field and sets that field to null in unbind. A second unbind throws IllegalStateException.
 */
package com.selnenia.kace.k1mobile.activities.inventory;

import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

// Generated code from Butter Knife. Do not modify!
public class MachineNotesActivity_ViewBinding<T extends MachineNotesActivity> implements Unbinder {
  protected T target;

  public MachineNotesActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.machine_notes = finder.findRequiredViewAsType(source, R.id.machine_notes, "field 'machine_notes'", EditText.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.machine_notes = null;

    this.target = null;
  }
}
