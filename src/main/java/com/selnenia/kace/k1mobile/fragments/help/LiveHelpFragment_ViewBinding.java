/*
 * Looks up the toolbar and browser container views on a LiveHelpFragment, and unbind clears them
 * again.
 */
package com.selnenia.kace.k1mobile.fragments.help;

import android.widget.FrameLayout;
import android.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

public final class LiveHelpFragment_ViewBinding implements Unbinder {
  private LiveHelpFragment target;

  public LiveHelpFragment_ViewBinding(LiveHelpFragment target, Finder finder, Object source) {
    this.target = target;

    // Optional lookups leave the field null when the layout lacks that id, instead of failing.
    target.toolbar = finder.findOptionalViewAsType(source, R.id.live_chat_toolbar, "field 'toolbar'", Toolbar.class );
    target.browserContainer = finder.findOptionalViewAsType(source, R.id.live_chat_container, "field 'browserContainer'", FrameLayout.class );
  }

  @Override
  public void unbind() {
    LiveHelpFragment target = this.target;
    // Unbinding a second time throws, because the target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar  = null;
    target.browserContainer  = null;
  }
}
