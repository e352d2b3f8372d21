/*
 * Logs out through AppService and clears the stored user when the request completes or fails; a
 * null sessionId gives an error instead.
 */
package com.selsalix.motionvibe.api.model

import android.content.Context
import com.selsalix.motionvibe.api.AppService
import io.reactivex.Observable

fun User.logOut(appService: AppService, context: Context): Observable<Unit> {
    return if (sessionId != null) appService.logout(sessionId)
        .doOnTerminate {
            User.clear(context)
        } else
        Observable.error(Throwable(message = "SessionId is null"))
}
