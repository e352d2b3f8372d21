/*
 * Binds one radio button per club and keeps the checked state on the item rather than in the
 * recycled view. The callback fires only when the user checks this club, and unchecking it only
 * updates isItemChecked. The diff checks always return false.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.RadioButton

import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

class CheckableClubDisplayableItem(
    val organization: Organization,
    var isItemChecked: Boolean = false,
    val clubCheckedChangeListener: (Organization) -> Unit
) : DiffUtilDisplayableItem {

    override val viewType: ViewType
        get() = ViewType.CHECKABLE_CLUB

    override fun bind(view: View) {
        with(view) {
            findViewById<RadioButton>(R.id.checkableClubButton).apply {
                text = organization.organizationName
                // Removing the old listener first keeps the isChecked assignment on a recycled
                // view from running the previous item's listener.
                setOnCheckedChangeListener(null)
                isChecked = isItemChecked
                // Writing isChecked back into isItemChecked keeps the state correct when the row
                // is rebound after scrolling.
                setOnCheckedChangeListener { _, isChecked ->
                    isItemChecked = isChecked
                    if (isChecked) {
                        clubCheckedChangeListener(organization)
                    }
                }
            }

        }
    }

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean {
        return false
    }

    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean {
        return false
    }
}
