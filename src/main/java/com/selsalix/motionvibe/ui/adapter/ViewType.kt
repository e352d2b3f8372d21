/*
 * Lists every kind of row the adapters can show, each paired with the layout resource to inflate
 * for it. DelegateAdapter uses an entry's ordinal as the RecyclerView view type and maps it back
 * with values(), so the entry order is the mapping between type ints and layouts.
 */
package com.selsalix.motionvibe.ui.adapter

import com.selsalix.motionvibe.R

/**
 * layoutId is the layout DelegateAdapter inflates for every holder of this type.
 */
enum class ViewType(val layoutId: Int) {
    PROGRESS(R.layout.item_progress),
    CHECKABLE_CLUB(R.layout.item_checkable_club),
    PROFILE(R.layout.item_profile),
    HOME_HEADER(R.layout.item_home_header),
    HEADER(R.layout.item_header),
    CLUB_NOT_FOUND_TITLE(R.layout.item_club_not_found_title),
    YOUR_ACTIVITY_SUMMARY(R.layout.item_club_activity_summary),
    YOUR_ACTIVITY(R.layout.item_club_activity),
    CLUB_NOT_FOUND_TROUBLESHOOTING(R.layout.item_club_not_found_troubleshooting),
    BARCODE(R.layout.item_barcode),
    SUB_NAV(R.layout.item_sub_nav),
    SUB_NAV_ITEM(R.layout.item_sub_nav_item),
    TILE_NAV(R.layout.item_tile_nav),
    FEATURED_LINK(R.layout.item_featured_link),
    FIND_MORE_LOCATIONS_LINK(R.layout.item_find_more_locations_link),
    LOCATION(R.layout.item_location),
    CONNECTION_LINK(R.layout.item_connection_link),
    FOOTER(R.layout.item_footer),
    CLUB_LOCATIONS(R.layout.item_club_location),
    CLUB_LOCATIONS_GROUP(R.layout.item_group_club_locations)
}
