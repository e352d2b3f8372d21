/*
 * Binds the home-screen header row of a RecyclerView and drives the sub-navigation area inside it.
 * The setup call sets visibility by build flavor, wires the profile, check-in and tab buttons to
 * the supplied callbacks, fills the greeting and check-in text, then calls syncTab. syncTab reads
 * the mutable currentlyShownTab, moves the indicator under the matching tab button and shows one
 * pane: a two-column grid of department tiles fed through the held DelegateAdapter, or a WebView.
 * The tab listeners change currentlyShownTab and call syncTab again, so that field is the state
 * shared between clicks and redraws.
 */
package com.selsalix.motionvibe.ui.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.doOnLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.Links
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.DepartmentImage
import com.selsalix.motionvibe.api.model.ScheduleItem
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.TimeOfDay
import com.selsalix.motionvibe.utils.getTimeOfDay
import com.selsalix.motionvibe.utils.setup

/**
 * The constructor values are fixed for the item's lifetime except the var fields and
 * currentlyShownTab, which the tab listeners update. The bound view is passed into every private
 * helper rather than stored.
 */
class HomeHeaderDisplayableItem
    (private val user: User,
                               var scheduleList: List<ScheduleItem>? = null,
                               var favoriteOrganizationID: Int,
                               var subNavItems: List<DepartmentImage>? = null,
                               var checkInCount: Int?,
                               private val appUserId: Int,
                               private val onProfileClicked: () -> Unit,
                               private val onCheckInClicked: () -> Unit,
                               private var currentlyShownTab: SubNavTab = SubNavTab.CLUB_MENU,
                               private val onLinkClicked: (title: String, link: String, departmentId: Int?) -> Unit) : DiffUtilDisplayableItem {

    enum class SubNavTab {
        CLUB_MENU,
        VIBE
    }

    // Created once per header item and reused across binds, so each bind re-attaches the same
    // adapter to the grid before syncTab pushes new tiles into it.
    private val adapter = DelegateAdapter()

    override val viewType: ViewType = ViewType.HOME_HEADER

    override fun bind(view: View) {
        view.subNavClubMenu.setOnClickListener {
            currentlyShownTab = SubNavTab.CLUB_MENU
            syncTab(view)
        }

        // The flavor checks run in sequence and only hide views; none of them restores visibility,
        // so a recycled view keeps whatever an earlier bind set.
        if (Flavor.flavor == Flavor.villasport) {
            view.homeHeaderSolidColorBackground.visibility = View.VISIBLE
            view.homeHeaderButtonLayout.visibility = View.INVISIBLE
            view.subNavIndicator.visibility = View.GONE
        }
        if (Flavor.flavor == Flavor.healthtrax || Flavor.flavor == Flavor.mayfair) {
            view.homeHeaderButtonLayout.visibility = View.GONE
            view.subNavIndicator.visibility = View.GONE
        }
        // For mayfair no Vibe listener is set here, and the button has already been left to its
        // prior state.
        if (Flavor.flavor != Flavor.mayfair) {
            if (Flavor.isMainFlavours() || Flavor.flavor == Flavor.merritgoogle || Flavor.flavor == Flavor.healthtrax || Flavor.flavor == Flavor.wac || Flavor.flavor == Flavor.ymcahonolulu || Flavor.flavor == Flavor.ymcaaustin || Flavor.flavor == Flavor.transformationsfitness
                    || Flavor.flavor == Flavor.ymcaoldcolony || Flavor.flavor == Flavor.ymcafoothills || Flavor.flavor == Flavor.ymcamarshall || Flavor.flavor == Flavor.ymcakeenefamily || Flavor.flavor == Flavor.ymcainlandnw
                    || Flavor.flavor == Flavor.fitnessedge || Flavor.flavor == Flavor.focusonfitness || Flavor.flavor == Flavor.newmilford || Flavor.flavor == Flavor.kohlsfitness
                    || Flavor.flavor == Flavor.rockcreek || Flavor.flavor == Flavor.ironboundgym || Flavor.flavor == Flavor.jccns || Flavor.flavor == Flavor.ymcakalamazoo
                    || Flavor.flavor == Flavor.ymcamontclair || Flavor.flavor == Flavor.ymcaracinefamily || Flavor.flavor == Flavor.ymcaacrc || Flavor.flavor == Flavor.ymcamankatofamily
                    || Flavor.flavor == Flavor.ymcahopkinsville || Flavor.flavor == Flavor.ymcanorthwestern || Flavor.flavor == Flavor.ymcahampshire || Flavor.flavor == Flavor.galterlifecenter
                    || Flavor.flavor == Flavor.ymcariverbrook || Flavor.flavor == Flavor.ymcametronorth)
                // For these flavors tapping Vibe opens the vibe page through onLinkClicked with a
                // null department id and leaves currentlyShownTab untouched, so the indicator
                // stays under Club Menu.
                view.subNavVibe.setOnClickListener {
                    onLinkClicked(view.context.getString(R.string.home_subnav_vibe),
                            Links.vibeWithPros(user.appUserId, user.favoriteOrganizationID),
                            null)
                }
            else
                view.subNavVibe.setOnClickListener {
                    currentlyShownTab = SubNavTab.VIBE
                    syncTab(view)
                }

        }

        // The check-in line appears only when the build is not a main flavor and user.about equals
        // "SH"; every other case hides it.
        if (!Flavor.isMainFlavours() && user.about == "SH") {
            val context = view.context
            setCheckInText(context, view.homeHeaderBurn)
            view.homeHeaderBurn.visibility = View.VISIBLE
        } else {
            view.homeHeaderBurn.visibility = View.GONE
        }

        // Configured before syncTab, because syncTab may load a URL into this WebView during the
        // same bind.
        view.subNavWebView.setup()

        view.subNavRecyclerView.layoutManager = GridLayoutManager(view.context, 2)
        view.subNavRecyclerView.adapter = adapter

        // Runs after the layout manager and adapter are set, so showClubMenu's updateItems reaches
        // an adapter already attached to the grid.
        syncTab(view)

        view.homeHeaderCheckIn.setOnClickListener {
            onCheckInClicked()
        }
        view.homeHeaderCheckIn.visibility = View.VISIBLE

        view.homeHeaderUsername.text = user.firstName

        view.homeHeaderProfile.setOnClickListener {
            onProfileClicked()
        }

        if (!Flavor.isMainFlavours()) {
            val greeting = when (getTimeOfDay()) {
                TimeOfDay.Morning -> view.context.getString(R.string.greeting_morning)
                TimeOfDay.Afternoon -> view.context.getString(R.string.greeting_afternoon)
                TimeOfDay.Evening -> view.context.getString(R.string.greeting_evening)
            }
            view.homeHeaderGreeting.text = view.context.getString(R.string.home_profile_greeting_noName, greeting)
            view.homeHeaderGreeting.visibility = View.VISIBLE
        } else {
            view.homeHeaderGreeting.visibility = View.GONE
        }
    }

    // Both checks always return false, so DiffUtil treats every new header as a different item and
    // rebinds it on each list update.
    override fun isSameItem(other: DiffUtilDisplayableItem) = false

    override fun isSameContent(other: DiffUtilDisplayableItem) = false

    // doOnLayout runs at once if the button is already laid out, otherwise after its next layout,
    // so the indicator offset is computed from real sizes. The offset is the button's horizontal
    // centre minus margin_default in pixels. For example, left 100 and width 80 with a margin of
    // 16 give 100 + 40 - 16 = 124.
    private fun syncTab(itemView: View) {
        when (currentlyShownTab) {
            SubNavTab.CLUB_MENU -> {
                itemView.subNavClubMenu.doOnLayout {
                    itemView.subNavIndicator.translationX = it.left + it.width / 2f - itemView.context.resources.getDimension(R.dimen.margin_default)
                }

                showClubMenu(itemView)
            }
            SubNavTab.VIBE -> {
                itemView.subNavVibe.doOnLayout {
                    itemView.subNavIndicator.translationX = it.left + it.width / 2f - itemView.context.resources.getDimension(R.dimen.margin_default)
                }

                showVibe(itemView)
            }
        }
    }

    // Reloads the vibe URL on every call, including each bind while Vibe is the current tab.
    private fun showVibe(itemView: View) {
        itemView.subNavRecyclerView.visibility = View.GONE
        itemView.subNavWebView.visibility = View.VISIBLE
        itemView.subNavWebView.loadUrl(Links.vibe())
    }

    // When subNavItems is null the grid is shown but updateItems is not called, so the adapter
    // keeps whatever tiles it already had.
    private fun showClubMenu(itemView: View) {
        itemView.subNavRecyclerView.visibility = View.VISIBLE
        itemView.subNavWebView.visibility = View.GONE

        subNavItems?.let { list ->
            val displayableList = if (Flavor.flavor == Flavor.merritgoogle ||
                    Flavor.flavor == Flavor.mayfair) {
                // Only for merritgoogle and mayfair does a "VirtualOnly" member see just the tiles
                // whose departmentName is exactly "Virtual Fitness".
                if (user.memberType == "VirtualOnly") {
                    list.filter { it.departmentName == "Virtual Fitness" }
                } else {
                    list
                }
            } else {
                list
            }
            // Computed on the filtered list, so filtering can change which tile counts as the odd
            // last one.
            val oddNumberOfElements = displayableList.size % 2 == 1

            // Each tile gets its position, and a flag that is true only for the final tile of an
            // odd-length list; with 5 tiles only index 4 is flagged, and with 4 tiles none is.
            val displayableItems = displayableList.mapIndexed { index, image ->
                SubNavItemDisplayableItem(image, favoriteOrganizationID, index, oddNumberOfElements && index == displayableList.size - 1, appUserId, onLinkClicked)
            }

            adapter.updateItems(displayableItems)
        }
    }

    // A null checkInCount is formatted as 0. The bold span starts at the first place the number's
    // digits appear in the formatted string, and no span is added when they are not found.
    private fun setCheckInText(context: Context, homeHeaderBurn: TextView) {
        val string = context.getString(R.string.home_profile_checkInCount, checkInCount ?: 0)
        val spannable = SpannableString(string)

        val number = (checkInCount ?: 0).toString()

        val numberIndex = string.indexOf(number)

        if (numberIndex != -1) {
            val end = numberIndex + number.length + 1
            spannable.setSpan(StyleSpan(Typeface.BOLD), numberIndex, end, 0)
        }

        homeHeaderBurn.text = spannable
    }

}

// Lookups of the header layout's child views
private val View.subNavClubMenu: Button get() = findViewById(R.id.subNavClubMenu)
/**
 * Each of these getters calls findViewById on every access without caching, so the inflated header
 * layout must contain each id or the non-null cast fails at first use.
 */
private val View.subNavVibe: Button get() = findViewById(R.id.subNavVibe)
private val View.subNavIndicator: View get() = findViewById(R.id.subNavIndicator)
private val View.subNavWebView: WebView get() = findViewById(R.id.subNavWebView)
private val View.subNavRecyclerView: RecyclerView get() = findViewById(R.id.subNavRecyclerView)
private val View.homeHeaderSolidColorBackground: ImageView get() = findViewById(R.id.homeHeaderSolidColorBackground)
private val View.homeHeaderButtonLayout: LinearLayout get() = findViewById(R.id.homeHeaderButtonLayout)
private val View.homeHeaderBurn: TextView get() = findViewById(R.id.homeHeaderBurn)
private val View.homeHeaderCheckIn: Button get() = findViewById(R.id.homeHeaderCheckIn)
private val View.homeHeaderUsername: TextView get() = findViewById(R.id.homeHeaderUsername)
private val View.homeHeaderProfile: ImageView get() = findViewById(R.id.homeHeaderProfile)
private val View.homeHeaderGreeting: TextView get() = findViewById(R.id.homeHeaderGreeting)
