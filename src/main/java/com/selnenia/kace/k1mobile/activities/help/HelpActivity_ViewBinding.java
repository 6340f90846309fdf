package com.selnenia.kace.k1mobile.activities.help;

import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

/**
 * Binds the help list and the live chat web view to a HelpActivity (its @JvmField properties are
 * plain public fields here) and routes list item clicks to onHelpListItemClick.
 */
public final class HelpActivity_ViewBinding implements Unbinder {
  private HelpActivity target;

  /**
   * Kept so that unbind can remove the click listener after the target's field has been nulled.
   */
  private View helplistviewView;

  public HelpActivity_ViewBinding(final HelpActivity target, Finder finder, Object source) {
    this.target = target;

    View view;
    // A required view: a layout without the list throws here, with the description naming the
    // field and the method.
    view = finder.findRequiredView(source, R.id.helplistview, "field 'helplistview' and method 'onHelpListItemClick'");
    target.helplistview = finder.castView(view, R.id.helplistview, "field 'helplistview'", ListView.class);
    helplistviewView = view;
    // Only the position is passed on; the handler looks the entry up in its own list.
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onHelpListItemClick(p2);
      }
    });
    target.liveChatBrowser = finder.findRequiredViewAsType(source, R.id.helpLiveChatBrowser, "field 'liveChatBrowser'", WebView.class);
  }

  @Override
  public void unbind() {
    HelpActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.helplistview = null;
    target.liveChatBrowser = null;

    ((AdapterView<?>) helplistviewView).setOnItemClickListener(null);
    helplistviewView = null;

    this.target = null;
  }
}
