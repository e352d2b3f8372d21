package com.selsalix.motionvibe

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import clubservice.ClubServiceStandIn
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.views.FloatingLabelEditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Runs each test against a fresh stand-in club service on 127.0.0.1; the app is pointed at it
 * through its service URL setting before its first request.
 */
abstract class ServiceTest {
    lateinit var service: ClubServiceStandIn

    val app: App get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startService() {
        // Port 0 lets the system pick a free port, so every test gets its own service.
        service = ClubServiceStandIn().start()
        // Must be set before the app's first request, since the app reads its service URL from
        // this setting.
        System.setProperty("motionvibe.serviceUrl", service.url)
    }

    @After
    fun stopService() {
        service.stop()
        // Cleared so nothing after this test reaches the stopped service through a stale URL.
        System.clearProperty("motionvibe.serviceUrl")
    }

    /**
     * Types the credentials into a new LoginActivity and taps log in.
     */
    fun logIn(username: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<FloatingLabelEditText>(R.id.loginUsername).setText(username)
        login.findViewById<FloatingLabelEditText>(R.id.loginPassword).setText(password)
        login.findViewById<View>(R.id.loginLogin).performClick()
        return login
    }

    /**
     * Signs in through LoginActivity and starts the MainActivity it asks for; waits for the home
     * club card.
     */
    fun openHome(username: String, password: String): MainActivity {
        val login = logIn(username, password)
        // Peek leaves the intent in place for nextStartedActivity on the next line.
        waitUntil("sign-in") { shadowOf(login).peekNextStartedActivity() != null }
        val intent = shadowOf(login).nextStartedActivity
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        waitUntil("home club") { main.findViewById<TextView>(R.id.homeClubName)?.text?.isNotEmpty() == true }
        return main
    }
}

/**
 * Idles the main looper, where requests deliver their answers, until the condition holds. The
 * time is counted in sleeps: Robolectric's clock stands still while the looper idles.
 */
fun waitUntil(what: String = "condition", timeoutMs: Long = 10_000, condition: () -> Boolean) {
    // With the default 10_000 ms this allows at most 1000 rounds of 10 ms.
    var waited = 0L
    while (!condition()) {
        assertTrue("timed out waiting for $what", waited < timeoutMs)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
        waited += 10
    }
    // A last idle runs any work posted alongside the answer that met the condition.
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Throws when the activity holds no fragments.
 */
val FragmentActivity.topFragment: Fragment get() = supportFragmentManager.fragments.last()

/**
 * Waits until the fragment on top is of type T and returns it.
 */
inline fun <reified T : Fragment> FragmentActivity.waitForTop(): T {
    // lastOrNull keeps an empty fragment list waiting instead of throwing.
    waitUntil(T::class.java.simpleName) { supportFragmentManager.fragments.lastOrNull() is T }
    return topFragment as T
}

fun <T : View> Fragment.view(id: Int): T = requireView().findViewById(id)

fun TextView.textString() = text.toString()

fun RecyclerView.items(): DelegateAdapter = adapter as DelegateAdapter

/**
 * The laid-out row of the first item of type T.
 */
inline fun <reified T : DiffUtilDisplayableItem> RecyclerView.rowOf(match: (T) -> Boolean = { true }): View {
    val position = items().indexOfFirst { it is T && match(it) }
    assertTrue("no ${T::class.java.simpleName} row", position >= 0)
    // Rows off screen have no view holder, so the row is scrolled into view and laid out before it
    // is looked up.
    scrollToPosition(position)
    shadowOf(Looper.getMainLooper()).idle()
    return findViewHolderForAdapterPosition(position)!!.itemView
}

fun goOffline() {
    val manager = ApplicationProvider.getApplicationContext<Context>()
        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // With no active network info, the app sees the device as offline.
    shadowOf(manager).setActiveNetworkInfo(null)
}

fun assertStarted(activity: android.app.Activity, action: String, data: String) {
    val intent = shadowOf(activity).nextStartedActivity
    assertEquals(action, intent?.action)
    assertEquals(data, intent.dataString)
}
