/*
 * Robolectric tests of the home screen after sign-in. They cover the header's greeting, name,
 * department tiles and check-in count, then the home-club card with today's hours and the rows
 * that follow it. They also cover the links that open in-app pages, the dialer or the browser. The
 * expected hours depend on whether the test runs on a weekend, because the card shows only today's
 * opening hours.
 */
package com.selsalix.motionvibe

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.ui.adapter.ClubDisplayableItem
import com.selsalix.motionvibe.ui.adapter.FeaturedLinkDisplayableItem
import com.selsalix.motionvibe.ui.adapter.FindMoreLocationsDisplayableItem
import com.selsalix.motionvibe.ui.adapter.FooterDisplayableItem
import com.selsalix.motionvibe.ui.adapter.HomeClubDisplayableItem
import com.selsalix.motionvibe.ui.adapter.HomeHeaderDisplayableItem
import com.selsalix.motionvibe.ui.adapter.SubNavItemDisplayableItem
import com.selsalix.motionvibe.ui.fragment.HomeFragment
import com.selsalix.motionvibe.ui.fragment.NoInternetFragment
import com.selsalix.motionvibe.ui.fragment.WebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class HomeTest : ServiceTest() {

    /**
     * Selects which opening hours to expect, since the clubs list different hours on weekends.
     */
    private val weekend = Calendar.getInstance()[Calendar.DAY_OF_WEEK] in listOf(Calendar.SATURDAY, Calendar.SUNDAY)

    private fun MainActivity.list() = findViewById<RecyclerView>(R.id.homeRecyclerView)

    /**
     * rowOf gives the view of the list row that holds an item of that type.
     */
    private fun MainActivity.homeClubCard() = list().rowOf<HomeClubDisplayableItem>()

    private fun MainActivity.header() = list().rowOf<HomeHeaderDisplayableItem>()

    @Test
    fun showsTheMemberTheDepartmentsAndTheHomeClubWithTodaysHours() {
        val home = openHome("alex.morgan", "Vibe2024!")
        val header = home.header()
        assertEquals("Alex", header.findViewById<TextView>(R.id.homeHeaderUsername).textString())
        assertTrue(header.findViewById<TextView>(R.id.homeHeaderGreeting).textString().startsWith("Good "))
        val tiles = header.findViewById<RecyclerView>(R.id.subNavRecyclerView)
        assertEquals(listOf("Group Fitness", "Aquatics", "Personal Training"),
            (0 until tiles.items().size).map {
                tiles.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.subNavItemTitle).textString()
            })

        val card = home.homeClubCard()
        assertEquals("MotionVibe Chelsea", card.findViewById<TextView>(R.id.homeClubName).textString())
        assertEquals("250 West 23rd Street Suite 200", card.findViewById<TextView>(R.id.homeClubAddress).textString())
        assertEquals("New York, NY 10011", card.findViewById<TextView>(R.id.homeClubAddressSecondPart).textString())
        // This club keeps different hours on weekdays and on weekends.
        assertEquals(if (weekend) "07:00 - 21:00" else "05:00 - 23:00",
            card.findViewById<TextView>(R.id.homeClubTodayHours).textString())
        // The club has only one interval today, so the second hours line is left empty.
        assertEquals("", card.findViewById<TextView>(R.id.homeClubTodayHoursSecond).textString())

        // The phone button opens the dialer with the number filled in, and no call is placed.
        card.findViewById<View>(R.id.homeClubPhone).performClick()
        assertStarted(home, Intent.ACTION_DIAL, "tel:555-0101")
    }

    @Test
    fun shMemberSeesTheCheckInCountTheServiceKeeps() {
        val home = openHome("alex.morgan", "Vibe2024!")
        // The count is stored in observedPreferences apart from the screen's first load, so the
        // test waits for it before reading the header.
        waitUntil("count") { app.observedPreferences.getCheckInsCount() == 12 }
        val burn = home.header().findViewById<TextView>(R.id.homeHeaderBurn)
        // This member's header shows the count, while the member in the next test has the line
        // hidden.
        assertEquals(View.VISIBLE, burn.visibility)
        assertEquals("You checked in 12 times", burn.textString())
    }

    @Test
    fun secondIntervalShowsAndOtherMembersSeeNoCount() {
        val home = openHome("sam.patel", "Lift&Run9")
        val card = home.homeClubCard()
        assertEquals(if (weekend) "08:00 - 12:00" else "06:00 - 12:00", card.findViewById<TextView>(R.id.homeClubTodayHours).textString())
        // This club opens twice a day, and the second interval gets its own line.
        assertEquals(if (weekend) "14:00 - 18:00" else "16:00 - 22:00", card.findViewById<TextView>(R.id.homeClubTodayHoursSecond).textString())
        assertEquals(View.GONE, home.header().findViewById<View>(R.id.homeHeaderBurn).visibility)
    }

    @Test
    fun clubOpenAroundTheClockSaysSo() {
        val card = openHome("jamie.chen", "Pool&Gym3").homeClubCard()
        // A club open around the clock shows this text in place of hours.
        assertEquals("Open 24 hours", card.findViewById<TextView>(R.id.homeClubTodayHours).textString())
    }

    @Test
    fun otherClubsAndFindMoreLocationsComeBeforeTheFooter() {
        val home = openHome("alex.morgan", "Vibe2024!")
        val items = home.list().items()
        // The other clubs arrive after the first rows, so the test waits for the find-more row
        // that follows them.
        waitUntil("club rows") { items.any { it is FindMoreLocationsDisplayableItem } }

        // Takes every row from the home card on, by class name: the card, two other clubs, the
        // find-more row and the footer.
        val tail = items.dropWhile { it !is HomeClubDisplayableItem }.map { it.javaClass.simpleName }
        assertEquals(listOf("HomeClubDisplayableItem", "ClubDisplayableItem", "ClubDisplayableItem",
            "FindMoreLocationsDisplayableItem", "FooterDisplayableItem"), tail)
        assertTrue(items.last() is FooterDisplayableItem)

        // The first ClubDisplayableItem is another club, because the home club uses its own item
        // type.
        val midtown = home.list().rowOf<ClubDisplayableItem>().findViewById<Button>(R.id.connectionLinkButton)
        assertEquals("MotionVibe Midtown", midtown.text.toString())
        // A club link opens in the browser outside the app rather than in the in-app web view.
        midtown.performClick()
        assertStarted(home, Intent.ACTION_VIEW, "https://www.motionvibe.example/clubs/midtown")
    }

    @Test
    fun tilesAndFeaturedLinksOpenTheirPagesInTheWebView() {
        val home = openHome("alex.morgan", "Vibe2024!")
        val tiles = home.header().findViewById<RecyclerView>(R.id.subNavRecyclerView)
        // Taps the first department tile, which brings a WebViewFragment to the top.
        tiles.rowOf<SubNavItemDisplayableItem>().performClick()

        val page = home.waitForTop<WebViewFragment>()
        assertEquals(Links.department(11, 101, 1001), shadowOf(page.view<WebView>(R.id.webview)).lastLoadedUrl)
        // The toolbar title comes from the title the page reports, which arrives after loading, so
        // the test waits for it.
        waitUntil("title") { page.view<Toolbar>(R.id.toolbarFragmentToolbar).title == "Group Fitness" }

        // Back removes the web page, so the home list is reachable again.
        home.onBackPressed()
        // Picks the featured link whose title is FAQ.
        home.list().rowOf<FeaturedLinkDisplayableItem> { it.title == "FAQ" }
            .findViewById<View>(R.id.featuredLinkButton).performClick()
        assertEquals(Links.faq(), shadowOf(home.waitForTop<WebViewFragment>().view<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun vibeTabShowsTheNetworksFeedInTheHeader() {
        val header = openHome("alex.morgan", "Vibe2024!").header()
        // The vibe tab hides the tile grid and shows a header web view that loads the network's
        // feed.
        header.findViewById<View>(R.id.subNavVibe).performClick()

        val feed = header.findViewById<WebView>(R.id.subNavWebView)
        assertEquals(View.VISIBLE, feed.visibility)
        assertEquals(View.GONE, header.findViewById<View>(R.id.subNavRecyclerView).visibility)
        assertEquals(Links.vibe(), shadowOf(feed).lastLoadedUrl)
    }

    @Test
    fun withoutNetworkALinkShowsNoInternet() {
        val home = openHome("alex.morgan", "Vibe2024!")
        // Once offline, the connectivity check fails, so checkConnectionAndLoadUrl shows
        // NoInternetFragment instead of loading the page.
        goOffline()
        home.list().rowOf<FeaturedLinkDisplayableItem>().findViewById<View>(R.id.featuredLinkButton).performClick()

        home.waitForTop<NoInternetFragment>()
        // The web view fragment is still added beneath the no-internet dialog, and the home
        // fragment stays first.
        assertTrue(home.supportFragmentManager.fragments.any { it is WebViewFragment })
        assertTrue(home.supportFragmentManager.fragments.first() is HomeFragment)
    }
}
