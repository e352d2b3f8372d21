/*
 * Reports each Throwable passed to accept to Firebase Crashlytics as a non-fatal exception, for
 * use as an RxJava error handler.
 */
package com.selsalix.motionvibe.ui.fragment

import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.functions.Consumer

internal object RecordExceptionConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(e)
    }
}
