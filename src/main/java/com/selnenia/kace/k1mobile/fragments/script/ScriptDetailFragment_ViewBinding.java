/*
 * Looks up the six views of the script detail layout by id when constructed and stores them in the
 * fragment's fields, then clears those fields in unbind. No listeners are attached here, because
 * the fragment sets its own click handlers after binding. Unbind clears target at its end, so only
 * its first call succeeds.
 */
package com.selnenia.kace.k1mobile.fragments.script;

import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.ui.item.CountValueItemView;
import com.selnenia.kace.k1mobile.ui.item.ValueItemView;

public class ScriptDetailFragment_ViewBinding<T extends ScriptDetailFragment> implements Unbinder {
  protected T target;

  public ScriptDetailFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup must find a view of the given class under that id, or binding fails with the
    // quoted field name.
    target.script_select_devices = finder.findRequiredViewAsType(source, R.id.script_select_devices, "field 'script_select_devices'", CountValueItemView.class);
    target.script_device_details = finder.findRequiredViewAsType(source, R.id.script_device_details, "field 'script_device_details'", ValueItemView.class);
    target.script_status = finder.findRequiredViewAsType(source, R.id.script_status, "field 'script_status'", TextView.class);
    target.script_description = finder.findRequiredViewAsType(source, R.id.script_description, "field 'script_description'", TextView.class);
    target.script_notes = finder.findRequiredViewAsType(source, R.id.script_notes, "field 'script_notes'", TextView.class);
    target.script_run_now = finder.findRequiredViewAsType(source, R.id.script_run_now, "field 'script_run_now'", Button.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.script_select_devices = null;
    target.script_device_details = null;
    target.script_status = null;
    target.script_description = null;
    target.script_notes = null;
    target.script_run_now = null;

    this.target = null;
  }
}
