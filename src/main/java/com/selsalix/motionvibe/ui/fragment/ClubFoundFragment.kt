/*
 * Shows the details of one club. The chosen organization arrives as JSON in the fragment
 * arguments. Each start reloads the user's schedule and rebuilds the list in this order: a club
 * card, a summary, then one row per activity the user is registered for but not yet checked in.
 * When the user has a member ID, it is drawn as a barcode; outside the healthtrax flavor, tapping
 * the barcode checks the user in to every listed activity at once. Check-in and unregister both
 * call setup again when they finish, and every subscription is added to the base class's
 * disposable.
 */
package com.selsalix.motionvibe.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.api.model.ScheduleItem
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.ui.adapter.ActivityDisplayableItem
import com.selsalix.motionvibe.ui.adapter.ActivitySummaryDisplayableItem
import com.selsalix.motionvibe.ui.adapter.ClosestClubDisplayableItem
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.Utils
import com.selsalix.motionvibe.utils.attachProgressInterface
import com.selsalix.motionvibe.utils.setupAsBarcodeView
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo

class ClubFoundFragment : BaseFragment() {

    override val layoutId: Int = R.layout.fragment_club_found

    override val navigationSettings: NavigationSettings? = null

    val adapter = DelegateAdapter()

    /**
     * Decoded once, on first use, from the JSON that getInstance stores, so the arguments must
     * already be set by then.
     */
    val selectedOrganization: Organization by lazy {
        val json = arguments!!.getString("selected_organization")
        Gson().fromJson(json, Organization::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        clubFoundRecycler.adapter = adapter
        clubFoundRecycler.layoutManager = LinearLayoutManager(context)
    }

    /**
     * Because setup runs on every start, coming back to the screen refreshes the list.
     */
    override fun onStart() {
        super.onStart()
        setup()
    }

    private fun setup() {
        // Without a stored user nothing is loaded and the list stays as it was.
        val user = User.get(requireContext()) ?: return
        // While the list is still empty the progress is shown inside it, otherwise by the activity
        val progressInterface: ProgressInterface = when {
            adapter.isEmpty() -> adapter
            else -> activity as ProgressInterface
        }

        user.getScheduleList(appService).attachProgressInterface(progressInterface)
                .subscribe({ it ->
                    val displayableItems = arrayListOf<DiffUtilDisplayableItem>()

                    val closestClubDisplayable = ClosestClubDisplayableItem(selectedOrganization) {
                        Utils.callNumber(it, requireContext())
                    }
                    displayableItems.add(closestClubDisplayable)

                    // Keeps only items that are registered and not checked in. For example, three
                    // registered items where one is already checked in give two activity rows.
                    val actualItems = it.filter { it.isRegistered && !it.isCheckedIn }
                    val summaryDisplayableItem = ActivitySummaryDisplayableItem(actualItems, user)
                    displayableItems.add(summaryDisplayableItem)

                    val activityDisplayableItems = actualItems.map {
                        ActivityDisplayableItem(it, this::onUnregisterClicked)
                    }
                    displayableItems.addAll(activityDisplayableItems)

                    val memberId = user.memberId
                    // With a null or blank member ID the barcode view is left untouched.
                    if (!memberId.isNullOrBlank()) {
                        when (Flavor.flavor) {
                            Flavor.healthtrax -> {
                                clubFoundBarcode.setupAsBarcodeView(memberId, null)
                            }
                            else -> {
                                clubFoundBarcode.setupAsBarcodeView(memberId, this::onCheckInClicked)
                            }
                        }
                    }

                    // Replaces the whole list each time, so the club card is always first and the
                    // summary second.
                    adapter.updateItems(displayableItems)
                }, {
                    FirebaseCrashlytics.getInstance().recordException(it)
                })
                .addTo(disposable)
    }

    fun onCheckInClicked() {
        val user = User.get(requireContext()) ?: return
        val activityDisplayableItems = adapter.filterIsInstance<ActivityDisplayableItem>()

        if (activityDisplayableItems.isEmpty()) {
            return
        }

        val activitiesToCheckIn = activityDisplayableItems.map { it.activity }
        val requests = Observable.fromIterable(activitiesToCheckIn)
                .flatMap { it.checkIn(user.appUserId, appService).take(1).map { it.first() } }
                .toList()

        requests.attachProgressInterface(activity as ProgressInterface)
                .subscribe({
                    // An ID of "0" marks a failed check-in. For three results with two successes,
                    // the partial message is given 2 and 3.
                    val successList = it.filter { it.ID != "0" }
                    val errorList = it.filter { it.ID == "0" }
                    val message = when {
                        // When nothing succeeded, the text of the first failure is shown, or a
                        // generic error if there is none.
                        successList.isEmpty() -> errorList.firstOrNull()?.value ?: getString(R.string.unknown_error)
                        it.size == successList.size -> getString(R.string.club_activity_checkin_success)
                        else -> getString(R.string.club_activity_checkin_successPartial, successList.size, it.size)
                    }
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                    // The list is reloaded on success and on error, so it matches what the server
                    // now returns.
                    setup()
                }, {
                    FirebaseCrashlytics.getInstance().recordException(it)
                    Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_LONG).show()
                    setup()
                })
                .addTo(disposable)
    }

    fun onUnregisterClicked(scheduleItem: ScheduleItem) {
        val user = User.get(requireContext()) ?: return
        // On success the list is reloaded. Errors are only recorded, with no message to the user.
        val request = scheduleItem.unregister(user.appUserId, appService)
        request.attachProgressInterface(activity as ProgressInterface)
                .subscribe({
                    setup()
                }, {
                    FirebaseCrashlytics.getInstance().recordException(it)
                })
                .addTo(disposable)
    }

    companion object {

        /**
         * Stores the organization as JSON under the same key that selectedOrganization reads.
         */
        fun getInstance(organization: Organization): ClubFoundFragment {
            return ClubFoundFragment().apply {
                arguments = Bundle().also {
                    val json = Gson().toJson(organization)
                    it.putString("selected_organization", json)
                }
            }
        }

    }
}

// Lookups of the fragment layout's views
private val Fragment.clubFoundRecycler: RecyclerView get() = requireView().findViewById(R.id.clubFoundRecycler)
/**
 * Both lookups go through requireView, so they throw if used before the view exists or after it is
 * destroyed.
 */
private val Fragment.clubFoundBarcode: View get() = requireView().findViewById(R.id.clubFoundBarcode)
