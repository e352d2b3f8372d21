/*
 * Binds one optional organization into a LOCATION row. With no organization, the row collapses to
 * zero height. Otherwise it wraps its content and shows the name, a two-line address, the phone
 * number and today's hours. Because homeClub is a var, a caller can set it after construction and
 * bind again. Tapping the phone text passes the club's phone string to onClickPhone.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView

import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

open class HomeClubDisplayableItem(
    var homeClub: Organization? = null,
    val onClickPhone: ((String) -> Unit)
) : DiffUtilDisplayableItem {
    override val viewType: ViewType
        get() = ViewType.LOCATION

    override fun bind(view: View) {
        // The height is set on every bind because the layout params stay on the view, so a zero
        // height from an earlier empty bind would otherwise remain.
        if (homeClub == null) {
            view.layoutParams.height = 0
        } else {
            view.layoutParams.height = WRAP_CONTENT
        }

        // The value is copied to a local so that Kotlin can smart cast it to non-null; a var
        // property can't be smart cast.
        val club = homeClub
        if (club != null) {
            view.findViewById<TextView>(R.id.homeClubName).text = club.organizationName
            val address2 = club.address2 ?: ""
            // Example: address1 "12 Main St," with no address2 gives "12 Main St, ". Trimming
            // makes that "12 Main St,", and the trailing comma is then dropped.
            view.findViewById<TextView>(R.id.homeClubAddress).text =
                    "${club.address1} $address2".trim().removeSuffix(",")
            // Example: city "Springfield" with an empty state and zipcode gives "Springfield,  ".
            // That trims to "Springfield," and ends as "Springfield".
            view.findViewById<TextView>(R.id.homeClubAddressSecondPart).text =
                    "${club.city}, ${club.state} ${club.zipcode}".trim().removeSuffix(",")
            view.findViewById<TextView>(R.id.homeClubPhone).text =
                    club.phone
            view.findViewById<TextView>(R.id.homeClubHoursLabel).text =
                    club.getHoursName(view.context)
            view.findViewById<TextView>(R.id.homeClubTodayHours).text =
                    club.getTodayHours(view.context)
            // A club without second hours clears the text left from an earlier bind.
            view.findViewById<TextView>(R.id.homeClubTodayHoursSecond).text =
                    club.getTodaySecondHours()

            view.findViewById<TextView>(R.id.homeClubPhone).setOnClickListener {
                onClickPhone(club.phone)
            }
        }
    }

    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean {
        return false
    }

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean {
        return false
    }
}
