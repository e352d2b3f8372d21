/*
 * Creates the AppService API by building a new Retrofit instance on each call, with Gson decoding
 * bodies, an RxJava2 adapter wrapped in RxErrorCallAdapterFactory, a client from OkClient, and
 * BuildConfig.SERVICE_URL as the base.
 */
package com.selsalix.motionvibe.api

import com.selsalix.motionvibe.BuildConfig
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiAppServiceFactory : AppServiceFactory {
    override fun createAppService(): AppService {
        return getRetrofit().create(AppService::class.java)
    }

    private fun getRetrofit(): Retrofit {
        return Retrofit.Builder().run {
            addConverterFactory(GsonConverterFactory.create())
            addCallAdapterFactory(RxErrorCallAdapterFactory(RxJava2CallAdapterFactory.create()))
            client(OkClient.okHttpClientBuilder.build())
            baseUrl(BuildConfig.SERVICE_URL)
            build()
        }
    }
}
