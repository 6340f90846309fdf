/*
 * Creates the binding for the ticket category choice dialog, which looks up the dialog's optional
 * list view in the source.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TicketCategoryChoiceDialogFragment_ViewBinder implements ViewBinder<TicketCategoryChoiceDialogFragment> {
  @Override
  public Unbinder bind(Finder finder, TicketCategoryChoiceDialogFragment target, Object source) {
    return new TicketCategoryChoiceDialogFragment_ViewBinding(target, finder, source);
  }
}
