/*
 * Creates the LoginService API the same way as the app service factory, but with a base URL one
 * path segment deeper.
 */
package com.selsalix.motionvibe.api

import com.selsalix.motionvibe.BuildConfig
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiLoginServiceFactory : LoginServiceFactory {
    override fun createLoginService(): LoginService {
        return getRetrofit().create(LoginService::class.java)
    }

    private fun getRetrofit(): Retrofit {
        return Retrofit.Builder().run {
            addConverterFactory(GsonConverterFactory.create())
            addCallAdapterFactory(RxErrorCallAdapterFactory(RxJava2CallAdapterFactory.create()))
            client(OkClient.okHttpClientBuilder.build())
            // LoginService paths are bare names, so "AppUserLogin" resolves to SERVICE_URL +
            // "appuserservice.asmx/AppUserLogin". Retrofit rejects a base URL without the trailing
            // slash.
            baseUrl(BuildConfig.SERVICE_URL + "appuserservice.asmx/")
            build()
        }
    }
}
