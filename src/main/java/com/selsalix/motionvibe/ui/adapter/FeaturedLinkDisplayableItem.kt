/*
 * Binds a featured-link row whose layout depends on the build flavor. The mossa flavor fills a
 * TextView with a fixed string resource and does not display title, while other flavors put title
 * on a Button. In both branches a click passes title and link to onClicked with a null department
 * id. Both diff checks return false, so each update rebinds the row.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

class FeaturedLinkDisplayableItem(val title: String, var link: String,
                                  private val onClicked: (title: String, link: String, departmentId: Int?) -> Unit) :
    DiffUtilDisplayableItem {

    override val viewType: ViewType = ViewType.FEATURED_LINK
    override fun bind(view: View) {
        when (Flavor.flavor) {
            Flavor.mossa -> {
                view.findViewById<TextView>(R.id.featuredLinkButtonText).apply {
                    this.text = this.resources.getString(R.string.home_link_vibeWithMossa_title)
                    // departmentId is always null from this item.
                    setOnClickListener { onClicked(title, link, null) }
                }
            }

            else -> {
                view.findViewById<Button>(R.id.featuredLinkButton).apply {
                    // For two flavors, one specific title each is shown in its own case instead of
                    // capitals; every other title keeps the button's current caps setting.
                    if (Flavor.flavor == Flavor.ymcainlandnw && title == "http://partner-club.example/") {
                        isAllCaps = false
                    }

                    if (Flavor.flavor == Flavor.ymcaoldcolony && title == this.resources.getString(R.string.home_link_referFriendEarnFreeMonths)) {
                        isAllCaps = false
                    }

                    text = title
                    setOnClickListener { onClicked(title, link, null) }
                }
            }
        }
    }

    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean = false

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean = false
}
