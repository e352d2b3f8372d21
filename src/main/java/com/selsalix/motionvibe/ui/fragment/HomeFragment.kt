/*
 * Builds the home screen as one scrolling list of displayable rows, and which rows appear depends
 * on the build flavor. setupItems assembles the list once for a user and hands it to the adapter.
 * The other overridden hooks then find their target row in the adapter by type, change a field on
 * it in place, and notify only that row's position. For most flavors an asynchronous request for
 * the user's organizations adds club rows to the same list later and then refreshes the whole
 * adapter. Most hooks call first() on the adapter's rows, so setupItems must have added those rows
 * before they run.
 */
package com.selsalix.motionvibe.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selsalix.motionvibe.BuildConfig
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.Links
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.DepartmentImage
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.api.model.ScheduleItem
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.ui.adapter.ClubDisplayableItem
import com.selsalix.motionvibe.ui.adapter.FeaturedLinkDisplayableItem
import com.selsalix.motionvibe.ui.adapter.FooterDisplayableItem
import com.selsalix.motionvibe.ui.adapter.HeaderDisplayableItem
import com.selsalix.motionvibe.ui.adapter.HomeClubDisplayableItem
import com.selsalix.motionvibe.ui.adapter.HomeHeaderDisplayableItem
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.Utils
import com.selsalix.motionvibe.utils.attachProgressInterface
import io.reactivex.rxkotlin.addTo

class HomeFragment : BaseHomeFragment() {

    /**
     * Only the flavor matched in this `when` gets navigation settings, and every other flavor gets
     * null. The value is computed once, when the fragment is constructed.
     */
    override val navigationSettings: NavigationSettings? = Flavor.flavor.let {
        when (it) {
            Flavor.villasport -> NavigationSettings(null, null, R.color.colorDividers, true)
            else -> null
        }
    }

    /**
     * Runs after the base class has created the view, so the ids looked up below must already
     * exist in the inflated layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hides the layout's own header view at this id. This is done on every view creation,
        // whatever the flavor.
        requireView().findViewById<View>(R.id.home_fragment_item_home_header).visibility = View.GONE

        // With fitsSystemWindows off, the coordinator root does not pad itself for the system bar
        // insets.
        requireView().findViewById<CoordinatorLayout>(R.id.homeRootLayout).fitsSystemWindows = false
    }

    /**
     * first() throws NoSuchElementException if setupItems has not yet added a
     * HomeHeaderDisplayableItem, so this hook depends on that order. Only the header's position is
     * redrawn, not the whole list.
     */
    override fun setupScheduleList(scheduleList: List<ScheduleItem>) {
        val item = adapter.filterIsInstance<HomeHeaderDisplayableItem>().first()

        item.scheduleList = scheduleList
        adapter.notifyItemChanged(adapter.indexOf(item))
    }

    /**
     * Like the schedule hook, this needs the club row to exist. For the flavor that skips that row
     * in setupItems, first() would throw.
     */
    override fun setupFavoriteOrganization(organization: Organization?) {
        val item = adapter.filterIsInstance<HomeClubDisplayableItem>().first()

        item.homeClub = organization
        adapter.notifyItemChanged(adapter.indexOf(item))
    }

    /**
     * The images are stored as the header's sub-navigation items. The header is found and
     * refreshed in the same way as for the schedule.
     */
    override fun setupImages(images: List<DepartmentImage>) {
        val item = adapter.filterIsInstance<HomeHeaderDisplayableItem>().first()

        item.subNavItems = images
        adapter.notifyItemChanged(adapter.indexOf(item))
    }

    /**
     * Unlike the other hooks, this returns quietly when no header row exists yet. A count that
     * arrives before setupItems is therefore dropped and not queued, and a null count is passed
     * through to the row as is.
     */
    override fun checkInCountChanged(checkInCount: Int?) {
        val item = adapter.filterIsInstance<HomeHeaderDisplayableItem>().firstOrNull() ?: return
        item.checkInCount = checkInCount
        adapter.notifyItemChanged(adapter.indexOf(item))
    }

    /**
     * Updates three places in order: the club row, then the header's favorite ID, then the
     * featured links that embed the organization ID. If no stored user is found, only the club row
     * changes. The header's ID is read from the stored user, not from the organization argument.
     */
    override fun favoriteOrganizationChanged(organization: Organization) {
        setupFavoriteOrganization(organization)

        val user = User.get(requireContext()) ?: return

        val item = adapter.filterIsInstance<HomeHeaderDisplayableItem>().first()
        item.favoriteOrganizationID = user.favoriteOrganizationID
        adapter.notifyItemChanged(adapter.indexOf(item))

        updateItemLinks(user)
    }

    /**
     * Rows are added in display order: header, featured title, featured links, locations title,
     * home club, footer. Flavor checks drop some rows. Club rows come later, from the subscription
     * below, and are appended after whatever the list holds at that point.
     */
    override fun setupItems(user: User) {
        val items = mutableListOf<DiffUtilDisplayableItem>()

        items.add(HomeHeaderDisplayableItem(
                user = user,
                favoriteOrganizationID = user.favoriteOrganizationID,
                checkInCount = observedPreferences.getCheckInsCount(),
                appUserId = user.appUserId,
                onProfileClicked = ::onProfileClicked,
                onCheckInClicked = ::onCheckinClicked,
                onLinkClicked = ::onLinkClicked))

        // The featured section title is left out for the three flavors named here, even though the
        // links themselves may still be added below.
        if (Flavor.flavor != Flavor.mayfair && Flavor.flavor != Flavor.healthtrax && Flavor.flavor != Flavor.villasport) {
            items.add(HeaderDisplayableItem(
                    title = getString(R.string.home_featured)))
        }

        if (Flavor.flavor != Flavor.villasport) {
            setupFeaturedLinks(
                    items = items,
                    user = user)
        }

        // Main flavors and the two named here use the "locations info" title. Any other flavor
        // except the one excluded in the else-if gets the plain "locations" title. That excluded
        // flavor gets neither title.
        if (Flavor.isMainFlavours() || Flavor.flavor == Flavor.merritgoogle || Flavor.flavor == Flavor.wac) {
            items.add(HeaderDisplayableItem(
                    title = getString(R.string.home_header_locations_info)))
        } else if (Flavor.flavor != Flavor.villasport) {
            items.add(HeaderDisplayableItem(
                    title = getString(R.string.home_header_locations)))
        }

        if (Flavor.flavor != Flavor.villasport) {
            items.add(HomeClubDisplayableItem(
                    onClickPhone = { Utils.callNumber(it, requireContext()) }))
        }

        // Other-club rows are fetched only when a stored user exists and the flavor is not one of
        // the two excluded here. The progress interface is shown while the request runs, and the
        // cast requires the host activity to implement ProgressInterface.
        if (Flavor.flavor != Flavor.mayfair && Flavor.flavor != Flavor.villasport) {
            val currentUser = User.get(requireContext())
            if (currentUser != null) {
                currentUser.getOrganizationsAsClubs(appService)
                        .attachProgressInterface(activity as ProgressInterface)
                        .subscribe({ clubs ->

                            clubs.minus(clubs.first { it.organizationID == currentUser.favoriteOrganizationID }).forEach {
                                // A club row is added only when both its name and its URL are
                                // non-empty. A club with a name but a null URL is skipped.
                                showDisplayableItemIf(
                                        displayableItems = items,
                                        show = it.organizationName.isNullOrEmpty().not() && it.url.isNullOrEmpty().not(),
                                        item = ClubDisplayableItem(
                                                item = it,
                                                onClicked = { url ->
                                                    if (currentUser.extendedAttributes?.wjHealthMetas?.isNotEmpty() == true && url.contains("booking.provider.example")) {
                                                        // When the user has at least one health meta and the
                                                        // club URL contains the booking host, the first
                                                        // meta's healthUserId is formatted into a query
                                                        // suffix and appended to the URL. If that ID is
                                                        // null, toString() yields the text "null". context!!
                                                        // throws if the fragment has been detached by the
                                                        // time of the click.
                                                        Utils.openWebUrl(url + getString(R.string.eliteInstructorBookingQuery, currentUser.extendedAttributes?.wjHealthMetas?.get(0)?.healthUserId.toString()), context!!)
                                                    } else {
                                                        Utils.openWebUrl(url, context!!)
                                                    }
                                                }
                                        ))
                            }
                            // Runs after the club rows have been added, on the full fetched list,
                            // which still includes the favorite. It receives the same mutable
                            // items list, so anything it adds lands after the club rows.
                            FindMoreLocationsConsumer(currentUser, this, items).accept(clubs)
                            // The rows were added to the list the adapter already shows.
                            adapter.notifyDataSetChanged()
                        }, RecordExceptionConsumer)
                        .addTo(disposable)
            }
        }

        // For every flavor but one, the footer becomes a list row and the standalone footer view
        // is hidden. The recycler and footer are both given weight 1 in the linear parent. For the
        // remaining flavor, the footer view is shown outside the list instead.
        if (Flavor.flavor != Flavor.villasport) {
            items.add(FooterDisplayableItem())
            requireView().findViewById<RelativeLayout>(R.id.homeFooter).visibility = View.GONE
            val weightedLayoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 1f)
            requireView().findViewById<RecyclerView>(R.id.homeRecyclerView).layoutParams = weightedLayoutParams
            requireView().findViewById<RelativeLayout>(R.id.homeFooter).layoutParams = weightedLayoutParams
        } else {
            requireView().findViewById<RelativeLayout>(R.id.homeFooter).visibility = View.VISIBLE
        }

        // This is the only place the adapter receives a fresh list. Every other hook edits rows
        // the adapter already holds.
        adapter.updateItems(items)
    }

    /**
     * Finds links by comparing each row's title with the localized string, so renaming either
     * string resource breaks the match silently. Only the pros link and the reservations link
     * embed the user and organization IDs, so only those two are rebuilt. This covers every copy,
     * including ones added by the flavor branches.
     */
    private fun updateItemLinks(user: User) {
        adapter.filterIsInstance<FeaturedLinkDisplayableItem>().apply {
            filter { it.title == getString(R.string.home_link_vibeWithPros_title) }.forEach {
                it.link = Links.vibeWithPros(user.appUserId, user.favoriteOrganizationID)
            }
            filter { it.title == getString(R.string.home_link_viewReservations) }.forEach {
                it.link = Links.account(user.appUserId, user.favoriteOrganizationID)
            }
        }
        // Several rows may change, so the whole list is refreshed rather than tracking the index
        // of each edited row.
        adapter.notifyDataSetChanged()
    }

    /**
     * Adds links in two stages. A general group is added when the user or network check passes.
     * Then a flavor-specific group is appended. Both stages can add a row with the same title, for
     * example the pros link.
     */
    private fun setupFeaturedLinks(items: MutableList<DiffUtilDisplayableItem>, user: User) {
        // The general group is added when the user's about field equals this fixed code, or when
        // the build's network ID is 89. Either condition alone is enough.
        if (user.about == "SH" || BuildConfig.NETWORK_ID == 89) {
            items.add(FeaturedLinkDisplayableItem(
                    title = getString(R.string.home_link_inviteFriend),
                    link = Links.inviteFriends(user.appUserId),
                    onClicked = ::onLinkClicked))

            // The five links in this block are added only for non-main flavors. Main flavors keep
            // just the invite, FAQ, contact and optional more-options links from this group.
            if (!Flavor.isMainFlavours()) {
                items.add(FeaturedLinkDisplayableItem(
                        title = getString(R.string.home_link_vibeWithPros_title),
                        link = Links.vibeWithPros(user.appUserId, user.favoriteOrganizationID),
                        onClicked = ::onLinkClicked))

                items.add(FeaturedLinkDisplayableItem(
                        title = getString(R.string.home_link_whatsHot),
                        link = Links.whatsHot(),
                        onClicked = ::onLinkClicked))

                items.add(FeaturedLinkDisplayableItem(
                        title = getString(R.string.home_link_viewReservations),
                        link = Links.account(user.appUserId, user.favoriteOrganizationID),
                        onClicked = ::onLinkClicked))

                items.add(FeaturedLinkDisplayableItem(
                        title = getString(R.string.home_link_purchaseTennisLessons),
                        link = Links.purchaseTennisLessons(),
                        onClicked = ::onLinkClicked))
            }

            items.add(FeaturedLinkDisplayableItem(
                    title = getString(R.string.home_link_faq_title),
                    link = Links.faq(),
                    onClicked = ::onLinkClicked))

            items.add(FeaturedLinkDisplayableItem(
                    title = getString(R.string.home_link_contactMemberService),
                    link = Links.contactMemberService(),
                    onClicked = ::onLinkClicked))

            // The more-options link needs a session ID, so users without one do not get this row.
            user.sessionId?.let {
                items.add(FeaturedLinkDisplayableItem(
                        title = getString(R.string.home_link_moreOptions),
                        link = Links.moreOptions(it),
                        onClicked = ::onLinkClicked))
            }
        }

        // Each branch appends after anything the general group already added. A flavor not listed
        // here falls through to the else branch.
        when (Flavor.flavor) {
            Flavor.tilton -> {
                // The last item's link is an app package name, not a URL, and it is routed to
                // openApp instead of onLinkClicked.
                items.addAll(listOf(
                        FeaturedLinkDisplayableItem(
                                title = getString(R.string.home_link_inviteFriend),
                                link = "https://rewards.club-one.example/referral/",
                                onClicked = ::onLinkClicked),
                        FeaturedLinkDisplayableItem(
                                title = getString(R.string.home_link_vibeWithPros_title),
                                link = Links.vibeWithPros(user.appUserId, user.favoriteOrganizationID),
                                onClicked = ::onLinkClicked),
                        FeaturedLinkDisplayableItem(
                                title = getString(R.string.home_link_tiltonRewards_title),
                                link = Links.viewTiltonRewards(user.appUserId, user.favoriteOrganizationID),
                                onClicked = ::onLinkClicked),
                        FeaturedLinkDisplayableItem(
                                title = getString(R.string.home_link_appAudio_title),
                                link = PACKAGE_APP_AUDIO,
                                onClicked = ::openApp))
                )
            }
            // All three rows depend on a session ID, so without one this flavor adds no flavor
            // links. The account row has an empty link, and its handler ignores all three
            // arguments and calls onViewMyAccountClicked.
            Flavor.ontario -> {
                user.sessionId?.let {
                    items.addAll(listOf(
                    FeaturedLinkDisplayableItem(
                            title = getString(R.string.home_link_viewMyAccount_title),
                            link = "",
                            onClicked = { _, _, _ -> onViewMyAccountClicked()}),
                    FeaturedLinkDisplayableItem(
                            title = getString(R.string.home_link_campRegistration_title),
                            link = Links.campRegistration(),
                            onClicked = ::onLinkClicked),
                    FeaturedLinkDisplayableItem(
                            title = getString(R.string.home_link_allCourtBookings_title),
                            link = Links.accountReservations(it, user.favoriteOrganizationID),
                            onClicked = ::onLinkClicked))
                    )
                }
            }
            Flavor.merritgoogle -> items.addAll(listOf(
                    FeaturedLinkDisplayableItem(
                            title = getString(R.string.home_link_inviteFriend),
                            link = Links.inviteFriendsMerrit(user.favoriteOrganizationID, user.appUserId),
                            onClicked = ::onLinkClicked),
                    FeaturedLinkDisplayableItem(
                            title = getString(R.string.home_link_challenges_title),
                            link = Links.challenges(user.appUserId, user.favoriteOrganizationID),
                            onClicked = ::onLinkClicked),
                    FeaturedLinkDisplayableItem(
                            title = getString(R.string.home_link_vibeWithPros_title),
                            link = Links.vibeWithPros(user.appUserId, user.favoriteOrganizationID),
                            onClicked = ::onLinkClicked),
                    FeaturedLinkDisplayableItem(
                            title = getString(R.string.home_link_whatsHot),
                            link = Links.whatsHotMerrit(user.appUserId, user.favoriteOrganizationID),
                            onClicked = ::onLinkClicked),
                    FeaturedLinkDisplayableItem(
                            title = getString(R.string.home_link_merrittRewards_title),
                            link = Links.viewMerrittRewards(user.appUserId),
                            onClicked = ::onLinkClicked)
            ))
            Flavor.nikegoogle -> {
                items.add(FeaturedLinkDisplayableItem(
                        title = getString(R.string.home_link_whatsHot),
                        link = Links.whatsHotNike(),
                        onClicked = ::onLinkClicked))
                items.add(FeaturedLinkDisplayableItem(
                        title = getString(R.string.home_link_missions_title),
                        link = Links.missions(),
                        onClicked = ::onLinkClicked))
                items.add(FeaturedLinkDisplayableItem(
                        title = getString(R.string.home_link_nikeSleepPrograms_title),
                        link = Links.nikeSleep(),
                        onClicked = ::onLinkClicked))
            }
            // The empty branch keeps this flavor out of the else fallback, so it gets no pros link
            // here.
            Flavor.healthtrax -> {}
            Flavor.ymcaoldcolony -> {
                items.addAll(listOf(
                        FeaturedLinkDisplayableItem(
                                title = getString(R.string.home_link_vibeWithPros_title),
                                link = Links.vibeWithPros(user.appUserId, user.favoriteOrganizationID),
                                onClicked = ::onLinkClicked),
                        FeaturedLinkDisplayableItem(
                                title = getString(R.string.home_link_referFriendEarnFreeMonths),
                                link = "https://www.club-two.example/referral-program",
                                onClicked = ::onLinkClicked)
                ))
            }
            Flavor.ymcainlandnw -> {
                items.add(FeaturedLinkDisplayableItem(
                        title = getString(R.string.home_link_registerForPrograms),
                        link = "https://www.club-four.example/programs",
                        onClicked = ::onLinkClicked))
                items.add(FeaturedLinkDisplayableItem(
                        title = getString(R.string.home_link_visitYmcaInv),
                        link = "https://www.club-four.example/",
                        onClicked = ::onLinkClicked))
            }
            Flavor.ymcaaustin -> {
                items.addAll(listOf(
                        FeaturedLinkDisplayableItem(
                                title = getString(R.string.home_link_vibeWithPros_title),
                                link = Links.vibeWithPros(user.appUserId, user.favoriteOrganizationID),
                                onClicked = ::onLinkClicked),
                        FeaturedLinkDisplayableItem(
                                title = "Les Mills On-Demand Upgrade",
                                link = "https://www.lesmillsondemand.com/en_us/us_affiliate_offer/",
                                onClicked = ::onLinkClicked),
                        FeaturedLinkDisplayableItem(
                                title = "Studio SWEAT onDemand",
                                link = "https://www.club-three.example/studio-sweat-ondemand",
                                onClicked = ::onLinkClicked),
                        FeaturedLinkDisplayableItem(
                                title = "Personal Training Interest Form",
                                link = "https://www.club-three.example/programs/personal-training",
                                onClicked = ::onLinkClicked),
                        FeaturedLinkDisplayableItem(
                                title = "Refer A Friend",
                                link = "https://www.club-three.example/refer-a-friend",
                                onClicked = ::onLinkClicked),
                        FeaturedLinkDisplayableItem(
                                title = "YMCA Events",
                                link = "https://www.club-three.example/events",
                                onClicked = ::onLinkClicked)
                ))
            }
            Flavor.californiafamilyfitness -> {
                items.add(FeaturedLinkDisplayableItem(
                        title = getString(R.string.rewards),
                        link = Links.viewCaliforniaFamilyFitnessRewards(user.appUserId),
                        onClicked = ::onLinkClicked))
            }
            Flavor.shgoogle -> {
                items.add(FeaturedLinkDisplayableItem(
                        title = getString(R.string.home_link_purchaseTennisLessons),
                        link = Links.purchaseTennisLessons(),
                        onClicked = ::onLinkClicked))
            }
            else -> {
                // Flavors without their own link set get the pros link
                if (Flavor.flavor != Flavor.mayfair && !Flavor.isMainFlavours()) {
                    items.add(FeaturedLinkDisplayableItem(
                            title = getString(R.string.home_link_vibeWithPros_title),
                            link = Links.vibeWithPros(user.appUserId, user.favoriteOrganizationID),
                            onClicked = ::onLinkClicked))
                }
            }
        }
    }

    companion object {
        /**
         * This package name is handed to openApp by the flavor branch that adds the audio link.
         */
        private const val PACKAGE_APP_AUDIO = "com.myeentertainment.appaudio"
    }

}
