package com.selsalix.motionvibe

import android.app.Application
import com.patloew.rxlocation.RxLocation
import com.selsalix.motionvibe.api.ApiAppServiceFactory
import com.selsalix.motionvibe.api.AppService
import com.selsalix.motionvibe.utils.ObservedPreferences

/**
 * Holds the services that fragments share. They are created on first use, so the service URL
 * setting is read when the first request is made.
 */
open class BaseApp : Application() {
    val rxLocation: RxLocation by lazy { RxLocation(this) }

    /**
     * Built once, so a later change to the service URL setting does not rebuild it.
     */
    val appService: AppService by lazy { ApiAppServiceFactory().createAppService() }

    val observedPreferences: ObservedPreferences by lazy { ObservedPreferences(this) }
}
