/*
 * Gives ButterKnife a binder for CategoryHolder: each bind call creates a new binding object,
 * which looks up the holder's views through the given Finder and source and is returned as the
 * Unbinder.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk

import butterknife.Unbinder
import butterknife.internal.Finder
import butterknife.internal.ViewBinder

class `TicketCategoryChoiceDialogFragment$CategoryHolder_ViewBinder` : ViewBinder<TicketCategoryChoiceDialogFragment.CategoryHolder> {
    override fun bind(finder: Finder, target: TicketCategoryChoiceDialogFragment.CategoryHolder, source: Any?): Unbinder {
        return `TicketCategoryChoiceDialogFragment$CategoryHolder_ViewBinding`(target, finder, source)
    }
}
