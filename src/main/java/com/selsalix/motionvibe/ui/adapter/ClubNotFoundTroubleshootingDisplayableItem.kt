/*
 * A troubleshooting row with a fixed layout, so bind sets nothing. Because both diff checks return
 * false, each list update removes and reinserts it rather than matching it.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

class ClubNotFoundTroubleshootingDisplayableItem : DiffUtilDisplayableItem {
    override val viewType: ViewType = ViewType.CLUB_NOT_FOUND_TROUBLESHOOTING

    override fun bind(view: View) {
    }

    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean = false

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean = false
}
