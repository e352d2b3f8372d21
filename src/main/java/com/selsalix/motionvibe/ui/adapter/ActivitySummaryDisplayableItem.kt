/*
 * Binds a summary row that shows how many activities are pending and the user's circular profile
 * picture.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.ScheduleItem
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.loadCircularDrawable

class ActivitySummaryDisplayableItem(
    private val activities: List<ScheduleItem>,
    private val user: User
) : DiffUtilDisplayableItem {

    override val viewType: ViewType
        get() = ViewType.YOUR_ACTIVITY_SUMMARY

    override fun bind(view: View) {
        with(view) {
            // This is true only when there is exactly one activity. One activity gets the singular
            // string, while zero or several, say 0 or 3, get the plural one; the count is passed
            // as text.
            if (activities.size <= 1 && activities.isNotEmpty()) {
                findViewById<TextView>(R.id.clubActivitySummaryPending).text =
                    context.getString(R.string.club_activitySummary_pending, activities.size.toString())
            } else {
                findViewById<TextView>(R.id.clubActivitySummaryPending).text =
                    context.getString(R.string.club_activitySummary_pendings, activities.size.toString())
            }
            // In the wac flavor the picture view is hidden, but the image load below still runs
            // into the hidden view.
            if (Flavor.flavor == Flavor.wac) {
                findViewById<ImageView>(R.id.clubActivitySummaryPicture).visibility = View.GONE
            }
            findViewById<ImageView>(R.id.clubActivitySummaryPicture)
                .loadCircularDrawable(user.profileFileName ?: "")
        }
    }

    /**
     * Always false, so the summary is never treated as unchanged and is rebound on each update.
     */
    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean {
        return false
    }

    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean {
        return false
    }
}
