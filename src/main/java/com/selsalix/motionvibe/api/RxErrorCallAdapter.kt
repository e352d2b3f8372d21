/*
 * Wraps another Retrofit call adapter so the RxJava stream it returns subscribes on the IO
 * scheduler and delivers results on the Android main thread. The two constructor flags choose one
 * of three branches in adapt: a stream of Response objects, a Flowable, or a plain Observable. In
 * each branch, failed HTTP outcomes are posted to the default EventBus as a GlobalErrorEvent, and
 * stream errors are recorded in Crashlytics.
 */
package com.selsalix.motionvibe.api

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.lang.reflect.Type

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Response

class RxErrorCallAdapter<R> constructor(
        private val mDelegate: CallAdapter<R, Any>,
        private val isResponse: Boolean,
        private val isFlowable: Boolean
) : CallAdapter<R, Any> {

    /**
     * Forwarding the wrapped adapter's type lets Retrofit convert the body exactly as it would
     * without this wrapper.
     */
    override fun responseType(): Type {
        return mDelegate.responseType()
    }

    override fun adapt(call: Call<R>): Any {
        // When the stream carries Response items, HTTP failures arrive as ordinary items rather
        // than as errors, so they are caught in doOnNext. A 404 reply, for example, posts an event
        // while the stream carries on. Errors in this branch are only recorded and post no event.
        if (isResponse) {
            val observable =
                mDelegate.adapt(call) as Observable<Response<Any>>

            return observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { response ->
                        if (!response.isSuccessful) {
                            sendErrorEvent("TODO handle error")
                        }
                    }
                    .doOnError { error ->
                        FirebaseCrashlytics.getInstance().recordException(error)
                    }
                    .doOnComplete { }
        } else if (isFlowable) {
            return (mDelegate.adapt(call) as Flowable<Any>).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { }
                    .doOnError { error ->
                        if (error is HttpException) {
                            sendErrorEvent("TODO handle error")
                        }
                        FirebaseCrashlytics.getInstance().recordException(error)
                    }
                    .doOnComplete { }
        } else {
            return (mDelegate.adapt(call) as Observable<Any>).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { }
                    .doOnError { error ->
                        if (error is HttpException) {
                            sendErrorEvent("TODO handle error")
                        }
                        FirebaseCrashlytics.getInstance().recordException(error)
                    }
                    .doOnComplete { }
        }
    }

    /**
     * Any subscriber registered on the default EventBus receives the event.
     */
    private fun sendErrorEvent(message: String) {
        EventBus.getDefault().post(GlobalErrorEvent(message))
    }
}
