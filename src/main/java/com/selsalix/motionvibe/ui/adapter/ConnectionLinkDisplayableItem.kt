/*
 * Binds a button that shows a title and passes that title, with its link, to the click callback.
 * Both diff checks return false, so diffing never matches it with an older item and the row is
 * rebound on every update.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.Button
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem

class ConnectionLinkDisplayableItem(private val title: String, private val link: String, private val onLinkClicked: (title: String, link: String) -> Unit) :
    DiffUtilDisplayableItem {

    override val viewType: ViewType = ViewType.CONNECTION_LINK
    override fun bind(view: View) {
        view.findViewById<Button>(R.id.connectionLinkButton).text = title

        view.findViewById<Button>(R.id.connectionLinkButton).setOnClickListener { onLinkClicked(title, link) }
    }

    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean = false

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean = false
}
