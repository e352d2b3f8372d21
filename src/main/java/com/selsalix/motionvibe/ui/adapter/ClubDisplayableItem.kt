package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.Button
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.ClubDetailed
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

/**
 * A club of the network shown as a link button with its name; a click hands on the club's URL.
 */
class ClubDisplayableItem(private val item: ClubDetailed, private val onClicked: (url: String) -> Unit) :
    DiffUtilDisplayableItem {

    override val viewType: ViewType = ViewType.CONNECTION_LINK

    override fun bind(view: View) {
        view.findViewById<Button>(R.id.connectionLinkButton).apply {
            text = item.organizationName
            // A club without a URL ignores the click.
            setOnClickListener { item.url?.let(onClicked) }
        }
    }

    /**
     * Matching nothing makes a list diff treat every club row as new and rebind it.
     */
    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean = false

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean = false
}
