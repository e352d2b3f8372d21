/*
 * Checks how pushed messages become notifications and how a notification's link reaches the in-app
 * web view. deliver starts the messaging service with a built intent, and the notifications getter
 * reads what the service posted. signIn leaves a stored user so that LoginActivity forwards onward
 * instead of stopping. The route under test runs from the message to a notification whose tap
 * opens LoginActivity with the link under KEY_URL, then to MainActivity with the same extra, and
 * finally to a WebViewFragment that loads it.
 */
package com.selsalix.motionvibe

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.webkit.WebView
import com.google.firebase.messaging.RemoteMessage
import com.selsalix.motionvibe.firebase.MyFirebaseMessagingService
import com.selsalix.motionvibe.ui.fragment.WebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushMessageTest : ServiceTest() {

    private val link = "https://www.motionvibe.example/news/summer-challenge"

    private val notifications
        get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * Delivers the message to the app's messaging service the way the platform starts it.
     */
    private fun deliver(vararg extras: Pair<String, String>) {
        // Every pair becomes a string extra on the intent. startCommand(0, 1) runs onStartCommand
        // with no flags and start id 1.
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").apply { extras.forEach { putExtra(it.first, it.second) } }
        Robolectric.buildService(MyFirebaseMessagingService::class.java, intent).create().startCommand(0, 1)
    }

    private fun signIn() {
        val login = logIn("alex.morgan", "Vibe2024!")
        // Only the stored sign-in matters here; the MainActivity intent it asks for is never
        // started.
        waitUntil("sign-in") { shadowOf(login).nextStartedActivity != null }
    }

    @Test
    fun messageWithALinkPostsAReminderThatOpensTheLinkInTheApp() {
        deliver(RemoteMessage.NOTIFICATION_TITLE to "Summer challenge", RemoteMessage.NOTIFICATION_BODY to "It starts today",
            "link" to link)

        val notification = notifications.allNotifications.single()
        assertEquals("reminders", notification.channelId)
        // The shadow lists channels as plain objects, hence the cast.
        assertTrue(notifications.notificationChannels.any { (it as android.app.NotificationChannel).id == "reminders" })
        // savedIntent is the intent wrapped by the notification's PendingIntent, which is what a
        // tap would send.
        val tapped = shadowOf(notification.contentIntent).savedIntent
        assertEquals(LoginActivity::class.java.name, tapped.component?.className)
        assertEquals(link, tapped.getStringExtra(MyFirebaseMessagingService.KEY_URL))

        signIn()
        // Started with the tapped intent after sign-in, LoginActivity is expected to pass the link
        // on in the MainActivity intent it starts.
        val login = Robolectric.buildActivity(LoginActivity::class.java, tapped).setup().get()
        val main = shadowOf(login).nextStartedActivity
        assertEquals(link, main.getStringExtra(MyFirebaseMessagingService.KEY_URL))
        val page = Robolectric.buildActivity(MainActivity::class.java, main).setup().get().waitForTop<WebViewFragment>()
        assertEquals(link, shadowOf(page.view<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun messageWithoutALinkPostsNothing() {
        deliver(RemoteMessage.NOTIFICATION_BODY to "It starts today")

        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun linkOpensOnceWhenMainActivityIsRecreated() {
        signIn()
        val intent = Intent(app, MainActivity::class.java).putExtra(MyFirebaseMessagingService.KEY_URL, link)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        controller.recreate()
        // The condition holds at once, so this only idles the main looper one final time, letting
        // the recreated activity finish its fragment work.
        waitUntil { true }

        // There must be exactly one WebViewFragment: recreating the activity with the same intent
        // must not open the link a second time.
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it is WebViewFragment })
    }
}
