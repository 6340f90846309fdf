/*
 * Shows a dialog for browsing a category tree and choosing one category. The factory packs the
 * title, root, selected ID and callback into a serializable Arguments and stores it in the
 * fragment's bundle. onCreate reads it back, and onCreateDialog builds the list view from it. The
 * list shows the path from the root down to the current level, followed by that level's children.
 * Tapping an entry rebuilds the path and selection from the tree, reports the new selection
 * through the callback and redraws the list.
 */
package com.selnenia.kace.k1mobile.fragments.servicedesk

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.app.Fragment
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.selnenia.kace.k1mobile.R
import com.selnenia.kace.k1mobile.domain.Enumerations.Category

import java.io.Serializable

import kotlin.jvm.JvmField

class TicketCategoryChoiceDialogFragment : DialogFragment() {

    @JvmField
    @BindView(R.id.fragmentListView) var mListView: ListView? = null

    private var mListAdapter: BaseAdapter? = null
    private var mArgs: Arguments? = null

    /**
     * Holds the dialog state kept in the arguments bundle; categoryPath and selectedCategory
     * change as the user navigates.
     */
    private class Arguments(title: String, root: Category, selected: Long, callback: ((Fragment, Category) -> Unit)?) : Serializable {
        var title: String = title
        var categoryRoot: Category = root
        var updateCallback: ((Fragment, Category) -> Unit)? = callback

        var selectedCategory: Category?
        var categoryPath: List<Category> // parents of the selected category, starting with the root item

        /**
         * Example: if lookup returns [root, A, B], then B is selected and the path is [root, A];
         * if it returns [root] or null, nothing is selected and the path is just [root].
         */
        init {
            val path = root.lookup(selected)
            val cPath: List<Category> = path ?: listOf(root) // only the root item when nothing is found
            selectedCategory = if (cPath.size > 1) cPath.last() else null
            categoryPath = if (cPath.size > 1) cPath.dropLast(1) else cPath
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the bundle has no matching entry, the safe cast yields null, and buildListView and
        // onCreateDialog then return null.
        mArgs = arguments.getSerializable("DialogArgs") as? Arguments
    }

    fun buildListView(): View? {
        val args = mArgs ?: return null

        val view = activity.layoutInflater?.inflate(R.layout.fragment_with_list_view, null)

        // Binding fills mListView from the inflated layout; without it, the adapter and click
        // listener below are never attached.
        view?.let { ButterKnife.bind(this, it) }

        mListAdapter = object : BaseAdapter() {
            fun generateView(parent: ViewGroup?): View {
                val v = activity.layoutInflater.inflate(R.layout.item_compatible_machines, parent, false)
                v.tag = CategoryHolder(v)
                return v
            }

            // Rows are the path entries followed by the children of the last path entry, e.g. path
            // [root, A] with A having 3 children gives 5 rows.
            override fun getCount(): Int {
                val a = args.categoryPath.size
                val b = args.categoryPath.lastOrNull()?.children
                val c = b?.size ?: 0
                return a + c
            }

            // An index below the path length selects a path entry; otherwise it is offset into the
            // last entry's children, so index 3 with a path of 2 is child 1.
            override fun getItem(i: Int): Any {
                return if (i < args.categoryPath.size) {
                    args.categoryPath[i]
                } else {
                    args.categoryPath.lastOrNull()!!.children[i - args.categoryPath.size]
                }
            }

            override fun getItemId(i: Int): Long {
                val o = getItem(i)
                val c = o as Category
                // A category with a null id reports row id 0.
                return c.id ?: 0L
            }

            // Reuses the recycled view when one is given; fill colours path rows differently from
            // child rows, and the control icon is visible only on the row equal to
            // selectedCategory. Items that are not categories get the recycled view back
            // unchanged.
            override fun getView(i: Int, pView: View?, parent: ViewGroup?): View? {
                val o = getItem(i)
                val cc = o as? Category
                cc?.let {
                    val v = pView ?: generateView(parent)

                    val tag = v.tag
                    val holder = tag as? CategoryHolder
                    holder?.fill(it, i < args.categoryPath.size, activity)
                    val ci = holder?.controlIcon
                    ci?.let { controlIcon ->
                        controlIcon.visibility = if (o != args.selectedCategory) View.INVISIBLE else View.VISIBLE
                    }
                    return v
                }
                return pView
            }
        }

        // attach adapter and listen for click events on the selection
        val lv = mListView
        lv?.let {
            it.adapter = mListAdapter
        }
        lv?.let {
            it.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
                    val o = mListAdapter?.getItem(i)
                    val sel = o as? Category
                    sel?.let {
                        // The tapped category is looked up again by its qualified name to get its
                        // full path from the root.
                        val pathStr = it.qualifiedName
                        pathStr?.let {
                            val path: List<Category>? = args.categoryRoot.lookup(it)
                            path?.let { fullPath ->
                                args.categoryPath = if (sel.id != null) fullPath.dropLast(1) else fullPath
                                // When firstSelectable yields null, no callback fires, but the
                                // list still refreshes.
                                val c = fullPath.lastOrNull()?.firstSelectable()
                                args.selectedCategory = c
                                if (args.selectedCategory != null) {
                                    // The callback receives this dialog's target fragment and the
                                    // new selection.
                                    args.updateCallback?.invoke(targetFragment, args.selectedCategory!!)
                                }
                                mListAdapter?.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog? {
        mArgs?.let {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(it.title)
            builder.setView(buildListView())
            val dlg = builder.create()
            // No buttons are added, so cancelling, including a touch outside, is how the dialog
            // closes.
            dlg.setCanceledOnTouchOutside(true)
            return dlg
        }
        return null
    }

    class CategoryHolder(view: View) {
        @JvmField @BindView(R.id.machinename) var machineName: TextView? = null
        @JvmField @BindView(R.id.controlIcon) var controlIcon: ImageView? = null
        @JvmField var rootView: View? = null

        /**
         * An empty name is shown as the top-level label string. Path rows get the top-level
         * background with white text, and child rows get the child background with black text; the
         * entity is stored in the control icon's tag.
         */
        fun fill(entity: Category, isPath: Boolean, activity: Activity) {
            machineName?.text = when (entity.name) {
                "" -> activity.getString(R.string.ticket_category_top)
                else -> entity.name
            }
            controlIcon?.tag = entity

            val bgColor = if (isPath) R.color.hier_toplevel_item_background else R.color.hier_child_item_background
            val textColor = if (isPath) R.color.white_text else R.color.black_text
            rootView?.background = activity.getDrawable(bgColor)
            machineName?.setTextColor(activity.resources.getColor(textColor))
        }

        /**
         * Binds the name and icon views from the row layout and keeps the row itself so fill can
         * change its background.
         */
        init {
            ButterKnife.bind(this, view)
            rootView = view
        }
    }

    companion object Factory {
        /**
         * If lookup cannot find selectedCategoryID, Arguments starts with only the root in the
         * path and nothing selected.
         */
        fun newInstance(title: String, categoryRoot: Category, selectedCategoryID: Long, callback: (Fragment, Category) -> Unit): TicketCategoryChoiceDialogFragment {
            val frag = TicketCategoryChoiceDialogFragment()
            val data = Arguments(title = title, root = categoryRoot, selected = selectedCategoryID, callback = callback)
            val args = Bundle()
            args.putSerializable("DialogArgs", data)
            frag.arguments = args
            return frag
        }
    }
}
