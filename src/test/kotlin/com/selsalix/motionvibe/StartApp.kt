/*
 * Signs in one member against the local club service and saves a PNG of whatever screen the app
 * reaches; it is meant as a start command rather than a check. Each wait is wrapped in
 * runCatching, so a failed sign-in or a slow home screen still ends with a screenshot of the
 * activity in front.
 */
package com.selsalix.motionvibe

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import clubservice.ClubServiceStandIn
import com.google.gson.JsonParser
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): runs the stand-in club service, starts the app at its launcher
 * activity, signs in with -Dusername and -Dpassword (default: the data file's first member) and
 * writes a screenshot of the screen it reaches.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp : ServiceTest() {

    @Test
    fun start() {
        // The first entry of the data file's members array supplies the default credentials.
        val firstMember = File(ClubServiceStandIn.DEFAULT_DATA).reader().use { JsonParser.parseReader(it) }
            .asJsonObject.getAsJsonArray("members")[0].asJsonObject
        val username = System.getProperty("username") ?: firstMember["NetworkUserName"].asString
        val password = System.getProperty("password") ?: firstMember["Password"].asString

        val login = logIn(username, password)

        var reached: android.app.Activity = login
        // A timeout here only leaves reached pointing at LoginActivity.
        runCatching { waitUntil("sign-in", 10_000) { shadowOf(login).peekNextStartedActivity() != null } }
        shadowOf(login).nextStartedActivity?.let { next ->
            val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
            runCatching {
                waitUntil("home club", 10_000) {
                    main.findViewById<TextView>(R.id.homeClubName)?.text?.isNotEmpty() == true
                }
            }
            reached = main
        }

        val root = reached.window.decorView
        // Drawing the decor view yields real pixels because the class runs with native graphics.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val dir = File(System.getProperty("motionvibe.screenshotDir") ?: "target/screenshots").apply { mkdirs() }
        // The file is named after the activity reached, so each run overwrites the previous shot
        // of that screen.
        val out = File(dir, "${reached.javaClass.simpleName}.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("MotionVibe reached ${reached.javaClass.simpleName} as $username; screenshot: ${out.absolutePath}")
    }
}
