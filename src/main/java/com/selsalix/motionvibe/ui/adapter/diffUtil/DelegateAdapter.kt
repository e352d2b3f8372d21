/*
 * A RecyclerView adapter that is also a read-only list of displayable items, with every List call
 * delegated to the current items. Each item supplies its own layout through viewType and binds
 * itself onto the holder's view. updateItems diffs the old list against the new one with
 * DisplayableItemDiffCallback, swaps in the new list and then dispatches the changes. show and
 * hide add or remove a progress row through the same path, and binding happens only in the payload
 * overload of onBindViewHolder.
 */
package com.selsalix.motionvibe.ui.adapter.diffUtil

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.ui.adapter.ProgressDisplayableItem
import com.selsalix.motionvibe.ui.adapter.ViewType
import kotlin.collections.emptyList

/**
 * The color is only handed to the progress row that show appends; it defaults to colorPrimary.
 */
class DelegateAdapter(@ColorRes progressColor: Int? = R.color.colorPrimary) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), ProgressInterface,
    List<DiffUtilDisplayableItem> {

    /**
     * Only updateItems assigns this list. The list is replaced as a whole, never changed in place.
     */
    private var items: List<DiffUtilDisplayableItem> = emptyList()

    private val progressItem = ProgressDisplayableItem(progressColor)

    override val size: Int
        get() = items.size

    override fun contains(element: DiffUtilDisplayableItem): Boolean = items.contains(element)

    override fun containsAll(elements: Collection<DiffUtilDisplayableItem>): Boolean =
        items.containsAll(elements)

    override fun get(index: Int): DiffUtilDisplayableItem = items[index]

    override fun indexOf(element: DiffUtilDisplayableItem): Int = items.indexOf(element)

    override fun isEmpty(): Boolean = items.isEmpty()

    override fun iterator(): Iterator<DiffUtilDisplayableItem> = items.iterator()

    override fun lastIndexOf(element: DiffUtilDisplayableItem): Int = items.lastIndexOf(element)

    override fun listIterator(): ListIterator<DiffUtilDisplayableItem> = items.listIterator()

    override fun listIterator(index: Int): ListIterator<DiffUtilDisplayableItem> =
        items.listIterator(index)

    override fun subList(fromIndex: Int, toIndex: Int): List<DiffUtilDisplayableItem> =
        items.subList(fromIndex, toIndex)

    override fun getItemViewType(position: Int): Int {
        // onCreateViewHolder turns this ordinal back into the ViewType whose layout it inflates.
        return get(position).viewType.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BasicViewHolder(
            LayoutInflater.from(parent.context).inflate(
                ViewType.values()[viewType].layoutId, parent, false
            )
        )
    }

    fun updateItems(newItems: List<DiffUtilDisplayableItem>) {
        // The diff is computed before items is reassigned, so the callback still reads the old
        // list. items must hold the new list before dispatch, because the notifications it sends
        // can make RecyclerView query size and get.
        DiffUtil.calculateDiff(DisplayableItemDiffCallback(items, newItems)).apply {
            items = newItems
            dispatchUpdatesTo(this@DelegateAdapter)
        }
    }

    override fun getItemCount(): Int {
        // count() is the Kotlin collection extension on this list, so it equals size.
        return count()
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // The base implementation only forwards to the two-argument overload below, which does
        // nothing.
        super.onBindViewHolder(holder, position, payloads)
        get(position).apply {
            // Payloads are non-empty only when an item's getChangePayload returned non-null for a
            // matched pair, and then only bindPartially runs.
            if (payloads.isNotEmpty()) {
                bindPartially(holder.itemView, payloads)
            } else {
                bind(holder.itemView)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding is done in the overload that receives payloads
    }

    override fun show() {
        // The progress row is appended at the end of a new list. For example, 3 items become 4,
        // with the progress row last.
        updateItems(this + progressItem)
    }

    override fun hide() {
        // Every ProgressDisplayableItem is removed, wherever it sits in the list.
        updateItems(this.filter { item -> item !is ProgressDisplayableItem })
    }

}
