/*
 * Final sign-up step: takes a user, a new username and a new password from the arguments, lists
 * the user's organizations as checkable clubs, and once one is checked sends all three through
 * User.updateInfo with that club's ID as the home club. The fragment must be built with
 * getInstance, since onCreate reads its arguments unconditionally. The list loads in onStart only
 * while the adapter is empty, and the sign-up button stays disabled until onOrganizationChecked
 * runs. On a successful response the user is saved and MainActivity starts; otherwise the last
 * response value is toasted.
 */
package com.selsalix.motionvibe.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.IdValueResponse
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.ui.adapter.CheckableClubDisplayableItem
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.attachProgressInterface
import io.reactivex.rxkotlin.addTo

class SignUp3Fragment : BaseFragment() {

    companion object {
        val KEY_USER = "user"
        val KEY_USERNAME = "username"
        val KEY_PASSWORD = "password"

        /**
         * The user goes into the Bundle as a Gson JSON string, and onCreate turns it back into a
         * User under the same key.
         */
        fun getInstance(user: User, newUsername: String, newPassword: String) = SignUp3Fragment().apply {
            arguments = Bundle().apply {
                putString(KEY_USER, Gson().toJson(user))
                putString(KEY_USERNAME, newUsername)
                putString(KEY_PASSWORD, newPassword)
            }
        }
    }

    override val navigationSettings: NavigationSettings? = null

    override val layoutId: Int = R.layout.fragment_sign_up_3

    private val adapter = DelegateAdapter()

    private lateinit var user: User
    private lateinit var newUsername: String
    private lateinit var newPassword: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments!! throws when the fragment was not created through getInstance.
        user = Gson().fromJson(arguments!!.getString(KEY_USER), User::class.java)
        newUsername = arguments!!.getString(KEY_USERNAME).toString()
        newPassword = arguments!!.getString(KEY_PASSWORD).toString()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The button stays disabled until a club is checked, because the click listener that sends
        // the update is only set in onOrganizationChecked.
        signUpButton.isEnabled = false
        // Change animations are turned off so notifyItemChanged redraws an unchecked item in place
        // without a crossfade.
        with(signUpRecycler) {
            // The left side is the RecyclerView's adapter, so the fragment's field has to be named
            // explicitly to get past the shadowing.
            adapter = this@SignUp3Fragment.adapter
            layoutManager = LinearLayoutManager(this@SignUp3Fragment.context)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
    }

    override fun onStart() {
        super.onStart()
        // The adapter is a field that outlives the view, so a restart with items already loaded
        // skips the request.
        if (adapter.isEmpty()) {
            // Each loaded organization becomes a checkable item whose callback is
            // onOrganizationChecked; errors are only recorded in Crashlytics, with no message to
            // the user.
            user.getOrganizations(appService)
                .attachProgressInterface(activity as ProgressInterface)
                .subscribe({ clubList ->
                    adapter.updateItems(clubList.map { CheckableClubDisplayableItem(it) {onOrganizationChecked(it)} })
                }, { FirebaseCrashlytics.getInstance().recordException(it) })
                .addTo(disposable)
        }
    }

    // Enables sign-up for the picked club and unchecks every other club
    fun onOrganizationChecked(organization: Organization) {
        signUpButton.isEnabled = true
        // Each check replaces the listener, so a tap sends the most recently checked organization.
        signUpButton.setOnClickListener { updateUser(organization) }
        // The cast holds because onStart fills the adapter only with CheckableClubDisplayableItem.
        adapter.map { it as CheckableClubDisplayableItem }
            .forEachIndexed { index, clubDisplayableItem ->
                if (clubDisplayableItem.organization != organization) {
                    val checked = clubDisplayableItem.isItemChecked
                    clubDisplayableItem.isItemChecked = false
                    // Only items that were checked get redrawn, and items that were already
                    // unchecked are left alone.
                    if (checked) adapter.notifyItemChanged(index)
                }
            }
    }

    private fun updateUser(organization: Organization) {
        user.updateInfo(appService, newUserName = newUsername, newPassword = newPassword, newHomeClubId = organization.organizationID)
            .attachProgressInterface(activity as ProgressInterface)
            .subscribe({
                // The update counts as successful when any response value contains the text
                // Success, so one Success entry among several other entries still saves the user
                // and moves on.
                if (it.any { it.value.contains("Success") }) {
                    user.save(requireContext())
                    startActivity(Intent(context, MainActivity::class.java))
                } else {
                    // Otherwise the value of the last response is shown as the message.
                    showMessage(it.last())
                }
            }, {
                // Request errors are both shown to the user and recorded.
                Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                FirebaseCrashlytics.getInstance().recordException(it)
            })
            .addTo(disposable)
    }

    private fun showMessage(response: IdValueResponse) {
        Toast.makeText(context, response.value, Toast.LENGTH_SHORT).show()
    }
}

// Lookups of the fragment layout's views
private val Fragment.signUpButton: Button get() = requireView().findViewById(R.id.signUpButton)
/**
 * requireView throws outside the view's lifetime, so these lookups only work from onViewCreated
 * until the view is destroyed.
 */
private val Fragment.signUpRecycler: RecyclerView get() = requireView().findViewById(R.id.signUpRecycler)
