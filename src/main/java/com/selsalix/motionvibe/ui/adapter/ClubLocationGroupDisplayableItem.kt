/*
 * Shows a section heading whose text is looked up from a string resource id.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.TextView
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

class ClubLocationGroupDisplayableItem(val title: Int) : DiffUtilDisplayableItem {
    override val viewType: ViewType = ViewType.CLUB_LOCATIONS_GROUP

    override fun bind(view: View) {
        view.findViewById<TextView>(R.id.location_group_title).setText(title)
    }

    /**
     * Any two group headings count as the same row, so a different title is diffed as a content
     * change of that row rather than as a removal and insertion.
     */
    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean {
        return (other as? ClubLocationGroupDisplayableItem) != null
    }

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean {
        return other as? ClubLocationGroupDisplayableItem != null && other.title == title
    }
}
