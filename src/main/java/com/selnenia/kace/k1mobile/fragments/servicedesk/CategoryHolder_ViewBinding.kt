/*
 * Sets a CategoryHolder's name text and control icon from the source's views when constructed, and
 * clears them on unbind; the binding keeps a reference to the holder until then.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk

import android.widget.ImageView
import android.widget.TextView

import butterknife.Unbinder
import butterknife.internal.Finder

import com.selnenia.kace.k1mobile.R

class `TicketCategoryChoiceDialogFragment$CategoryHolder_ViewBinding`(target: TicketCategoryChoiceDialogFragment.CategoryHolder, finder: Finder, source: Any?) : Unbinder {
    private var target: TicketCategoryChoiceDialogFragment.CategoryHolder? = target

    init {
        target.apply {
            // Optional lookups leave a field null when the layout has no view with that id.
            machineName = finder.findOptionalViewAsType(source, R.id.machinename, "field 'machineName'", TextView::class.java)
            controlIcon = finder.findOptionalViewAsType(source, R.id.controlIcon, "field 'controlIcon'", ImageView::class.java)
        }
    }

    override fun unbind() {
        // A second unbind finds target already null and throws, so each binding can be unbound
        // only once.
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
        target.machineName = null
        target.controlIcon = null
        this.target = null
    }
}
