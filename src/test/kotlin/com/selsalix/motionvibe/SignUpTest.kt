/*
 * Walks the three-step sign-up that starts from LoginActivity: first a barcode and last name
 * check, then a username and password step, then a home club choice. openStepTwo covers the first
 * step, including a refused last name, and hands back the second step's fragment. Both tests
 * continue from there on the same LoginActivity. The full run ends by signing in with the new
 * credentials, which succeeds only because the local service wrote the changed member into its
 * in-memory data during the test.
 */
package com.selsalix.motionvibe

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.fragment.SignUp2Fragment
import com.selsalix.motionvibe.ui.fragment.SignUp3Fragment
import com.selsalix.motionvibe.ui.fragment.SignUpFragment
import com.selsalix.motionvibe.views.FloatingLabelEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignUpTest : ServiceTest() {

    /**
     * JUnit builds a new test instance for each test, so every test gets its own LoginActivity,
     * created on first use.
     */
    private val login by lazy { Robolectric.buildActivity(LoginActivity::class.java).setup().get() }

    private fun type(fragment: androidx.fragment.app.Fragment, id: Int, text: String) =
        fragment.view<FloatingLabelEditText>(id).setText(text)

    /**
     * Every caller passes through a refused attempt first: the wrong last name must raise a toast
     * before the accepted one is sent.
     */
    private fun openStepTwo(): SignUp2Fragment {
        login.findViewById<View>(R.id.loginSignUp).performClick()
        val signUp = login.waitForTop<SignUpFragment>()
        type(signUp, R.id.signupBarcode, "100200304")
        type(signUp, R.id.signupLastName, "Blake")
        signUp.view<View>(R.id.signUpButton).performClick()
        waitUntil("toast") { ShadowToast.getLatestToast() != null }
        assertEquals("Last name does not match", ShadowToast.getTextOfLatestToast())

        type(signUp, R.id.signupLastName, "BROOKS")
        signUp.view<View>(R.id.signUpButton).performClick()
        // The return type makes waitForTop wait for SignUp2Fragment.
        return login.waitForTop()
    }

    @Test
    fun newMemberSignsUpWithBarcodeAndCanSignInWithTheNewCredentials() {
        val stepTwo = openStepTwo()
        assertEquals("Hi Taylor!", stepTwo.view<TextView>(R.id.signupFirstName).textString())
        type(stepTwo, R.id.signupUsername, "taylor.b")
        type(stepTwo, R.id.signupPassword, "Rowing#7")
        type(stepTwo, R.id.signupPasswordRepeat, "Rowing#7")
        stepTwo.view<View>(R.id.signUpButton).performClick()

        val stepThree = login.waitForTop<SignUp3Fragment>()
        val clubs = stepThree.view<RecyclerView>(R.id.signUpRecycler)
        // The club list fills in after a request, so the test waits for three rows. The button
        // stays disabled until one of them is chosen.
        waitUntil("clubs") { clubs.items().size == 3 }
        assertFalse(stepThree.view<View>(R.id.signUpButton).isEnabled)
        (clubs.rowOf<com.selsalix.motionvibe.ui.adapter.CheckableClubDisplayableItem> {
            it.organization.organizationName == "MotionVibe Midtown"
        } as RadioButton).performClick()
        assertTrue(stepThree.view<View>(R.id.signUpButton).isEnabled)
        stepThree.view<View>(R.id.signUpButton).performClick()
        waitUntil("MainActivity") { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)

        val again = logIn("taylor.b", "Rowing#7")
        waitUntil("sign-in") { shadowOf(again).peekNextStartedActivity() != null }
        // The home club chosen in step three must come back with the new sign-in.
        assertEquals(102, User.get(app)?.favoriteOrganizationID)
    }

    @Test
    fun mismatchedPasswordsAreRefused() {
        val stepTwo = openStepTwo()
        type(stepTwo, R.id.signupPassword, "Rowing#7")
        type(stepTwo, R.id.signupPasswordRepeat, "Rowing#8")
        stepTwo.view<View>(R.id.signUpButton).performClick()
        // Runs any posted main-thread work so that the error and the fragment stack are settled
        // before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertEquals("Passwords don't match", stepTwo.view<TextInputLayout>(R.id.signupPassword).error)
        // The refusal keeps the user on step two.
        assertTrue(login.topFragment is SignUp2Fragment)
    }
}
