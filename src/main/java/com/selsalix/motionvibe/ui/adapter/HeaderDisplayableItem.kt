/*
 * A HEADER row that writes its fixed title into the headerTitle text view on each bind. It holds
 * no other state, and both comparison methods return false for any other item.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.TextView

import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

class HeaderDisplayableItem(private val title: String) : DiffUtilDisplayableItem {
    override val viewType: ViewType
        get() = ViewType.HEADER

    override fun bind(view: View) {
        view.findViewById<TextView>(R.id.headerTitle).text = title
    }

    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean {
        return false
    }

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean {
        return false
    }
}
