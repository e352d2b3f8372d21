/*
 * Models the signed-in account as a Gson-mapped record and ties it to local storage and the remote
 * services. Login, barcode signup and user-info refresh each wrap a service call in
 * Observable.create and treat an appUserId of 0 as failure. On success, login and refresh store
 * the user under the preference key "user", which get reads and clear resets. Instance methods
 * call AppService with this user's ids, and updateFavoriteClub runs an update, a refresh of the
 * stored copy and a club lookup, in that order.
 */
package com.selsalix.motionvibe.api.model

import android.content.Context
import android.preference.PreferenceManager
import com.google.gson.annotations.SerializedName
import com.selsalix.motionvibe.BuildConfig
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.AppService
import com.selsalix.motionvibe.api.LoginService
import com.selsalix.motionvibe.utils.GsonSharedPreference
import io.reactivex.Observable
import java.util.Locale

/**
 * Property names map to the JSON keys in SerializedName, so changing a key string changes what is
 * read from service responses.
 */
class User(
    @SerializedName("SessionID") val sessionId: String?,
    @SerializedName("AppUserID") val appUserId: Int,
    @SerializedName("NetworkUserName") val networkUserName: String?,
    @SerializedName("Password") val password: String?,
    @SerializedName("FirstName") val firstName: String,
    @SerializedName("LastName") val lastName: String,
    @SerializedName("ProfileFileNameMobile") val profileFileName: String?,
    @SerializedName("Email") val email: String,
    @SerializedName("ScreenName") val screenName: String?,
    @SerializedName("NetworkMemberID") val networkMemberId: Int?,
    @SerializedName("MemberID") val memberId: String?,
    @SerializedName("FullName") val fullName: String?,
    @SerializedName("FavoriteOrganizationID") val favoriteOrganizationID: Int,
    @SerializedName("DeviceToken") val deviceToken: String?,
    @SerializedName("PrimaryClubID") val primaryClubID: String?,
    @SerializedName("About") val about: String?,
    @SerializedName("TotalCheckIns") val totalCheckIns: Int?,
    @SerializedName("MemberType") val memberType: String?,
    @SerializedName("ExtendedAttributes") val extendedAttributes: ExtendedAttributes? = null
) {

    /**
     * Stores this instance under "user", the same key that get reads and clear resets.
     */
    fun save(context: Context) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val sharedPreference = GsonSharedPreference(preferences, "user", User::class.java)
        sharedPreference.setValue(this)
    }

    fun getFavoriteOrganization(appService: AppService): Observable<Organization> {
        return appService.getOrganization(organizationId = favoriteOrganizationID)
    }

    fun getOrganizations(appService: AppService): Observable<List<Organization>> {
        return appService.getOrganizations()
    }

    fun getScheduleList(appService: AppService): Observable<List<ScheduleItem>> {
        return appService.getScheduleList(userId = appUserId)
    }

    /**
     * Each argument defaults to the current field, so a caller passes only what changes, as
     * updateFavoriteClub does with newHomeClubId alone.
     */
    fun updateInfo(
        appService: AppService,
        newAppUserId: Int = appUserId,
        newFirstName: String = firstName,
        newLastName: String = lastName,
        newUserName: String? = networkUserName,
        newPassword: String? = password,
        newEmail: String = email,
        newHomeClubId: Int = favoriteOrganizationID
    ): Observable<List<IdValueResponse>> {
        // A null user name or password is sent as an empty string, and the network id comes from
        // the build configuration rather than from this user.
        return appService.updateUser(
            newAppUserId,
            newFirstName,
            newLastName,
            newUserName ?: "",
            newPassword ?: "",
            newEmail,
            BuildConfig.NETWORK_ID,
            newHomeClubId
        )
    }

    fun getOrganizationsAsClubs(appService: AppService): Observable<List<ClubDetailed>> {
        return appService.getOrganizationsAsClubs()
    }

    /**
     * The refresh uses the sessionId parameter, not the property. take(1) is required because
     * getAppUserInfo never calls onComplete, so without it andThen would never reach the club
     * request; the update's returned values are discarded.
     */
    fun updateFavoriteClub(
        appService: AppService,
        newHomeClubId: Int,
        context: Context,
        sessionId: String
    ): Observable<Organization> {
        // updates the home club, refreshes the stored user, then fetches the new club
        return updateInfo(appService, newHomeClubId = newHomeClubId)
            .ignoreElements()
            .andThen(getAppUserInfo(appService, sessionId, context).take(1).ignoreElements())
            .andThen(appService.getOrganization(organizationId = newHomeClubId))
    }

    companion object {
        /**
         * The result is nullable, so callers must handle having no stored user.
         */
        fun get(context: Context): User? {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val sharedPreference = GsonSharedPreference(preferences, "user", User::class.java)
            return sharedPreference.value
        }

        fun login(
            loginService: LoginService,
            context: Context,
            username: String,
            password: String
        ): Observable<Unit> {
            // Handing the inner subscription to the emitter means disposing the returned
            // Observable also disposes the login request.
            return Observable.create { emitter ->
                emitter.setDisposable(loginService.login(username = username, password = password)
                    .subscribe({ user ->
                        if (user.appUserId != 0) // 0 means failure
                        {
                            // The user is saved before onNext, so a subscriber reacting to Unit
                            // can already read it through get.
                            user.save(context)
                            emitter.onNext(Unit)
                        } else {
                            // If the downstream is already disposed, tryOnError drops the error
                            // instead of passing it to the global error handler.
                            emitter.tryOnError(Exception(context.getString(R.string.error_failedToVerifyUser)))
                        }
                    }, { t ->
                        emitter.tryOnError(t)
                    }))
            }
        }

        fun signup(
            loginService: LoginService,
            context: Context,
            barcode: String,
            lastName: String
        ): Observable<User> {
            // Unlike login, the matched user is emitted but not saved here.
            return Observable.create { emitter ->
                emitter.setDisposable(loginService.loginBarcode(barcode)
                    .subscribe({ user ->
                        if (user.appUserId != 0) // 0 means failure
                        {
                            // Both names are lowercased with Locale.ROOT, so "Smith" matches
                            // "SMITH" whatever the device locale is.
                            if (user.lastName.toLowerCase(Locale.ROOT) != lastName.toLowerCase(Locale.ROOT)) {
                                emitter.tryOnError(Exception(context.getString(R.string.error_lastNameDoesNotMatch)))
                            } else {
                                emitter.onNext(user)
                            }
                        } else {
                            // A zero appUserId produces a generic message, not the verification
                            // error that login uses.
                            emitter.tryOnError(Exception(context.getString(R.string.error_somethingWentWrong)))
                        }

                    }, { t ->
                        emitter.tryOnError(t)
                    }))
            }
        }

        /**
         * logOut calls this once the logout request terminates.
         */
        fun clear(context: Context) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val sharedPreference = GsonSharedPreference(preferences, "user", User::class.java)
            sharedPreference.setValue(null)
        }

        /**
         * Saves each user returned for the session before emitting it. onComplete is never called,
         * so a caller that needs completion must limit the stream.
         */
        fun getAppUserInfo(
            appService: AppService,
            sessionId: String,
            context: Context
        ): Observable<User> {
            return Observable.create { emitter ->
                emitter.setDisposable(appService.getUserInfo(sessionId)
                    .subscribe({ user ->
                        if (user.appUserId == 0) {
                            emitter.tryOnError(Exception("Failed to update user info"))
                        } else {
                            user.save(context)
                            emitter.onNext(user)
                        }
                    }, { t ->
                        emitter.tryOnError(t)
                    }))
            }
        }
    }
}
