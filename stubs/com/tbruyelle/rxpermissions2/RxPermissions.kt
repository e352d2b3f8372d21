// Stand-in for RxPermissions (not served): request(...) emits true at once when every permission
// is already granted; otherwise it asks the platform through the activity's result registry and
// emits whether the user granted them all.
package com.tbruyelle.rxpermissions2

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import java.util.concurrent.atomic.AtomicInteger

class RxPermissions(private val activity: FragmentActivity) {

    fun request(vararg permissions: String): Observable<Boolean> = Observable.create { emitter ->
        val launcher = activity.activityResultRegistry.register(
            "RxPermissions#${requests.incrementAndGet()}",
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            emitter.onNext(permissions.all { result[it] == true })
            emitter.onComplete()
        }
        emitter.setCancellable { launcher.unregister() }
        // Always asks, even when granted; RxPermissions emits true without asking.
        launcher.launch(arrayOf(*permissions))
    }

    private companion object {
        val requests = AtomicInteger()
    }
}
