// Stand-in for RxLocation, whose fused location needs Google Play services on the device.
// location().updates(request) emits the fixes of the platform LocationManager's GPS provider at
// the request's interval, and stops listening when the subscription is disposed.
package com.patloew.rxlocation

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.location.LocationRequest
import io.reactivex.Observable

class RxLocation(private val context: Context) {

    fun location() = LocationUpdates()

    inner class LocationUpdates {
        fun updates(request: LocationRequest): Observable<Location> = Observable.create { emitter ->
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val listener = LocationListener { emitter.onNext(it) }
            // Ignores the request's priority and distance, unlike fused location.
            manager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, request.intervalMillis, 0f, listener, Looper.getMainLooper()
            )
            emitter.setCancellable { manager.removeUpdates(listener) }
        }
    }
}
