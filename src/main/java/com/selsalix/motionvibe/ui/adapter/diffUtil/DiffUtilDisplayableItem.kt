/*
 * This is the contract every list row implements: a view type that picks the layout, identity and
 * content checks for diffing, an optional change payload, and full or partial binding onto the
 * inflated view.
 */
package com.selsalix.motionvibe.ui.adapter.diffUtil

import android.view.View
import com.selsalix.motionvibe.ui.adapter.ViewType

interface DiffUtilDisplayableItem {
    val viewType: ViewType

    fun isSameItem(other: DiffUtilDisplayableItem): Boolean

    fun isSameContent(other: DiffUtilDisplayableItem): Boolean

    fun getChangePayload(newItem: DiffUtilDisplayableItem): Any? = null

    fun bind(view: View)

    fun bindPartially(view: View, payload: List<Any>) = Unit
}
