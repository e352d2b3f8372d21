/*
 * Fills one row with a booked ScheduleItem: its time, event name, instructor, and a large image
 * loaded from a URL. The unregister button hands that same item back to the owner's callback. Both
 * diff checks always return false, so a diff never matches this row to an old one and rebinds it
 * on every list update.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.ScheduleItem
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.loadUrl

class ActivityDisplayableItem(
    val activity: ScheduleItem,
    private val onUnregisterClick: (ScheduleItem) -> Unit
) : DiffUtilDisplayableItem {

    override val viewType: ViewType
        get() = ViewType.YOUR_ACTIVITY

    override fun bind(view: View) {
        with(view) {
            findViewById<TextView>(R.id.activityTime).text = activity.localTime
            findViewById<TextView>(R.id.activityName).text = activity.eventName
            findViewById<ImageView>(R.id.activityImage)
                .loadUrl(activity.eventImageFileLargeLive)
            findViewById<TextView>(R.id.activityTrainer).text = activity.instructorName
            // The listener is set again on each bind, so a recycled row's button reports the item
            // it now shows.
            findViewById<Button>(R.id.activityUnregister).setOnClickListener { onUnregisterClick(activity) }

        }
    }

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean {
        return false
    }

    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean {
        return false
    }
}
