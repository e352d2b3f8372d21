/*
 * Robolectric tests of the check-in flow. Each test signs a member in, taps check in on the home
 * header, then supplies a GPS fix or a permission answer. It then checks which fragment comes to
 * the top and what its list, barcode and toasts show. The fix's coordinates decide whether a club
 * is found, and the toasts after a barcode tap report what the service answered for each booked
 * activity.
 */
package com.selsalix.motionvibe

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.ui.adapter.ActivityDisplayableItem
import com.selsalix.motionvibe.ui.adapter.ActivitySummaryDisplayableItem
import com.selsalix.motionvibe.ui.adapter.ClubNotFoundTitleDisplayableItem
import com.selsalix.motionvibe.ui.adapter.ClubNotFoundTroubleshootingDisplayableItem
import com.selsalix.motionvibe.ui.adapter.HomeHeaderDisplayableItem
import com.selsalix.motionvibe.ui.fragment.ClubFoundFragment
import com.selsalix.motionvibe.ui.fragment.NoClubFoundFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import com.selsalix.motionvibe.Config as AppConfig

/**
 * A 2000dp-tall screen lets the RecyclerView lay out more rows at once, since it only creates
 * views for the rows that fit.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class CheckInTest : ServiceTest() {

    /**
     * Latitude to longitude pairs, in the order that checkInAt reads them; a fix at either one
     * finds a club.
     */
    private val chelsea = 40.7441 to -73.9991
    private val midtown = 40.7581 to -73.9856

    private fun tapCheckIn(home: MainActivity) {
        home.findViewById<RecyclerView>(R.id.homeRecyclerView).rowOf<HomeHeaderDisplayableItem>()
            .findViewById<View>(R.id.homeHeaderCheckIn).performClick()
        waitUntil { true }
    }

    /**
     * Signs in, grants the location permission, taps check in and sends a GPS fix from where.
     */
    private fun checkInAt(username: String, password: String, where: Pair<Double, Double>): MainActivity {
        val home = openHome(username, password)
        // The permission is granted before the tap, so check-in finds it already held and does not
        // ask; the denied-permission test leaves it out and answers the request instead.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The fix is sent after the tap, so it arrives while check-in is waiting for a location;
        // the no-fix test shows what happens when none arrives.
        tapCheckIn(home)
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = where.first
            longitude = where.second
        })
        return home
    }

    /**
     * Keeps only the activity rows, leaving out the club heading and summary rows that share the
     * list.
     */
    private fun ClubFoundFragment.activities() =
        view<RecyclerView>(R.id.clubFoundRecycler).items().filterIsInstance<ActivityDisplayableItem>()

    private fun tapBarcodeAndReadToast(found: ClubFoundFragment): String? {
        // Clearing earlier toasts first means the wait can only end on a toast that this click
        // caused.
        ShadowToast.reset()
        found.view<View>(R.id.clubFoundBarcode).performClick()
        waitUntil("toast") { ShadowToast.getLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun nearAClubShowsItAndTheBarcodeChecksInToEveryBookedActivity() {
        val found = checkInAt("alex.morgan", "Vibe2024!", chelsea).waitForTop<ClubFoundFragment>()
        // Activities load after the fragment appears, so the rows are read only once all three are
        // present.
        waitUntil("activities") { found.activities().size == 3 }
        val list = found.view<RecyclerView>(R.id.clubFoundRecycler)
        // getChildAt counts laid-out child views, so index 0 is the club heading row at the top of
        // the list.
        assertEquals("MotionVibe Chelsea", list.getChildAt(0).findViewById<TextView>(R.id.homeClubName).textString())
        assertEquals("Welcome to", list.getChildAt(0).findViewById<TextView>(R.id.homeClubTitle).textString())
        assertEquals("3 activities pending check-in",
            list.rowOf<ActivitySummaryDisplayableItem>().findViewById<TextView>(R.id.clubActivitySummaryPending).textString())
        assertNotNull(found.view<View>(R.id.clubFoundBarcode).background)

        // With every booked activity open for check-in, one barcode tap checks in to all of them
        // and the toast says so.
        assertEquals("You are checked in to all your activities", tapBarcodeAndReadToast(found))
        // After check-in the list reloads and ends empty, because nothing is pending any more.
        waitUntil("reload") { found.activities().isEmpty() }
        // The schedule's date window is counted in Eastern time.
        assertEquals(-5 * 3_600_000, AppConfig.timezone.rawOffset)
    }

    @Test
    fun partlyOpenCheckInCountsTheSuccessesThenShowsTheServersReason() {
        val found = checkInAt("sam.patel", "Lift&Run9", midtown).waitForTop<ClubFoundFragment>()
        waitUntil("activities") { found.activities().size == 2 }

        // One of the two check-ins succeeds, so the toast counts the successes instead of giving a
        // reason.
        assertEquals("Checked in to 1 of 2 activities", tapBarcodeAndReadToast(found))
        waitUntil("reload") { found.activities().size == 1 }
        // The activity that was checked in drops out, and only the one not yet open remains.
        assertEquals("Evening Boxing", found.activities().single().activity.eventName)

        // With only the failing activity left, the toast shows the server's message instead of a
        // count.
        assertEquals("Check-in is not open for this class", tapBarcodeAndReadToast(found))
    }

    @Test
    fun unregisterRemovesTheActivity() {
        val found = checkInAt("alex.morgan", "Vibe2024!", chelsea).waitForTop<ClubFoundFragment>()
        waitUntil("activities") { found.activities().size == 3 }
        // Picks the activity row by its event name and taps that row's unregister button.
        found.view<RecyclerView>(R.id.clubFoundRecycler).rowOf<ActivityDisplayableItem> { it.activity.eventName == "Morning Spin" }
            .findViewById<View>(R.id.activityUnregister).performClick()

        waitUntil("reload") { found.activities().size == 2 }
        // The two activities that remain keep their order after the reload.
        assertEquals(listOf("Power Yoga", "HIIT Circuit"), found.activities().map { it.activity.eventName })
    }

    @Test
    fun tooFarFromEveryClubShowsTroubleshootingAndTheBarcode() {
        // A fix far enough from every club leads to the no-club screen instead of a club.
        val notFound = checkInAt("alex.morgan", "Vibe2024!", 40.7600 to -73.9500).waitForTop<NoClubFoundFragment>()

        val rows = notFound.view<RecyclerView>(R.id.clubNotFoundRecycler).items()
        // Only the title row and the troubleshooting row, in that order.
        assertEquals(listOf(ClubNotFoundTitleDisplayableItem::class.java, ClubNotFoundTroubleshootingDisplayableItem::class.java),
            rows.map { it.javaClass })
        // This member's barcode is shown and drawn even though no club was found.
        assertEquals(View.VISIBLE, notFound.view<View>(R.id.clubNotFoundBarcode).visibility)
        assertNotNull(notFound.view<View>(R.id.clubNotFoundBarcode).background)
    }

    @Test
    fun noFixWithinFiveSecondsShowsNoClubFound() {
        val home = openHome("alex.morgan", "Vibe2024!")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // GPS is never enabled and no fix is sent, so check-in gives up waiting and shows the
        // no-club screen.
        tapCheckIn(home)

        home.waitForTop<NoClubFoundFragment>()
    }

    @Test
    fun deniedPermissionShowsNoClubFoundWithoutBarcodeForAMemberWithoutId() {
        val home = openHome("jamie.chen", "Pool&Gym3")
        // The permission is not granted here, so tapping check in requests fine location.
        tapCheckIn(home)
        val request = shadowOf(home).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        // Delivers a denial, as if the user had refused the permission in the dialog.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))

        val notFound = home.waitForTop<NoClubFoundFragment>()
        // The member here has no id, so the barcode stays hidden.
        assertEquals(View.GONE, notFound.view<View>(R.id.clubNotFoundBarcode).visibility)
    }
}
