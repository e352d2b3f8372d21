/*
 * Shows one department tile in a sub-navigation list, with a title and an image, and makes the row
 * clickable when a link can be built. The link is chosen by the build's NETWORK_ID and by
 * whichever of the department, schedule or category ids are set. The click hands the name, the
 * link and the department id to onLinkClicked. When expandItem is set, the row is widened to the
 * window width less 2.px. The item never counts as equal to another item, so each list update
 * replaces it.
 */
package com.selsalix.motionvibe.ui.adapter

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.BuildConfig
import com.selsalix.motionvibe.Links
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.DepartmentImage
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.px
import com.selsalix.motionvibe.utils.loadUrl

class SubNavItemDisplayableItem(
    private val departmentImage: DepartmentImage,
    private val favoriteOrganizationID: Int,
    private val index: Int,
    private val expandItem: Boolean,
    private val appUserId: Int,
    private val onLinkClicked: (String, String, Int?) -> Unit
) : DiffUtilDisplayableItem {

    override val viewType: ViewType
        get() = ViewType.SUB_NAV_ITEM

    /**
     * Returning false makes DiffUtil treat every instance as a different item, so
     * DelegateAdapter.updateItems removes and reinserts this row instead of updating it in place.
     */
    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean {
        return false
    }

    /**
     * DiffUtil only asks this when isSameItem returned true, which never happens for this class.
     */
    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean {
        return false
    }

    override fun bind(view: View) {
        if (expandItem) {
            // The cast needs the view's context to be an Activity; any other context throws
            // ClassCastException here.
            val metrics = DisplayMetrics()
            (view.context as Activity).windowManager.defaultDisplay.getMetrics(metrics)
            val windowWidth = metrics.widthPixels
            (view.layoutParams as RecyclerView.LayoutParams).width =
                windowWidth - 2.px.toInt()
            // Without a new layout pass, the changed width would not take effect.
            view.requestLayout()
        }

        view.findViewById<TextView>(R.id.subNavItemTitle).text = departmentImage.departmentName
        view.findViewById<ImageView>(R.id.subNavItemImage).loadUrl(departmentImage.imageURL)

        // The link target depends on the network the app is built for
        val link: String?
        if (BuildConfig.NETWORK_ID == 89 || BuildConfig.NETWORK_ID == 159) {
            // For networks 89 and 159, the link is built from the item's list index rather than
            // from any department id.
            link = Links.departmentSh(index, appUserId, favoriteOrganizationID)
        } else {
            // Ids are tried in order: departmentID, then networkScheduleID, then
            // networkCategoryID. If departmentID is null and networkScheduleID is 12, departmentId
            // becomes 12.
            val departmentId = departmentImage.departmentID
                ?: departmentImage.networkScheduleID ?: departmentImage.networkCategoryID

            // This is true only when departmentID itself is set, so branches that require it skip
            // ids taken from the schedule or category fields.
            var linkExists = departmentImage.departmentID != null

            // Branches are checked top to bottom, and the first match decides the link.
            link = when {
                BuildConfig.NETWORK_ID == 116 && departmentId != null -> {
                    when {
                        // Only on network 116 with a real departmentID of 4 or 5 is a fifth
                        // argument passed. Every other id on that network, including fallback ids,
                        // gets the three-argument link.
                        departmentId == 4 && linkExists ->
                            Links.department(
                                departmentId,
                                favoriteOrganizationID,
                                appUserId,
                                "mobiletennis"
                            )
                        departmentId == 5 && linkExists ->
                            Links.department(
                                departmentId,
                                favoriteOrganizationID,
                                appUserId,
                                "MobileSquash"
                            )
                        else -> Links.department(departmentId, favoriteOrganizationID, appUserId)
                    }
                }
                // On network 655 without a real departmentID, this branch is skipped and the
                // generic department link below is used.
                BuildConfig.NETWORK_ID == 655 && departmentId != null && linkExists ->
                    Links.departmentOntario(departmentId, appUserId, favoriteOrganizationID)
                // Department 23 on network 78 maps to a fixed link that takes no ids at all.
                BuildConfig.NETWORK_ID == 78 && departmentId != null && departmentId == 23 && linkExists ->
                    Links.contactMemberService()
                // This catches every remaining case with any id, including fallback ids on
                // networks 655 and 78.
                departmentId != null ->
                    Links.department(departmentId, favoriteOrganizationID, appUserId)
                else ->
                    null
            }
        }

        if (link == null) {
            // Recycled views can keep a listener from an earlier bind, so it is cleared
            // explicitly.
            view.setOnClickListener(null)
        } else {
            view.setOnClickListener {
                // A null name is passed as an empty string. The id passed can be null even when
                // the link came from a fallback id.
                onLinkClicked(departmentImage.departmentName ?: "", link,
                    departmentImage.departmentID
                )
            }
        }
    }
}
