/*
 * Shows a list of ticket summaries through the base list fragment's holder mechanism.
 * HolderFactory inflates each row, and TicketSummaryHolder binds four text views and fills them
 * from a TicketSummary. Which fields appear depends on a per-queue Enumerations map supplied
 * through setEnumerationsMap. That map starts empty, so until it is set, fill leaves every row's
 * views untouched. The age text is computed in one of two ways, chosen by the REST API version in
 * the current session info.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.selnenia.kace.common.ui.AbstractEntityListFragment
import com.selnenia.kace.common.ui.ListAdapterHolderFactory
import com.selnenia.kace.common.ui.ListAdapterHolderFactory.Holder
import com.selnenia.kace.common.ui.VersionDependent
import com.selnenia.kace.common.utilities.DateUtilities
import com.selnenia.kace.k1mobile.R
import com.selnenia.kace.k1mobile.domain.Enumerations
import com.selnenia.kace.k1mobile.domain.TicketSummary
import com.selnenia.kace.k1mobile.network.k1000.K1000
import java.util.Date
import kotlin.jvm.JvmField

/**
 * This displays a list of tickets
 */
class TicketListFragment : AbstractEntityListFragment<TicketSummary>() {

    /**
     * Keyed by queue id and looked up with TicketSummary.queueId. setEnumerationsMap replaces the
     * whole map rather than merging into it.
     */
    private var mEnumerations: Map<Long, Enumerations> = HashMap()

    fun setEnumerationsMap(enums: Map<Long, Enumerations>) {
        this.mEnumerations = enums
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, parent, savedInstanceState)

        VersionDependent.setViewBackground(view, activity, R.color.light_background)
        return view
    }

    override fun onCreateListItemFactory(): ListAdapterHolderFactory<TicketSummary> = HolderFactory()

    /**
     * Supplies the base list with row views inflated from item_tickets, without attaching them to
     * the parent. It also supplies a holder bound to each row view.
     */
    private inner class HolderFactory : ListAdapterHolderFactory<TicketSummary> {
        override fun getNewItemView(parent: ViewGroup): View {
            val inflater = activity.layoutInflater
            return inflater.inflate(R.layout.item_tickets, parent, false)
        }

        override fun getNewHolder(itemView: View): Holder<TicketSummary> = TicketSummaryHolder(itemView)

    }

    inner class TicketSummaryHolder(view: View) : Holder<TicketSummary> {
        @BindView(R.id.tickettitle)
        @JvmField
        var titleView: TextView? = null
        @BindView(R.id.ticketdetails)
        @JvmField
        var detailsView: TextView? = null
        @BindView(R.id.ticketstatus)
        @JvmField
        var infoView: TextView? = null
        @BindView(R.id.ticketage)
        @JvmField
        var ageView: TextView? = null


        init {
            ButterKnife.bind(this, view)
        }

        /**
         * Blanks the row and shows the in-progress text in the status view. ageView is
         * dereferenced directly here, so it must have been bound, while the other views are
         * skipped when null.
         */
        override fun setLoading() {
            detailsView?.text = ""
            titleView?.text = ""
            infoView?.setText(R.string.item_in_progress)
            ageView!!.text = ""
        }

        @SuppressLint("DefaultLocale")
        override fun fill(entity: TicketSummary) {
            // When the ticket's queue has no Enumerations entry, nothing below runs and none of
            // the views is changed.
            val enumerations = mEnumerations[entity.queueId]
            if (enumerations != null) {
                // Any of these four fields that is missing from fieldsMap, or whose visible value
                // is null, counts as HIDDEN. Every other visibility state counts as shown.
                val statusField: Enumerations.Field? = enumerations.fieldsMap["status"]
                val statusFieldVisibility = statusField?.visible ?: Enumerations.FieldVisibilityStateType.HIDDEN
                val statusIsVisible = statusFieldVisibility != Enumerations.FieldVisibilityStateType.HIDDEN

                val ownerField: Enumerations.Field? = enumerations.fieldsMap["owner"]
                val ownerFieldVisibility = ownerField?.visible ?: Enumerations.FieldVisibilityStateType.HIDDEN
                val ownerIsVisible = ownerFieldVisibility != Enumerations.FieldVisibilityStateType.HIDDEN

                val submitterField: Enumerations.Field? = enumerations.fieldsMap["submitter"]
                val submitterFieldVisibility = submitterField?.visible ?: Enumerations.FieldVisibilityStateType.HIDDEN
                val submitterIsVisible = submitterFieldVisibility != Enumerations.FieldVisibilityStateType.HIDDEN

                val dueDateField: Enumerations.Field? = enumerations.fieldsMap["due_date"]
                val dueDateFieldVisibility = dueDateField?.visible ?: Enumerations.FieldVisibilityStateType.HIDDEN
                val dueDateIsVisible = dueDateFieldVisibility != Enumerations.FieldVisibilityStateType.HIDDEN

                val owner = entity.owner
                // A ticket without an owner shows the unassigned string in place of a name.
                val ownerName = owner?.fullName
                        ?: this@TicketListFragment.getString(R.string.unassigned)

                val submitter = entity.submitter
                val submitterName = submitter?.fullName

                val dueDate = entity.dueDate

                // Up to four parts are collected, null parts are dropped, and the rest are joined
                // with " | ". For example, a ticket with id 42, a visible owner named Owner Name,
                // the submitter hidden and an empty due date gives "42 | Owner Name". An id of
                // null is simply left out.
                detailsView?.let {
                    val detailsText = arrayOf(
                            entity.id?.toString(),
                            if (ownerIsVisible) ownerName else null,
                            if (submitterIsVisible) "Submitter: $submitterName" else null,
                            if (dueDate != null && !dueDate.isEmpty() && dueDateIsVisible) dueDate else null
                    )
                            .filter {it != null}
                            .joinToString (separator = " | ")
                    detailsView!!.text = detailsText
                }

                val info = K1000.getSessionInfo()
                val time: String
                // A version below 8, or missing session info (treated as 0), formats entity.age
                // relative to now. Version 8 and above parses timeModified in the server time zone
                // and formats the gap from that moment to the current time.
                time = if ((info?.restApiVersion ?: 0) < 8) {
                    DateUtilities.formatDeltaTimeSinceNow(this@TicketListFragment.activity, entity.age)
                } else {
                    val date = DateUtilities.parseDateTimeStringInServerTimeZone(entity.timeModified)
                    DateUtilities.formatDeltaTime(this@TicketListFragment.activity, date.time, Date().time)
                }

                ageView?.text = time

                titleView?.text = entity.name

                // The status text is empty when the field is hidden or the ticket has no status.
                val status = if (statusIsVisible) entity.status?.name ?: "" else ""
                infoView?.text = status
                // The priority's colour string, or an empty string when there is no priority, is
                // passed to ticketUIColor. Its result becomes the title's text colour.
                val statusColor = entity.priority?.color ?: ""
                titleView?.setTextColor(entity.ticketUIColor(statusColor))
            }

        }
    }
}
