/*
 * Adapts two lists of displayable items to DiffUtil by asking the old item at a position about the
 * new item at the other position. All identity, content and payload rules therefore live in the
 * items themselves; this class only maps positions to list elements.
 */
package com.selsalix.motionvibe.ui.adapter.diffUtil

import androidx.recyclerview.widget.DiffUtil

class DisplayableItemDiffCallback(
    val oldList: List<DiffUtilDisplayableItem>,
    val newList: List<DiffUtilDisplayableItem>
) : DiffUtil.Callback() {
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition].isSameItem(newList[newItemPosition])

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition].isSameContent(newList[newItemPosition])

    /**
     * A null payload, the interface default, makes DelegateAdapter do a full bind instead of
     * bindPartially.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? =
        oldList[oldItemPosition].getChangePayload(newList[newItemPosition])
}
