/*
 * Builds the ticket detail view on top of TicketDetailFragment. It inflates and binds the layout,
 * restores the selected tab, and hides the created and modified rows for a new ticket. It also
 * wires each item's image tap to an action, most of which run only while an event listener is
 * attached. A tap on the category row opens a choice dialog, and the chosen category comes back
 * through a callback that is handed a fragment. The change is then applied through that fragment's
 * own listener, not through state captured when the dialog opened.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import butterknife.ButterKnife
import butterknife.OnClick
import com.selnenia.kace.k1mobile.R
import com.selnenia.kace.k1mobile.domain.Enumerations
import com.selnenia.kace.k1mobile.domain.Ticket

class TicketDetailFragmentK : TicketDetailFragment() {

	private val DIALOG_CHOICE = "ChoiceDialog"

	override fun onCreateDetailView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
		val rootLayout = inflater.inflate(R.layout.fragment_ticket, container!!, false)

		// View binding
		ButterKnife.bind(this, rootLayout!!)

		// Initialize loading view
		this.setLoadingView(R.layout.view_loading)

		mScroll = rootLayout!!.findViewById<ScrollView>(R.id.scroll)
		if (savedInstanceState != null) {
			scrollToTop()
		}

		mSummaryItem.setValue("")

		mPagerAdapter = ViewCollectionPagerAdapter(fragmentManager)
		mViewPager.adapter = mPagerAdapter
		// Integer.MAX_VALUE serves as the marker for no saved tab, so the pager then falls back to
		// the first page.
		if (mCurrentTabSelection != Integer.MAX_VALUE) {
			mViewPager.currentItem = mCurrentTabSelection
		} else {
			mViewPager.currentItem = 0
		}

		if (mNewTicket) {
			mCreatedItem.visibility = View.GONE
			mModifiedItem.visibility = View.GONE
		}

		// End users cannot open the asset
		if (isEndUser) {
			mAssetItem.isActionable = false
		}
		// Set item click listeners:
		mOwnerItem.setImageOnClickListener { v ->
			v.requestFocus()
			if (eventListener != null) {
				showOwnerInfo()
			}
		}
		mSubmitterItem.setImageOnClickListener { v ->
			v.requestFocus()
			if (eventListener != null) {
				showSubmitterInfo()
			}
		}
		mMachineItem.setImageOnClickListener { v ->
			v.requestFocus()
			if (eventListener != null) {
				visitMachine(mMachine, mMachineItem.value)
			}
		}
		mAssetItem.setImageOnClickListener { v ->
			v.requestFocus()
			if (eventListener != null) {
				visitAsset()
			}
		}
		mResolutionItem.setImageOnClickListener { v ->
			v.requestFocus()
			if (eventListener != null) {
				editResolution()
			}
		}
		// Unlike the other image taps, this one does not check for an event listener before
		// acting.
		mCCListItem.setImageOnClickListener { v ->
			v.requestFocus()
			sendEmailToCCList()
		}

		// Servers reporting a REST API version below 2 (for example 1) get a CC list row that is
		// neither actionable nor clickable.
		if (restApiVersion < 2) {
			mCCListItem.isActionable = false
			mCCListItem.isClickable = false
		}

		return rootLayout
	}

	@OnClick(R.id.ticketCategory)
	fun onClickTicketCategory(v: View) {
		v.requestFocus()
		pickCategory()
	}

	protected fun pickCategory() {
		if (eventListener == null || mEnumerations == null) {
			return
		}

		val ticketDetail = eventListener!!.currentTicket
		val factory = TicketCategoryChoiceDialogFragment.Factory
		// The dialog preselects the current ticket's category id, or 0 when there is no ticket or
		// it has no category. The lambda forwards the user's pick to categoryChoiceSelected.
		val categoryChoice = factory.newInstance(getString(R.string.ticket_choose_category), mEnumerations!!.category!!,
				ticketDetail?.category?.id ?: 0L,
				{ fragment, category -> categoryChoiceSelected(fragment, category) })
		categoryChoice.setTargetFragment(this, 23)
		categoryChoice.show(activity.fragmentManager, DIALOG_CHOICE)
	}

	/**
	 * If the fragment passed back is not a TicketDetailFragmentK, the safe cast yields null and
	 * the pick is ignored. Picking a category equal to the current one also changes nothing.
	 * Otherwise the edit goes to a clone, not the current ticket object. doChange receives that
	 * modified copy, and the visible category row is then updated to the new id and name.
	 */
	private fun categoryChoiceSelected(fragment: Fragment?, category: Enumerations.Category) {
		val ticketFragment = fragment as? TicketDetailFragmentK
		if (ticketFragment != null) {
			val ticketDetail = ticketFragment.eventListener!!.currentTicket
			if (ticketDetail.category != category) {
				val clone = ticketDetail.clone() as Ticket
				clone.category = category
				ticketFragment.eventListener!!.doChange(clone)
				ticketFragment.setCategory(category.id, category.name)
			}
		}
	}
}
