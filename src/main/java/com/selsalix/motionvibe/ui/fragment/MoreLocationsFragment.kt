/*
 * Lists the user's organizations as clubs, with the home club grouped first, and lets the user
 * make a club home, dial its phone or open it on a map. onViewCreated prepares the toolbar, the
 * recycler view, the header and the popup dismiss button. onStart loads the clubs when a stored
 * user exists, keeps them in list and calls updateItems, which builds the rows and hands them to
 * the adapter. Each row carries changeHomeClub, dialPhoneNumber and showMap as callbacks. Every
 * subscription is added to the shared disposable.
 */
package com.selsalix.motionvibe.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.ClubDetailed
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.ui.adapter.ClubDetailedDisplayableItem
import com.selsalix.motionvibe.ui.adapter.ClubLocationGroupDisplayableItem
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.attachProgressInterface
import com.selsalix.motionvibe.utils.loadDrawable
import com.selsalix.motionvibe.utils.logError
import io.reactivex.rxkotlin.addTo

class MoreLocationsFragment : BaseFragment() {

    override val layoutId = R.layout.fragment_more_locations
    override val navigationSettings: NavigationSettings? = null
    private val adapter = DelegateAdapter()
    /**
     * Holds the last loaded clubs so changeHomeClub can rebuild the rows without loading again; it
     * stays empty until the load in onStart succeeds.
     */
    var list: List<ClubDetailed> = listOf()

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupRecyclerView()

        // The header is hidden for the main flavours and these two flavors, and shown for every
        // other flavor.
        if (Flavor.isMainFlavours() || Flavor.flavor == Flavor.merritgoogle || Flavor.flavor == Flavor.wac) {
            requireView().findViewById<ConstraintLayout>(R.id.moreLocationsHeader)
                .visibility = View.GONE
        }

        // This button only hides the confirmation popup that showLocationUpdatedView makes
        // visible.
        requireView().findViewById<View>(R.id.clubUpdatedPopup)
            .findViewById<AppCompatButton>(R.id.updatedHomeClubOkButton).setOnClickListener {
                requireView().findViewById<View>(R.id.clubUpdatedPopup).visibility = View.GONE
            }

        requireView().findViewById<Toolbar>(R.id.toolbarFragmentToolbar).setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }

        requireView().findViewById<ImageView>(R.id.moreLocationsImage).loadDrawable(R.drawable.ic_locations_header)
    }

    private fun setupToolbar() {
        requireView().findViewById<Toolbar>(R.id.toolbarFragmentToolbar)
            .setTitle(R.string.home_link_findMoreLocations_title)
        requireView().findViewById<Toolbar>(R.id.toolbarFragmentToolbar)
            .setNavigationIcon(R.drawable.ic_up_arrow)
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.locationsRecyclerView).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.locationsRecyclerView).adapter = adapter
    }

    override fun onStart() {
        super.onStart()
        val context = requireContext()
        // Without a stored user nothing loads and the list stays empty. The host activity must
        // implement ProgressInterface, or the cast throws.
        User.get(context)?.let { user ->
            user.getOrganizationsAsClubs(appService)
                .attachProgressInterface(
                    activity as ProgressInterface
                )
                .subscribe({ clubs ->
                    list = clubs
                    // On error the exception is only recorded, so the rows already shown stay as
                    // they are.
                    updateItems(list, user.favoriteOrganizationID)
                }, { error ->
                    FirebaseCrashlytics.getInstance().recordException(error)
                }).addTo(disposable)
        }
    }

    /**
     * Example: clubs with ids 1, 2 and 3 and favorite 2 give [home header, 2, more-locations
     * header, 1, 3]. Partition keeps the input order within each group. If no id matches the
     * favorite, the home header is left out, and an empty list gives no rows at all.
     */
    fun updateItems(list: List<ClubDetailed>, favoriteOrganizationID: Int) {
        // Home club goes first, the remaining locations follow, each group under its own header
        val items = list.map {
            ClubDetailedDisplayableItem(
                it,
                it.organizationID == favoriteOrganizationID,
                ::changeHomeClub,
                ::dialPhoneNumber,
                ::showMap
            )
        }.partition { it.isHomeClub }
            .let { (home, other) ->
                mutableListOf<DiffUtilDisplayableItem>().apply {
                    if (home.isNotEmpty()) {
                        this.add(ClubLocationGroupDisplayableItem(R.string.clubLocation_homeTitle))
                        this.addAll(home)
                    }
                    if (other.isNotEmpty()) {
                        this.add(ClubLocationGroupDisplayableItem(R.string.clubLocation_moreLocations))
                        this.addAll(other)
                    }
                }
            }.toList()
        adapter.updateItems(items)
    }

    private fun changeHomeClub(club: ClubDetailed) {
        val context = requireContext()
        val user = User.get(context)
        val sessionId = user?.sessionId
        // Returns without a request or any message when there is no user or no session id.
        if (user == null || sessionId == null) return
        user.updateFavoriteClub(
            appService,
            club.organizationID,
            requireContext(),
            sessionId
        )
            .attachProgressInterface(
                activity as ProgressInterface
            )
            .subscribe({ organization ->
                observedPreferences.setHomeClub(organization)
                // Passes the chosen club's id instead of reading the user again, so the home flag
                // moves to this club in the cached list.
                updateItems(list, club.organizationID)
                showLocationUpdatedView(club)
            }, { error ->
                logError(error, "changeHomeClub club failed")
                FirebaseCrashlytics.getInstance().recordException(error)
            }).addTo(disposable)
    }

    private fun showMap(club: ClubDetailed) {
        // A missing coordinate becomes 0; for example, latitude null and longitude 5.5 give
        // "geo:0,5.5".
        val address = "geo:${club.latitude ?: 0}," +
            "${club.longitude ?: 0}"

        // The query is added only when at least one address part exists. The parts are joined with
        // spaces, trimmed and encoded; for example, city "Springfield" and zipcode "12345" alone
        // give "?q=Springfield%2012345".
        val query =
            if (club.address1 == null && club.city == null && club.zipcode == null) ""
            else "?q=" + Uri.encode("${club.address1.orEmpty()} ${club.city.orEmpty()} ${club.zipcode.orEmpty()}".trim())
        val locationURI = Uri.parse(address + query)
        val locationIntent = Intent(Intent.ACTION_VIEW).apply { data = locationURI }

        // The map opens only if some app resolves the intent; otherwise the tap does nothing.
        if (locationIntent.resolveActivity(requireActivity().packageManager) != null)
            startActivity(locationIntent)
    }

    private fun dialPhoneNumber(phone: String) {
        val dialIntent =
            Intent(Intent.ACTION_DIAL)
        // The phone string goes into the tel: URI unchanged, and the dialer opens only if an app
        // resolves it.
        dialIntent.data = Uri.parse("tel:$phone")
        if (dialIntent.resolveActivity(requireActivity().packageManager) != null)
            startActivity(dialIntent)
    }

    private fun showLocationUpdatedView(club: ClubDetailed) {
        // Builds "city, state zip" from whichever parts exist. For example, city "Austin" alone
        // gives "Austin, ", and trimming then removing the comma leaves "Austin".
        var clubFullAddress = ""
        club.city?.let {
            clubFullAddress += "${it}, "
        }
        club.state?.let {
            clubFullAddress += "${it} "
        }
        club.zipcode?.let {
            clubFullAddress += "${it}"
        }
        clubFullAddress = clubFullAddress.trim().removeSuffix(",")

        // The popup stays visible until its OK button hides it.
        with(requireView().findViewById<View>(R.id.clubUpdatedPopup)) {
            findViewById<TextView>(R.id.updatedHomeClubName).text = club.organizationName
            findViewById<TextView>(R.id.updatedHomeClubAddress1).text = club.address1
            findViewById<TextView>(R.id.updatedHomeClubAddress2).text = clubFullAddress
            visibility = View.VISIBLE
        }
    }
}
