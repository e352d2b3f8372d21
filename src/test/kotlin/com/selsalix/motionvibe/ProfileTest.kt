/*
 * Drives the profile screen through the app's real activities against the local club service. Each
 * test signs in, opens the profile from the home list's header row, and then works either its tabs
 * or its toolbar menu. The openProfile helper and the menu extension keep that route in one place,
 * while ServiceTest supplies the sign-in, the app instance and the service. The logout tests check
 * the same event from three sides: the started LoginActivity, the cleared stored user and, while
 * the service runs, the server no longer knowing the session.
 */
package com.selsalix.motionvibe

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.adapter.HomeHeaderDisplayableItem
import com.selsalix.motionvibe.ui.fragment.AboutUsFragment
import com.selsalix.motionvibe.ui.fragment.ProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class ProfileTest : ServiceTest() {

    /**
     * Clicks the profile control inside the home header row. rowOf scrolls that row into view
     * first, and waitForTop takes the fragment type it waits for from the return type.
     */
    private fun openProfile(home: MainActivity): ProfileFragment {
        home.findViewById<RecyclerView>(R.id.homeRecyclerView).rowOf<HomeHeaderDisplayableItem>()
            .findViewById<View>(R.id.homeHeaderProfile).performClick()
        return home.waitForTop()
    }

    /**
     * Fires the toolbar menu item with this id as if it had been chosen, with no flags, so the
     * fragment's menu handler runs directly.
     */
    private fun ProfileFragment.menu(id: Int) =
        view<Toolbar>(R.id.profileFragmentToolbar).menu.performIdentifierAction(id, 0)

    @Test
    fun tabsLoadTheMembersPagesAndMarkTheChosenOne() {
        val profile = openProfile(openHome("alex.morgan", "Vibe2024!"))
        // The shadow is taken once and read after each click, because lastLoadedUrl reports the
        // most recent load.
        val web = shadowOf(profile.view<WebView>(R.id.profileWebView))
        assertEquals("Alex Morgan", profile.view<Toolbar>(R.id.profileFragmentToolbar).title)
        assertEquals(Links.timeline(1001, 101), web.lastLoadedUrl)

        // Tabs show selection through a plain colour background, so the backgrounds are cast to
        // ColorDrawable. Any other drawable would fail the test with a cast error.
        val selected = ContextCompat.getColor(app, R.color.black35)
        for ((tab, url) in listOf(R.id.profileAccount to Links.account(1001, 101),
                R.id.profileAchievement to Links.achievement(1001, 101))) {
            profile.view<TextView>(tab).performClick()
            assertEquals(url, web.lastLoadedUrl)
            assertEquals(selected, (profile.view<TextView>(tab).background as ColorDrawable).color)
            assertTrue((profile.view<TextView>(R.id.profileTimeline).background as ColorDrawable).color != selected)
        }
    }

    @Test
    fun aboutShowsTheAppNameAndVersion() {
        val profile = openProfile(openHome("alex.morgan", "Vibe2024!"))
        profile.menu(R.id.profileMenuAbout)

        val about = profile.requireActivity().waitForTop<AboutUsFragment>()
        assertEquals("MotionVibe", about.view<TextView>(R.id.aboutAppName).textString())
        assertEquals("Version 4.8.30", about.view<TextView>(R.id.aboutVersion).textString())
    }

    @Test
    fun logOutEndsTheSessionAndTheNextStartAsksForCredentials() {
        val home = openHome("alex.morgan", "Vibe2024!")
        // Read before logging out, because afterwards User.get gives null.
        val session = User.get(app)!!.sessionId!!
        openProfile(home).menu(R.id.profileMenuLogout)

        waitUntil("LoginActivity") { shadowOf(home).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        assertTrue(home.isFinishing)
        assertNull(User.get(app))

        var appUserId: Int? = null
        // Asks the service about the old session directly. The local service answers a session it
        // no longer holds with AppUserID 0, so 0 shows that the logout reached the server.
        app.appService.getUserInfo(session).subscribe { appUserId = it.appUserId }
        waitUntil("user info") { appUserId != null }
        assertEquals(0, appUserId)

        // A fresh LoginActivity must start nothing. The test takes that as the screen asking for
        // credentials again.
        val next = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertNull(shadowOf(next).nextStartedActivity)
    }

    @Test
    fun logOutReturnsToLoginEvenWhenTheServiceFails() {
        val home = openHome("alex.morgan", "Vibe2024!")
        val profile = openProfile(home)
        // Stopping the service makes the logout request fail, yet the app must still clear the
        // user and return to login. The later @After stop call then finds nothing running and does
        // nothing.
        service.stop()
        profile.menu(R.id.profileMenuLogout)

        waitUntil("LoginActivity") { shadowOf(home).peekNextStartedActivity() != null }
        assertNull(User.get(app))
    }
}
