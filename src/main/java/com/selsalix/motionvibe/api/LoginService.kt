/*
 * Declares the two login endpoints, by credentials or by barcode, each decoding a User. Paths are
 * relative to the appuserservice.asmx base.
 */
package com.selsalix.motionvibe.api

import com.selsalix.motionvibe.BuildConfig
import com.selsalix.motionvibe.api.model.User
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LoginService {
    @FormUrlEncoded
    @POST("AppUserLogin")
    fun login(@Field("UserAgent") userAgent: String = "android",
              @Field("login") username: String,
              @Field("password") password: String,
              @Field("NetworkID") networkId: Int = BuildConfig.NETWORK_ID): Observable<User>

    @FormUrlEncoded
    @POST("AppUserLoginBarcode")
    fun loginBarcode(  @Field("Barcode") barcode: String,
                       @Field("NetworkID") networkId: Int = BuildConfig.NETWORK_ID): Observable<User>
}
