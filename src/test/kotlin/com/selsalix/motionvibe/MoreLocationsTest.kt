/*
 * Robolectric tests of the more-locations screen, opened from the home list's find-more row. They
 * check that clubs are grouped under home club and more locations. They also check that choosing a
 * new home club reaches the saved member, the preferences and the home card. Finally, they check
 * that the call and map buttons start outside handlers.
 */
package com.selsalix.motionvibe

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.adapter.ClubDetailedDisplayableItem
import com.selsalix.motionvibe.ui.adapter.ClubLocationGroupDisplayableItem
import com.selsalix.motionvibe.ui.adapter.FindMoreLocationsDisplayableItem
import com.selsalix.motionvibe.ui.adapter.HomeClubDisplayableItem
import com.selsalix.motionvibe.ui.fragment.MoreLocationsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class MoreLocationsTest : ServiceTest() {

    /**
     * Waits for the find-more row, taps its link, then waits until the club list has loaded.
     */
    private fun openMoreLocations(home: MainActivity): MoreLocationsFragment {
        val list = home.findViewById<RecyclerView>(R.id.homeRecyclerView)
        waitUntil("find more row") { list.items().any { it is FindMoreLocationsDisplayableItem } }
        list.rowOf<FindMoreLocationsDisplayableItem>().findViewById<View>(R.id.findMoreLocationsLinkButton).performClick()
        val more = home.waitForTop<MoreLocationsFragment>()
        waitUntil("clubs") { more.list().items().isNotEmpty() }
        return more
    }

    private fun MoreLocationsFragment.list() = view<RecyclerView>(R.id.locationsRecyclerView)

    /**
     * The list as lines: group titles, and club names with a star for the home club.
     */
    private fun MoreLocationsFragment.lines() = list().items().map {
        // Rows of any other type appear as their class name, so an unexpected row makes the
        // compared list differ.
        when (it) {
            is ClubLocationGroupDisplayableItem -> getString(it.title)
            is ClubDetailedDisplayableItem -> it.club.organizationName + if (it.isHomeClub) " *" else ""
            else -> it.javaClass.simpleName
        }
    }

    /**
     * Finds a club row by its organization name.
     */
    private fun MoreLocationsFragment.row(name: String) =
        list().rowOf<ClubDetailedDisplayableItem> { it.club.organizationName == name }

    @Test
    fun groupsTheHomeClubFirst() {
        val more = openMoreLocations(openHome("alex.morgan", "Vibe2024!"))
        // The home club is listed alone under its own group and marked with a star.
        assertEquals(listOf("Home club", "MotionVibe Chelsea *", "More locations", "MotionVibe Midtown", "MotionVibe East Village"),
            more.lines())
        // Opening hours are folded into day ranges, weekdays first and the weekend after.
        assertEquals("Mon-Fri 05:00 - 23:00, Sat-Sun 07:00 - 21:00",
            more.row("MotionVibe Chelsea").findViewById<TextView>(R.id.clubLocationClubOpenHours).textString())
    }

    @Test
    fun choosingAnotherHomeClubUpdatesTheServiceTheListAndTheHomeCard() {
        val home = openHome("alex.morgan", "Vibe2024!")
        val more = openMoreLocations(home)
        // Tapping the home-club icon on another club makes that club the home club.
        more.row("MotionVibe Midtown").findViewById<View>(R.id.clubLocationHomeClubIcon).performClick()

        val popup = more.view<View>(R.id.clubUpdatedPopup)
        // The change goes through the service first, so the test waits for the confirmation popup.
        waitUntil("popup") { popup.visibility == View.VISIBLE }
        assertEquals("MotionVibe Midtown", popup.findViewById<TextView>(R.id.updatedHomeClubName).textString())
        assertEquals("New York, NY 10036", popup.findViewById<TextView>(R.id.updatedHomeClubAddress2).textString())
        // The list regroups: the new home club moves to the top, and the former one goes to the
        // head of the other group.
        assertEquals(listOf("Home club", "MotionVibe Midtown *", "More locations", "MotionVibe Chelsea", "MotionVibe East Village"),
            more.lines())
        // The choice is saved both in the stored member and in observedPreferences.
        assertEquals(102, User.get(app)?.favoriteOrganizationID)
        assertEquals(102, app.observedPreferences.getHomeClub()?.organizationID)

        // The home card, on the activity underneath, already shows the new club.
        val card = home.findViewById<RecyclerView>(R.id.homeRecyclerView).rowOf<HomeClubDisplayableItem>()
        assertEquals("MotionVibe Midtown", card.findViewById<TextView>(R.id.homeClubName).textString())

        // The OK button hides the popup.
        popup.findViewById<View>(R.id.updatedHomeClubOkButton).performClick()
        assertEquals(View.GONE, popup.visibility)
        // The new home club's icon no longer chooses a club.
        assertFalse(more.row("MotionVibe Midtown").findViewById<View>(R.id.clubLocationHomeClubIcon).performClick())
    }

    @Test
    fun callAndMapItStartTheDialerAndTheMap() {
        val home = openHome("alex.morgan", "Vibe2024!")
        val packages = shadowOf(app.packageManager)
        // Registers a resolving activity for each intent, so code that checks for a handler before
        // starting one will go ahead.
        for (intent in listOf(Intent(Intent.ACTION_DIAL, Uri.parse("tel:555-0101")),
                Intent(Intent.ACTION_VIEW, Uri.parse("geo:40.7440,-73.9990?q=250%20West%2023rd%20Street%20New%20York%2010011")))) {
            packages.addResolveInfoForIntent(intent, ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = "com.example.handler"; name = "Handler" }
            })
        }
        val chelsea = openMoreLocations(home).row("MotionVibe Chelsea")

        // Call and map it are both started from the host activity, which is where the test looks
        // for them.
        chelsea.findViewById<View>(R.id.clubLocationClubCall).performClick()
        assertStarted(home, Intent.ACTION_DIAL, "tel:555-0101")
        chelsea.findViewById<View>(R.id.clubLocationClubMapIt).performClick()
        assertStarted(home, Intent.ACTION_VIEW, "geo:40.7440,-73.9990?q=250%20West%2023rd%20Street%20New%20York%2010011")
    }
}
