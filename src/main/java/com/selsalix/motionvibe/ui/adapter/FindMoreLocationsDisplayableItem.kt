/*
 * Shows a single button row of the FIND_MORE_LOCATIONS_LINK view type, labelled with the title.
 * Tapping it passes both the title and the link to the callback given at construction.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.Button

import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

class FindMoreLocationsDisplayableItem(private val title: String,
                                                private val link: String,
                                                private val onLinkClicked: (String, String) -> Unit) : DiffUtilDisplayableItem {
    override val viewType: ViewType
        get() = ViewType.FIND_MORE_LOCATIONS_LINK

    /**
     * The button is looked up twice. The listener captures this item's title and link, so when a
     * reused view is bound again, the new setOnClickListener call replaces the previous item's
     * listener.
     */
    override fun bind(view: View) {
        view.findViewById<Button>(R.id.findMoreLocationsLinkButton).text = title
        view.findViewById<Button>(R.id.findMoreLocationsLinkButton).setOnClickListener {
            onLinkClicked(title, link)
        }
    }

    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean {
        return false
    }

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean {
        return false
    }
}
