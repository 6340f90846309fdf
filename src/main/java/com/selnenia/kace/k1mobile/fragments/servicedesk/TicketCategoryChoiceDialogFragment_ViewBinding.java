/*
 * Binds the category choice dialog's list view into its mListView field and clears that field
 * again on unbind.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.selnenia.kace.k1mobile.R;

public final class TicketCategoryChoiceDialogFragment_ViewBinding implements Unbinder {
  private TicketCategoryChoiceDialogFragment target;

  public TicketCategoryChoiceDialogFragment_ViewBinding(TicketCategoryChoiceDialogFragment target,
      Finder finder, Object source) {
    this.target = target;

    // This is an optional lookup: if the source has no fragmentListView, the field is left null
    // instead of binding failing. Code that uses mListView must therefore allow null.
    target.mListView = finder.findOptionalViewAsType(source, R.id.fragmentListView, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    TicketCategoryChoiceDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListView = null;

    this.target = null;
  }
}
