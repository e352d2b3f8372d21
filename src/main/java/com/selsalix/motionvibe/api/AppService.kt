/*
 * Declares the Retrofit endpoints for clubs, schedules, check-ins and user accounts, each
 * returning an RxJava Observable. POSTs send form-encoded fields and GETs send query parameters.
 * Every path carries its .asmx service name because the base URL is the service root.
 * Network-scoped calls default NetworkID to BuildConfig.NETWORK_ID, and several of these defaults
 * come before required parameters, so callers pass the later arguments by name.
 */
package com.selsalix.motionvibe.api

import com.selsalix.motionvibe.BuildConfig
import com.selsalix.motionvibe.Config
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.api.model.ClubDetailed
import com.selsalix.motionvibe.api.model.DepartmentImage
import com.selsalix.motionvibe.api.model.IdValueResponse
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.api.model.ScheduleItem
import com.selsalix.motionvibe.api.model.UnregisterScheduleResponse
import com.selsalix.motionvibe.api.model.User
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AppService {
    /**
     * Calls the same AppUserValidate endpoint as appUserValidate but leaves out Barcode.
     */
    @GET("appuserservice.asmx/AppUserValidate")
    fun getCheckinCount(@Query("NetworkID") networkId: Int = BuildConfig.NETWORK_ID,
                        @Query("AppUserID") appUserId: Int): Observable<List<IdValueResponse>>

    /**
     * The network ID is sent as the OrganizationID field. getOrganizationsAsClubs posts the same
     * field to ClubList and decodes ClubDetailed instead of Organization.
     */
    @FormUrlEncoded
    @POST("organizationservice.asmx/OrganizationChildrenList")
    fun getOrganizations(@Field("OrganizationID") networkID: Int = BuildConfig.NETWORK_ID): Observable<List<Organization>>

    @FormUrlEncoded
    @POST("organizationservice.asmx/ClubList")
    fun getOrganizationsAsClubs(@Field("OrganizationID") networkID: Int = BuildConfig.NETWORK_ID): Observable<List<ClubDetailed>>

    /**
     * Unlike the two list calls, the ID goes out as NetworkID and the target as lower-case
     * organizationID. Callers must name organizationId to keep the default.
     */
    @FormUrlEncoded
    @POST("organizationservice.asmx/OrganizationGet")
    fun getOrganization(@Field("NetworkID") networkID: Int = BuildConfig.NETWORK_ID, @Field("organizationID") organizationId: Int): Observable<Organization>

    // The onelifegoogle flavor reads its department images from network 89
    @FormUrlEncoded
    @POST("organizationservice.asmx/DepartmentImageList")
    fun getDepartmentImages(@Field("NetworkID") networkID: Int = if (Flavor.flavor == Flavor.onelifegoogle) 89 else BuildConfig.NETWORK_ID): Observable<List<DepartmentImage>>

    /**
     * Start and end default to Config.defaultStart and Config.defaultEnd and are sent as strings
     * in whatever format those hold. Because userId comes last, getScheduleList(userId = 5) uses
     * all three defaults.
     */
    @FormUrlEncoded
    @POST("appuserservice.asmx/ScheduleListAppUserNetwork")
    fun getScheduleList(@Field("NetworkID") networkID: Int = BuildConfig.NETWORK_ID, @Field("StartDate") start: String = Config.defaultStart, @Field("EndDate") end: String = Config.defaultEnd, @Field("AppUserID") userId: Int): Observable<List<ScheduleItem>>

    /**
     * ScheduleID is a String even though user IDs are Int. checkIn and unregisterSchedule send the
     * same two fields to different scheduleservice endpoints.
     */
    @FormUrlEncoded
    @POST("scheduleservice.asmx/ScheduleCheckIn")
    fun checkIn(@Field("ScheduleID") scheduleID: String, @Field("AppUserID") appUserID: Int): Observable<List<IdValueResponse>>

    @FormUrlEncoded
    @POST("scheduleservice.asmx/ScheduleDelete")
    fun unregisterSchedule(@Field("ScheduleID") scheduleID: String, @Field("AppUserID") appUserID: Int): Observable<List<UnregisterScheduleResponse>>

    @FormUrlEncoded
    @POST("appuserservice.asmx/AppUserForgotPassword")
    fun remindPassword(@Field("EmailAddress") emailAddress: String, @Field("NetworkID") networkID: Int = BuildConfig.NETWORK_ID): Observable<List<IdValueResponse>>

    @GET("scheduleservice.asmx/ClubCheckIn")
    fun clubCheckIn(@Query("NetworkID") networkId: Int = BuildConfig.NETWORK_ID,
                    @Query("AppUserID") appUserId: Int): Observable<List<IdValueResponse>>

    /**
     * Returns the raw Response so callers can read the HTTP status without the body being decoded
     * into a model.
     */
    @FormUrlEncoded
    @POST("appuserservice.asmx/AppUserUpdateDeviceTokenAndroid")
    fun updateDeviceToken(@Field("AppUserID") appUserID: Int,
                          @Field("NetworkID") networkID: Int = BuildConfig.NETWORK_ID,
                          @Field("DeviceToken") deviceToken: String): Observable<Response<ResponseBody>>

    /**
     * Every field is required, NetworkID included, so callers supply the network explicitly. The
     * whole profile, password too, is posted in one form.
     */
    @FormUrlEncoded
    @POST("appuserservice.asmx/AppUserUpdateNew")
    fun updateUser(@Field("AppUserId") appUserID: Int,
                   @Field("FirstName") firstName: String,
                   @Field("LastName") lastName: String,
                   @Field("Username") username: String,
                   @Field("Password") password: String,
                   @Field("Email") email: String,
                   @Field("NetworkID") networkId: Int,
                   @Field("HomeClubID") homeClubId: Int): Observable<List<IdValueResponse>>

    /**
     * This call and logout identify the user only by SessionID and expose the result as
     * Observable<Unit>.
     */
    @FormUrlEncoded
    @POST("appuserservice.asmx/AppUserUpdateMemberImage")
    fun setUserImage(@Field("SessionID") sessionID: String): Observable<Unit>

    @FormUrlEncoded
    @POST("appuserservice.asmx/AppUserLogout")
    fun logout(@Field("SessionID") sessionID: String): Observable<Unit>

    @GET("appuserservice.asmx/AppUserValidate")
    fun appUserValidate(@Query("NetworkID") networkId: Int = BuildConfig.NETWORK_ID,
                        @Query("AppUserID") appUserId: Int,
                        @Query("Barcode") barcode: String): Observable<List<IdValueResponse>>

    /**
     * Returns a single User rather than a list. SessionID comes first and NetworkID takes its
     * default.
     */
    @GET("appuserservice.asmx/AppUserGetInfo")
    fun getUserInfo(@Query("SessionID") sessionId: String,
                    @Query("NetworkID") networkId: Int = BuildConfig.NETWORK_ID): Observable<User>

}
