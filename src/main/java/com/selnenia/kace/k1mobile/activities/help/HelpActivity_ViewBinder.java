/*
 * Entry point Butter Knife uses for HelpActivity: bind creates the HelpActivity_ViewBinding that
 * sets its views and the list's click handler.
 */
package com.selnenia.kace.k1mobile.activities.help;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class HelpActivity_ViewBinder implements ViewBinder<HelpActivity> {
  @Override
  public Unbinder bind(Finder finder, HelpActivity target, Object source) {
    return new HelpActivity_ViewBinding(target, finder, source);
  }
}
