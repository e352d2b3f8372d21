/*
 * Shows the signed-in user's profile: a toolbar with the user's name, an optional circular avatar,
 * and three tab labels (timeline, account, achievement) that share one WebView. onCreate reads the
 * start-tab flag that getInstance stored, and onViewCreated then applies flavor-specific tweaks,
 * wires the tabs and opens the starting tab through its own click listener. selectTab keeps the
 * highlight on the clicked label. The toolbar menu opens the About dialog or logs out; logout
 * clears saved credentials, calls the backend logout and then returns to LoginActivity whether
 * that call succeeds or fails.
 */
package com.selsalix.motionvibe.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.Links
import com.selsalix.motionvibe.LoginActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.api.model.logOut
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.UserPreferences
import com.selsalix.motionvibe.utils.attachProgressInterface
import com.selsalix.motionvibe.utils.checkConnectionAndLoadUrl
import com.selsalix.motionvibe.utils.loadCircularDrawable
import com.selsalix.motionvibe.utils.setup
import com.selsalix.motionvibe.utils.showDialogFragment
import io.reactivex.rxkotlin.addTo

class ProfileFragment : BaseFragment() {

    companion object {
        /**
         * The same constant is used to write the flag in getInstance and to read it in onCreate,
         * so the two stay in step.
         */
        val KEY_GO_TO_ACCOUNT = "GO_TO_ACCOUNT_KEY"

        /**
         * Passing true opens the Account tab first; the default false opens Timeline.
         */
        fun getInstance(goToAccount: Boolean = false): ProfileFragment {
            val instance = ProfileFragment()
            val arguments = Bundle()
            arguments.putBoolean(KEY_GO_TO_ACCOUNT, goToAccount)
            instance.arguments = arguments
            return instance
        }
    }

    override val layoutId: Int = R.layout.fragment_profile

    /**
     * Set only in onCreate and read in onViewCreated, which runs after it; stays false if the
     * fragment was built without arguments.
     */
    private var goToAccount = false

    override val navigationSettings: NavigationSettings? = null
    /**
     * Lazy because requireContext throws until the fragment is attached; the first access is in
     * logout, which runs from a menu click on a live view.
     */
    private val userPrefs: UserPreferences by lazy {
        UserPreferences(requireContext())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle falls back to false, so the Timeline tab opens.
        goToAccount = arguments?.getBoolean(KEY_GO_TO_ACCOUNT, false) ?: false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // For main flavours or any listed flavor, the achievement tab is hidden and the other two
        // labels get "MY " in front of their string resource text. This list is not the same as
        // the one in showOrHideProfilePicture: this one includes merritgoogle, and that one
        // includes healthtrax.
        if (Flavor.isMainFlavours() || Flavor.flavor == Flavor.merritgoogle
                || Flavor.flavor == Flavor.wac
                || Flavor.flavor == Flavor.ymcahonolulu
                || Flavor.flavor == Flavor.villasport
                || Flavor.flavor == Flavor.ymcaaustin
                || Flavor.flavor == Flavor.ymcacincinnati
                || Flavor.flavor == Flavor.transformationsfitness
                || Flavor.flavor == Flavor.ymcaoldcolony
                || Flavor.flavor == Flavor.ymcafoothills
                || Flavor.flavor == Flavor.ymcamarshall
                || Flavor.flavor == Flavor.ymcakeenefamily
                || Flavor.flavor == Flavor.ymcainlandnw
                || Flavor.flavor == Flavor.fitnessedge
                || Flavor.flavor == Flavor.focusonfitness
                || Flavor.flavor == Flavor.newmilford
                || Flavor.flavor == Flavor.kohlsfitness
                || Flavor.flavor == Flavor.rockcreek
                || Flavor.flavor == Flavor.ironboundgym
                || Flavor.flavor == Flavor.jccns
                || Flavor.flavor == Flavor.ymcakalamazoo
                || Flavor.flavor == Flavor.ymcamontclair
                || Flavor.flavor == Flavor.ymcaracinefamily
                || Flavor.flavor == Flavor.ymcaacrc
                || Flavor.flavor == Flavor.ymcamankatofamily
                || Flavor.flavor == Flavor.ymcahopkinsville
                || Flavor.flavor == Flavor.ymcanorthwestern
                || Flavor.flavor == Flavor.ymcahampshire
                || Flavor.flavor == Flavor.galterlifecenter
                || Flavor.flavor == Flavor.ymcariverbrook
                || Flavor.flavor == Flavor.ymcametronorth
                || Flavor.flavor == Flavor.ymcanorthernrock
        ) {
            requireView().findViewById<TextView>(R.id.profileAchievement).apply {
                visibility = View.GONE
            }
            requireView().findViewById<TextView>(R.id.profileTimeline).apply {
                text =
                        "MY ${requireContext().getText(R.string.profile_timeline)}"
            }
            requireView().findViewById<TextView>(R.id.profileAccount).apply {
                text =
                        "MY ${requireContext().getText(R.string.profile_account)}"
            }
        }
        // The host activity must implement ProgressInterface, or this cast throws; logout relies
        // on the same cast.
        requireView().findViewById<WebView>(R.id.profileWebView).setup(
                progressInterface = activity as ProgressInterface
        )

        // If no stored user is found, none of this block runs: the toolbar gets no title or menu,
        // the tabs get no listeners and the WebView loads nothing.
        User.get(requireContext())?.let { user ->
            setupToolbar(user)
            showOrHideProfilePicture(user)

            // Each tab listener captures this user and builds its URL from appUserId and
            // favoriteOrganizationID. It then passes the clicked view to selectTab, so the content
            // and the highlight change together.
            requireView().findViewById<TextView>(R.id.profileTimeline).setOnClickListener {
                requireView().findViewById<WebView>(R.id.profileWebView)
                        .checkConnectionAndLoadUrl(Links.timeline(user.appUserId, user.favoriteOrganizationID))
                selectTab(it)
            }
            requireView().findViewById<TextView>(R.id.profileAccount).setOnClickListener {
                requireView().findViewById<WebView>(R.id.profileWebView)
                        .checkConnectionAndLoadUrl(Links.account(user.appUserId, user.favoriteOrganizationID))
                selectTab(it)
            }
            requireView().findViewById<TextView>(R.id.profileAchievement).setOnClickListener {
                requireView().findViewById<WebView>(R.id.profileWebView)
                        .checkConnectionAndLoadUrl(Links.achievement(user.appUserId, user.favoriteOrganizationID))
                selectTab(it)
            }

            // callOnClick runs the listener just set, so the first page load and the first
            // highlight follow the same path as a tap. It must stay after the listeners are
            // attached.
            if (goToAccount) {
                requireView().findViewById<TextView>(R.id.profileAccount).callOnClick()
            } else {
                requireView().findViewById<TextView>(R.id.profileTimeline).callOnClick()
            }
        }
    }

    private fun showOrHideProfilePicture(user: User) {
        // The picture shows only when the build is not a main flavour and is not any flavor listed
        // here. For example, a main flavour, or ymcaaustin, gets GONE.
        requireView().findViewById<ImageView>(R.id.profileImage).visibility = if (Flavor.isMainFlavours().not()
                && Flavor.flavor != Flavor.healthtrax
                && Flavor.flavor != Flavor.wac
                && Flavor.flavor != Flavor.villasport
                && Flavor.flavor != Flavor.ymcahonolulu
                && Flavor.flavor != Flavor.ymcaaustin
                && Flavor.flavor != Flavor.ymcacincinnati
                && Flavor.flavor != Flavor.transformationsfitness
                && Flavor.flavor != Flavor.ymcaoldcolony
                && Flavor.flavor != Flavor.ymcafoothills
                && Flavor.flavor != Flavor.ymcamarshall
                && Flavor.flavor != Flavor.ymcakeenefamily
                && Flavor.flavor != Flavor.ymcainlandnw
                && Flavor.flavor != Flavor.fitnessedge
                && Flavor.flavor != Flavor.focusonfitness
                && Flavor.flavor != Flavor.newmilford
                && Flavor.flavor != Flavor.kohlsfitness
                && Flavor.flavor != Flavor.rockcreek
                && Flavor.flavor != Flavor.ironboundgym
                && Flavor.flavor != Flavor.jccns
                && Flavor.flavor != Flavor.ymcakalamazoo
                && Flavor.flavor != Flavor.ymcamontclair
                && Flavor.flavor != Flavor.ymcaracinefamily
                && Flavor.flavor != Flavor.ymcaacrc
                && Flavor.flavor != Flavor.ymcamankatofamily
                && Flavor.flavor != Flavor.ymcahopkinsville
                && Flavor.flavor != Flavor.ymcanorthwestern
                && Flavor.flavor != Flavor.ymcahampshire
                && Flavor.flavor != Flavor.galterlifecenter
                && Flavor.flavor != Flavor.ymcariverbrook
                && Flavor.flavor != Flavor.ymcametronorth
                && Flavor.flavor != Flavor.ymcanorthernrock) View.VISIBLE else View.GONE
        // The image is loaded even when it is hidden; a null file name is replaced with an empty
        // string so the loader always gets a non-null argument.
        requireView().findViewById<ImageView>(R.id.profileImage).loadCircularDrawable(
                user.profileFileName ?: ""
        )
    }

    /**
     * The when branches compare the passed view with each tab found by id, so only those three
     * views change the colors. Any other view leaves all backgrounds as they are. The chosen tab
     * gets black35 and the other two get black15.
     */
    internal fun selectTab(button: View) {
        val colorTabSelected = ContextCompat.getColor(requireContext(), R.color.black35)
        val colorTabUnselected = ContextCompat.getColor(requireContext(), R.color.black15)
        when (button) {
            requireView().findViewById<TextView>(R.id.profileAchievement) -> {
                requireView().findViewById<TextView>(R.id.profileAchievement).setBackgroundColor(colorTabSelected)
                requireView().findViewById<TextView>(R.id.profileTimeline).setBackgroundColor(colorTabUnselected)
                requireView().findViewById<TextView>(R.id.profileAccount).setBackgroundColor(colorTabUnselected)
            }
            requireView().findViewById<TextView>(R.id.profileTimeline) -> {
                requireView().findViewById<TextView>(R.id.profileAchievement).setBackgroundColor(colorTabUnselected)
                requireView().findViewById<TextView>(R.id.profileTimeline).setBackgroundColor(colorTabSelected)
                requireView().findViewById<TextView>(R.id.profileAccount).setBackgroundColor(colorTabUnselected)
            }
            requireView().findViewById<TextView>(R.id.profileAccount) -> {
                requireView().findViewById<TextView>(R.id.profileAchievement).setBackgroundColor(colorTabUnselected)
                requireView().findViewById<TextView>(R.id.profileTimeline).setBackgroundColor(colorTabUnselected)
                requireView().findViewById<TextView>(R.id.profileAccount).setBackgroundColor(colorTabSelected)
            }
        }
    }

    /**
     * The up arrow behaves like the system back button. Menu clicks return true for the two
     * handled items so the event is consumed, and false for anything else.
     */
    private fun setupToolbar(user: User) {
        requireView().findViewById<Toolbar>(R.id.profileFragmentToolbar).apply {
            setNavigationIcon(R.drawable.ic_up_arrow)
            title = user.fullName
            setNavigationOnClickListener {
                requireActivity().onBackPressed()
            }
            inflateMenu(R.menu.menu_profile)
            setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.profileMenuAbout -> {
                        showAbout()
                        true
                    }
                    R.id.profileMenuLogout -> {
                        logout(user)
                        true
                    }
                    else -> false
                }
            }
        }
    }

    /**
     * The saved username and password are cleared before the network call, so they are gone even
     * if logOut fails.
     */
    private fun logout(user: User) {
        userPrefs.loginPassword = null
        userPrefs.loginUsername = null

        // The progress indicator is driven by the host activity while logOut runs. The
        // subscription is added to the inherited disposable so it can be disposed together with
        // the fragment's other subscriptions.
        user.logOut(appService, requireContext())
                .attachProgressInterface(activity as ProgressInterface)
                .subscribe({
                    requireActivity().finish()
                    startActivity(Intent(activity, LoginActivity::class.java))
                }, {
                    FirebaseCrashlytics.getInstance().recordException(it)
                    requireActivity().finish()
                    startActivity(Intent(activity, LoginActivity::class.java))
                })
                .addTo(disposable)
    }

    /**
     * Opens AboutUsFragment as a dialog through the shared showDialogFragment helper.
     */
    private fun showAbout() {
        showDialogFragment(AboutUsFragment())
    }
}
