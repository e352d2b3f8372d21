package com.selsalix.motionvibe.ui.fragment

import com.selsalix.motionvibe.Links
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.ClubDetailed
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.adapter.FindMoreLocationsDisplayableItem
import com.selsalix.motionvibe.ui.adapter.FooterDisplayableItem
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import io.reactivex.functions.Consumer

internal class FindMoreLocationsConsumer(
    private val user: User,
    private val fragment: HomeFragment,
    private val items: MutableList<DiffUtilDisplayableItem>
) : Consumer<List<ClubDetailed>> {
    override fun accept(clubs: List<ClubDetailed>) {
        // Added only for two or more clubs; an empty or single-club list leaves items unchanged.
        showDisplayableItemIf(
            displayableItems = items,
            show = clubs.size > 1,
            item = FindMoreLocationsDisplayableItem(
                fragment.getString(R.string.home_link_findMoreLocations_title),
                Links.findMoreLocations(user.appUserId, user.favoriteOrganizationID),
                { _, _ -> fragment.onMoreLocationsClicked() }
            )
        )
    }
}

/**
 * Adds the item when show is true. Keep the footer as the last item: e.g. five items ending in the
 * footer, the item goes in at 4 and the footer moves to 5.
 */
internal fun showDisplayableItemIf(
    displayableItems: MutableList<DiffUtilDisplayableItem>,
    show: Boolean,
    item: DiffUtilDisplayableItem
) {
    if (!show) return
    val index = if (displayableItems.last() is FooterDisplayableItem) {
        displayableItems.size - 1
    } else {
        displayableItems.size
    }
    displayableItems.add(index, item)
}
