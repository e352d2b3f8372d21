/*
 * A title row whose layout needs no data, so bind sets nothing. Both diff checks return false, so
 * every list update treats it as a new row.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

class ClubNotFoundTitleDisplayableItem : DiffUtilDisplayableItem {
    override val viewType: ViewType = ViewType.CLUB_NOT_FOUND_TITLE

    override fun bind(view: View) {
    }

    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean = false

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean = false
}
