package com.selsalix.motionvibe

/**
 * Build settings, as a Gradle build would generate them.
 */
object BuildConfig {
    /**
     * A compile-time constant is inlined where it is used, so changing it means rebuilding those
     * callers.
     */
    const val NETWORK_ID = 42

    /**
     * Root of the club network's web service. The system property "motionvibe.serviceUrl" points
     * the app at another host, such as the stand-in service that tests and the start command run.
     */
    val SERVICE_URL: String
        get() = System.getProperty("motionvibe.serviceUrl") ?: "https://ws.fitness-api.example/"
}
