/*
 * Decorates Retrofit's call adapters: for each return type the delegate can adapt, it wraps the
 * delegate's adapter and tells the wrapper whether the body is a Response and whether the stream
 * is a Flowable.
 */
package com.selsalix.motionvibe.api

import io.reactivex.Flowable
import retrofit2.CallAdapter
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Wraps every adapter the delegate factory makes in an RxErrorCallAdapter.
 */
class RxErrorCallAdapterFactory(private val delegate: CallAdapter.Factory) : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        @Suppress("UNCHECKED_CAST")
        val adapter = delegate.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
        // For example, Single<Response<User>> gives true, while Single<User> or a raw Single gives
        // false.
        val isResponse = returnType is ParameterizedType &&
            getRawType(getParameterUpperBound(0, returnType)) == Response::class.java
        return RxErrorCallAdapter(adapter, isResponse, getRawType(returnType) == Flowable::class.java)
    }
}
