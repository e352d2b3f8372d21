/*
 * Application class that adds a login service, built on first use, to the services BaseApp shares,
 * and registers the base notification channel when the app starts.
 */
package com.selsalix.motionvibe

import com.selsalix.motionvibe.api.ApiLoginServiceFactory
import com.selsalix.motionvibe.api.LoginService
import com.selsalix.motionvibe.firebase.MyFirebaseMessagingService

class App : BaseApp() {
    val loginService: LoginService by lazy { ApiLoginServiceFactory().createLoginService() }

    override fun onCreate() {
        super.onCreate()
        MyFirebaseMessagingService.createBaseNotificationChannel(this)
    }
}
