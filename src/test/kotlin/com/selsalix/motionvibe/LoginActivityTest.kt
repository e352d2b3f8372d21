/*
 * Robolectric tests of LoginActivity. They cover the form it starts with, and signing in, where
 * the saved member skips the form on the next start. They also cover the toasts for a wrong
 * password or a lost connection, and the forgot-password screen's replies for known and unknown
 * addresses.
 */
package com.selsalix.motionvibe

import android.content.pm.ApplicationInfo
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.fragment.RemindPasswordFragment
import com.selsalix.motionvibe.views.FloatingLabelEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : ServiceTest() {

    @Test
    fun startsOnTheLoginForm() {
        // setup() drives the activity through create, start and resume, so its views exist and are
        // visible.
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

        for (id in listOf(R.id.loginUsername, R.id.loginPassword)) {
            assertEquals(View.VISIBLE, activity.findViewById<FloatingLabelEditText>(id).visibility)
        }
        assertEquals("Log in", activity.findViewById<Button>(R.id.loginLogin).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<Button>(R.id.loginSignUp).visibility)
        assertEquals("Version 4.8.30", activity.findViewById<TextView>(R.id.loginVersion).textString())
    }

    @Test
    fun signsInSavesTheMemberAndGoesStraightOnAtTheNextStart() {
        val login = logIn("alex.morgan", "Vibe2024!")
        // Sign-in is asynchronous, so the test waits until an activity has been started.
        waitUntil("MainActivity") { shadowOf(login).peekNextStartedActivity() != null }

        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        assertTrue(login.isFinishing)
        assertEquals("Alex", User.get(app)?.firstName)
        // A zero backup flag means the manifest disallows Android backup, so the saved member is
        // not copied off the device by it.
        assertEquals(0, app.applicationInfo.flags and ApplicationInfo.FLAG_ALLOW_BACKUP)

        // A fresh LoginActivity finds the saved member, starts MainActivity straight away and
        // finishes itself.
        val next = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(next).nextStartedActivity?.component?.className)
        assertTrue(next.isFinishing)
    }

    @Test
    fun wrongPasswordSaysTheUserIsNotVerifiedAndStays() {
        val login = logIn("alex.morgan", "wrong")
        waitUntil("toast") { ShadowToast.getLatestToast() != null }

        assertEquals("Failed to verify user", ShadowToast.getTextOfLatestToast())
        // A rejected password starts no activity and saves no member.
        assertNull(shadowOf(login).nextStartedActivity)
        assertNull(User.get(app))
    }

    @Test
    fun failedRequestWithoutNetworkAsksToCheckTheConnection() {
        // With the service stopped the request fails, and being offline makes the toast ask about
        // the connection instead of reporting the failure.
        service.stop()
        goOffline()
        logIn("alex.morgan", "Vibe2024!")
        waitUntil("toast") { ShadowToast.getLatestToast() != null }

        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun forgotPasswordConfirmsAKnownAddressAndRejectsAnUnknownOne() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.loginCantLogin).performClick()
        val remind = login.waitForTop<RemindPasswordFragment>()
        // Types the address into the form and submits it.
        fun submit(email: String) {
            remind.view<FloatingLabelEditText>(R.id.remindPasswordEmail).setText(email)
            remind.view<View>(R.id.remindPasswordSubmit).performClick()
        }

        submit("nobody@mail.example")
        // An unknown address puts the error into the subtitle and hides the title.
        waitUntil("error") {
            remind.view<TextView>(R.id.remindPasswordSubtitle).textString() ==
                "We could not find an account with this e-mail address"
        }
        assertEquals(View.GONE, remind.view<TextView>(R.id.remindPasswordTitle).visibility)

        submit("alex.morgan@mail.example")
        // A known address swaps the form for the success panel, which repeats the address.
        waitUntil("success") { remind.view<LinearLayout>(R.id.remindPasswordSuccess).visibility == View.VISIBLE }
        assertEquals(View.GONE, remind.view<LinearLayout>(R.id.remindPasswordForm).visibility)
        assertEquals("alex.morgan@mail.example", remind.view<TextView>(R.id.remindPasswordSuccessEmail).textString())
    }
}
