/*
 * Supplies a preconfigured OkHttp builder with 30-second read, write and connect timeouts and a
 * logging interceptor, used by both Retrofit factories.
 */
package com.selsalix.motionvibe.api

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

object OkClient {
    val okHttpClientBuilder: OkHttpClient.Builder
        get() {
            val okHttpClientBuilder = OkHttpClient.Builder()
            okHttpClientBuilder.readTimeout(30, TimeUnit.SECONDS)
            okHttpClientBuilder.writeTimeout(30, TimeUnit.SECONDS)
            okHttpClientBuilder.connectTimeout(30, TimeUnit.SECONDS)

            val logging = HttpLoggingInterceptor()
            // The interceptor is installed but logs nothing at NONE.
            logging.level = HttpLoggingInterceptor.Level.NONE
            okHttpClientBuilder.addInterceptor(logging)
            return okHttpClientBuilder
        }
}
