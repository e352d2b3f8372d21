/*
 * Reuses the home club row binding for a club found by location under the LOCATION view type, then
 * puts in a welcome title and recolors the texts.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.Organization

class ClosestClubDisplayableItem(
    closestClub: Organization,
    onPhoneClick: (String) -> Unit
) : HomeClubDisplayableItem(closestClub, onPhoneClick) {

    override val viewType: ViewType
        get() = ViewType.LOCATION

    override fun bind(view: View) {
        // The parent binds first, so the title and colors set below override what it wrote.
        super.bind(view)
        with(view) {
            findViewById<TextView>(R.id.homeClubTitle).setText(R.string.club_found_welcome)
            // The color is resolved once against the view's context and applied to the title,
            // name, address, phone and both hours fields.
            val textColor = ContextCompat.getColor(this.context, R.color.textPrimary)
            findViewById<TextView>(R.id.homeClubTitle).setTextColor(textColor)
            findViewById<TextView>(R.id.homeClubName).setTextColor(textColor)
            findViewById<TextView>(R.id.homeClubAddress).setTextColor(textColor)
            findViewById<TextView>(R.id.homeClubPhone).setTextColor(textColor)
            findViewById<TextView>(R.id.homeClubHoursLabel).setTextColor(textColor)
            findViewById<TextView>(R.id.homeClubTodayHours).setTextColor(textColor)
        }
    }
}
