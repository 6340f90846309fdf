/*
 * Binds a LiveHelpFragment's views by creating a LiveHelpFragment_ViewBinding that looks them up
 * in the given source.
 */
package com.selnenia.kace.k1mobile.fragments.help;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LiveHelpFragment_ViewBinder implements ViewBinder<LiveHelpFragment> {
  @Override public Unbinder bind(Finder finder, LiveHelpFragment target, Object source) {
    return new LiveHelpFragment_ViewBinding(target, finder, source);
  }
}
