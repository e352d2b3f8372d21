/*
 * Base home screen that shows a vertical list, loads the stored user's data when it starts, and
 * checks the user in at a nearby organization. onStart wires the header buttons and subscribes to
 * department images, favorite organization, check-in count and schedule. Images and schedule go
 * straight to abstract hooks, while the favorite organization and check-in count are written to
 * observedPreferences and come back to subclasses through observePreferences. Check-in pairs one
 * location fix with the network's organizations and opens a found or not-found dialog. Every
 * subscription is added to the shared disposable container.
 */
package com.selsalix.motionvibe.ui.fragment

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.annotation.CallSuper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.Config
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.DepartmentImage
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.api.model.ScheduleItem
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.utils.attachProgressInterface
import com.selsalix.motionvibe.utils.logError
import com.selsalix.motionvibe.utils.showDialogFragment
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.ObservedPreferences
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo

import java.util.concurrent.TimeUnit

abstract class BaseHomeFragment : BaseFragment() {
    override val layoutId: Int = R.layout.fragment_home
    /**
     * Built here but attached to the RecyclerView only in onViewCreated, so subclasses fill it
     * after the view exists.
     */
    protected val adapter: DelegateAdapter = DelegateAdapter()
    override val navigationSettings: NavigationSettings? = null

    @CallSuper
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.homeRecyclerView).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.homeRecyclerView).adapter = adapter
        // The villasport flavor keeps a list whose size can change with its content; every other
        // flavor declares a fixed size.
        if (Flavor.flavor != Flavor.villasport) {
            requireView().findViewById<RecyclerView>(R.id.homeRecyclerView).setHasFixedSize(true)
        }
    }

    fun onCheckinClicked() {
        // The dynamicdimensions flavor skips the permission prompt and location entirely.
        if (Flavor.flavor != Flavor.dynamicdimensions) {
            RxPermissions(requireActivity())
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe({ granted ->
                    if (granted) {
                        checkinLocationGranted()
                    } else {
                        // A denied permission leads to the same dialog as having no club in range.
                        showClubNotFound()
                    }
                }, {
                    // A failed permission request is only recorded, and no dialog is shown.
                    FirebaseCrashlytics.getInstance().recordException(it)
                })
                .addTo(disposable)
        } else {
            getClubWithoutLocation()
        }
    }

    private fun checkinLocationGranted() {
        // The location side emits exactly one value: the first fix within 5 seconds, or the
        // placeholder when none arrives. Each organizations emission is therefore paired with that
        // same location.
        Observable.combineLatest(
            // Without a location fix within the timeout a placeholder location is emitted
            rxLocation.location()
                .updates(Config.locationRequest)
                .take(5, TimeUnit.SECONDS)
                .take(1)
                .defaultIfEmpty(Location("fake_location")),
            Organization.getAllByNetwork(appService),
            BiFunction { location: Location, organizations: List<Organization> ->
                if (location.provider == "fake_location") {
                    // The placeholder's provider name is the only sign that no real fix arrived.
                    showClubNotFound()
                } else {
                    val organization = findNearest(organizations, location)
                    // Organizations farther than 1600 by Organization.distanceTo count as out of
                    // range. For example, a nearest club at 1200 is found, while one at 2000 gives
                    // the not-found dialog.
                    if (organization == null || organization.distanceTo(location) > 1600) {
                        showClubNotFound()
                    } else {
                        // Only main flavours post a check-in to the service, and only when a
                        // stored user exists.
                        if (Flavor.isMainFlavours()) {
                            val user = User.get(requireContext())
                            user?.let {
                                appService
                                    .clubCheckIn(appUserId = user.appUserId)
                                    .subscribe({
                                        it.forEach { res ->
                                            res.value?.contains("Success")
                                        }
                                    }, {
                                        FirebaseCrashlytics.getInstance().recordException(it)
                                    }).addTo(disposable)
                            }
                        }
                        // The found dialog opens without waiting for the check-in call to finish.
                        showClubFound(organization)
                    }
                }
            })
            .attachProgressInterface(activity as ProgressInterface)
            .subscribe({
                (activity as ProgressInterface).hide()
            }, {
                // An error from either source stops the combined stream, and the error is only
                // recorded.
                FirebaseCrashlytics.getInstance().recordException(it)
            })
            .addTo(disposable)
    }

    /**
     * Without location, the first organization the network returns is treated as the club, and an
     * empty list means not found.
     */
    private fun getClubWithoutLocation() {
        Organization.getAllByNetwork(appService)
            .attachProgressInterface(activity as ProgressInterface)
            .subscribe({
                if (it.isEmpty()) {
                    showClubNotFound()
                } else {
                    showClubFound(it.first())
                }
            }, {
                FirebaseCrashlytics.getInstance().recordException(it)
            })
            .addTo(disposable)
    }


    private fun showClubFound(organization: Organization) {
        logError<BaseHomeFragment>("Closest organization: $organization")
        showDialogFragment(ClubFoundFragment.getInstance(organization))
    }

    /**
     * Sorts the whole list by distance and takes the head, so an empty list gives null. With
     * distances 3000, 800 and 1500, the club at 800 is returned.
     */
    private fun findNearest(
        organizations: List<Organization>,
        location: Location
    ): Organization? = organizations.sortedBy { it.distanceTo(location) }.firstOrNull()

    private fun showClubNotFound() {
        showDialogFragment(NoClubFoundFragment())
    }

    fun onViewMyAccountClicked() {
        showDialogFragment(ProfileFragment.getInstance(true))
    }

    fun onMoreLocationsClicked() {
        showDialogFragment(MoreLocationsFragment())
    }

    fun onLinkClicked(title: String, link: String, departmentId: Int? = null) {
        when {
            // Department ids 100 and 20 open the link in an external app; every other id, or no
            // id, opens it in WebViewFragment.
            departmentId != null && (departmentId == 100 || departmentId == 20) -> {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(link)
                    )
                )
            }
            else -> showDialogFragment(
                WebViewFragment.getInstance(
                    link,
                    title
                )
            )
        }
    }

    fun openApp(title: String, link: String, departmentId: Int?) {
        // The link is treated as a package name: the app opens if it is installed, otherwise its
        // store page opens.
        val intent = activity?.packageManager?.getLaunchIntentForPackage(link)
        if (intent != null) {
            startActivity(intent)
        } else {
            // The market URI needs a store app to handle it; without one, the web store page opens
            // instead.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$link")
                    )
                )
            } catch (anf: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$link")
                    )
                )
            }
        }
    }


    fun onProfileClicked() {
        showDialogFragment(ProfileFragment())
    }

    @CallSuper
    override fun onStart() {
        // Every start subscribes anew, using the user stored at that moment.
        super.onStart()
        User.get(requireContext())?.let { user ->
            setupItems(user)
            requireView().findViewById<ImageView>(R.id.homeHeaderProfile)
                .setOnClickListener { onProfileClicked() }
            requireView().findViewById<Button>(R.id.homeHeaderCheckIn)
                .setOnClickListener { onCheckinClicked() }
            DepartmentImage.getAll(appService)
                .subscribe({
                    setupImages(it)
                }, {
                    FirebaseCrashlytics.getInstance().recordException(it)
                })
                .addTo(disposable)
            user.getFavoriteOrganization(appService)
                .subscribe({
                    // The favorite organization goes through observedPreferences and reaches
                    // subclasses through observePreferences, not through a direct call.
                    observedPreferences.setHomeClub(it)
                }, {
                    FirebaseCrashlytics.getInstance().recordException(it)
                })
                .addTo(disposable)
            appService.getCheckinCount(appUserId = user.appUserId)
                .subscribe({
                    // Only the first result's value is used. A missing value or non-numeric text
                    // stores null.
                    observedPreferences.setCheckInsCount(it.firstOrNull()?.value?.toIntOrNull())
                }, {
                    FirebaseCrashlytics.getInstance().recordException(it)
                })
                .addTo(disposable)
            user.getScheduleList(appService)
                .subscribe({
                    setupScheduleList(it)
                }, {
                    FirebaseCrashlytics.getInstance().recordException(it)
                })
                .addTo(disposable)
        } ?: run {
            try {
                // The exception is thrown and caught so that Crashlytics gets one with a stack
                // trace; without a user, no data is loaded.
                throw NullPointerException("user is null")
            } catch (npr: NullPointerException) {
                FirebaseCrashlytics.getInstance().recordException(npr)
            }
        }
        // Runs whether or not a user exists, so preference changes still reach subclasses.
        observePreferences()
    }

    private fun observePreferences() {
        observedPreferences.observable
            .subscribe({
                // Home-club changes with a non-null organization and check-in count changes reach
                // subclasses.
                when (it) {
                    is ObservedPreferences.ObservedDataType.HomeClub ->
                        it.organization?.let(::favoriteOrganizationChanged)
                    is ObservedPreferences.ObservedDataType.CheckIn ->
                        checkInCountChanged(it.checkInCount)
                }
            }, {
                // An error ends this subscription, and later preference changes are no longer
                // delivered.
                logError<BaseHomeFragment>(it, "observePreferences failed")
            })
            .addTo(disposable)
    }

    /**
     * Called with the schedule loaded in onStart, on whatever thread the service stream emits on.
     */
    abstract fun setupScheduleList(scheduleList: List<ScheduleItem>)

    abstract fun setupImages(images: List<DepartmentImage>)


    /**
     * Called synchronously in onStart before any network result arrives.
     */
    abstract fun setupItems(user: User)

    abstract fun setupFavoriteOrganization(organization: Organization?)
    /**
     * Receives only home-club changes whose organization is non-null.
     */
    abstract fun favoriteOrganizationChanged(organization: Organization)
    /**
     * May receive null when the count could not be read or parsed.
     */
    abstract fun checkInCountChanged(checkInCount: Int?)
}
