package com.selsalix.motionvibe

import android.os.Looper
import clubservice.ClubServiceStandIn
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Shadows.shadowOf

/**
 * Runs each test against a fresh stand-in club service on 127.0.0.1; the app is pointed at it
 * through its service URL setting before its first request.
 */
abstract class ServiceTest {
    lateinit var service: ClubServiceStandIn

    @Before
    fun startService() {
        service = ClubServiceStandIn().start()
        System.setProperty("motionvibe.serviceUrl", service.url)
    }

    @After
    fun stopService() {
        service.stop()
        System.clearProperty("motionvibe.serviceUrl")
    }
}

/**
 * Idles the main looper, where requests deliver their answers, until the condition holds. The
 * time is counted in sleeps: Robolectric's clock stands still while the looper idles.
 */
fun waitUntil(what: String = "condition", timeoutMs: Long = 10_000, condition: () -> Boolean) {
    var waited = 0L
    while (!condition()) {
        assertTrue("timed out waiting for $what", waited < timeoutMs)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
        waited += 10
    }
    shadowOf(Looper.getMainLooper()).idle()
}
