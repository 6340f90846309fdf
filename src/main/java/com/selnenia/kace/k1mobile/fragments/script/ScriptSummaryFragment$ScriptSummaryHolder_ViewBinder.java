/*
 * Entry point for binding a ScriptSummaryHolder; it returns a new binding object that fills the
 * holder's view fields from the given source.
 */
package com.selnenia.kace.k1mobile.fragments.script;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ScriptSummaryFragment$ScriptSummaryHolder_ViewBinder implements ViewBinder<ScriptSummaryFragment.ScriptSummaryHolder> {
  @Override
  public Unbinder bind(Finder finder, ScriptSummaryFragment.ScriptSummaryHolder target, Object source) {
    return new ScriptSummaryFragment$ScriptSummaryHolder_ViewBinding<>(target, finder, source);
  }
}
