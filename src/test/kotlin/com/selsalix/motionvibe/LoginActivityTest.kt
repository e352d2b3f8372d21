package com.selsalix.motionvibe

import android.view.View
import android.widget.Button
import com.selsalix.motionvibe.views.FloatingLabelEditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : ServiceTest() {

    @Test
    fun startsOnTheLoginForm() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

        for (id in listOf(R.id.loginUsername, R.id.loginPassword)) {
            assertEquals(View.VISIBLE, activity.findViewById<FloatingLabelEditText>(id).visibility)
        }
        assertEquals("Log in", activity.findViewById<Button>(R.id.loginLogin).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<Button>(R.id.loginSignUp).visibility)
    }
}
