/*
 * Keeps the home club and check-in count in the default SharedPreferences and announces each write
 * on a stream. Each setter saves first and then emits a typed event, so subscribers can call the
 * getters and see the new value. The stream is backed by a PublishSubject, so subscribers see only
 * writes made after they subscribe.
 */
package com.selsalix.motionvibe.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.selsalix.motionvibe.api.model.Organization
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class ObservedPreferences(private val context: Context) {

    sealed class ObservedDataType {
        data class HomeClub(val organization: Organization?) : ObservedDataType()
        data class CheckIn(val checkInCount: Int?) : ObservedDataType()
    }

    private val _subject = PublishSubject.create<ObservedDataType>()

    /**
     * distinctUntilChanged drops an event equal to the previous one, so setting the same count
     * twice in a row emits only once.
     */
    val observable = _subject.hide().distinctUntilChanged()

    private val sharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(
            context
        )
    }

    fun getHomeClub() =
        GsonSharedPreference(sharedPreferences, HOME_CLUB, Organization::class.java).value

    fun setHomeClub(value: Organization?) {
        GsonSharedPreference(sharedPreferences, HOME_CLUB, Organization::class.java)
            .setValue(value)
        _subject.onNext(ObservedDataType.HomeClub(value))
    }

    // -1 marks a missing count
    fun getCheckInsCount(): Int? =
        sharedPreferences.getInt(CHECKIN_COUNT, -1).let { if (it == -1) null else it }

    fun setCheckInsCount(value: Int?) {
        sharedPreferences.edit().also {
            if (value == null)
                it.remove(CHECKIN_COUNT)
            else
                it.putInt(CHECKIN_COUNT, value)
        }.apply()
        _subject.onNext(ObservedDataType.CheckIn(value))
    }

    companion object {
        const val HOME_CLUB = "homeClub"
        const val CHECKIN_COUNT = "checkInCount"
    }
}
