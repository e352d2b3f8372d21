/*
 * A FOOTER row that carries no data. bind leaves the inflated view untouched, and both comparison
 * methods return false whatever the other item is.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View

import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

class FooterDisplayableItem : DiffUtilDisplayableItem {
    override val viewType: ViewType
        get() = ViewType.FOOTER

    override fun bind(view: View) = Unit

    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean {
        return false
    }

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean {
        return false
    }
}
