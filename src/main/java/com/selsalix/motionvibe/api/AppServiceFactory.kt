/*
 * Abstraction for obtaining an AppService; ApiAppServiceFactory builds one with Retrofit.
 */
package com.selsalix.motionvibe.api

interface AppServiceFactory {
    fun createAppService(): AppService
}
