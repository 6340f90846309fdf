/*
 * Fills the five view fields of a script list row holder, including the swipe container and its
 * run button, by id lookups in the given source when constructed. unbind sets those fields back to
 * null. target is cleared at the end of unbind, so a repeated call throws instead of clearing
 * again.
 */
package com.selnenia.kace.k1mobile.fragments.script;

import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.daimajia.swipe.SwipeLayout;
import com.selnenia.kace.k1mobile.R;

public class ScriptSummaryFragment$ScriptSummaryHolder_ViewBinding<T extends ScriptSummaryFragment.ScriptSummaryHolder> implements Unbinder {
  protected T target;

  public ScriptSummaryFragment$ScriptSummaryHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // A missing view or one of the wrong class fails here, and the quoted text names the affected
    // field.
    target.script_name = finder.findRequiredViewAsType(source, R.id.script_name, "field 'script_name'", TextView.class);
    target.script_status = finder.findRequiredViewAsType(source, R.id.script_status, "field 'script_status'", TextView.class);
    target.script_description = finder.findRequiredViewAsType(source, R.id.script_description, "field 'script_description'", TextView.class);
    target.swipe_layout = finder.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipe_layout'", SwipeLayout.class);
    target.script_run_now = finder.findRequiredViewAsType(source, R.id.script_run_now, "field 'script_run_now'", Button.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.script_name = null;
    target.script_status = null;
    target.script_description = null;
    target.swipe_layout = null;
    target.script_run_now = null;

    this.target = null;
  }
}
