/*
 * Entry point the binding library calls for a ScriptDetailFragment; it returns a new
 * ScriptDetailFragment_ViewBinding, which performs the view lookups in its constructor.
 */
package com.selnenia.kace.k1mobile.fragments.script;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ScriptDetailFragment_ViewBinder implements ViewBinder<com.selnenia.kace.k1mobile.fragments.script.ScriptDetailFragment> {
  @Override
  public Unbinder bind(Finder finder, com.selnenia.kace.k1mobile.fragments.script.ScriptDetailFragment target, Object source) {
    return new ScriptDetailFragment_ViewBinding<>(target, finder, source);
  }
}
