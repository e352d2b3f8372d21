package com.selsalix.motionvibe.api

/**
 * Lets callers obtain a LoginService without depending on how the Retrofit stack is built.
 */
interface LoginServiceFactory {
    /**
     * Each call may build a separate service; App creates one and keeps it.
     */
    fun createLoginService(): LoginService
}
