/*
 * Buckets the device's current local hour: 5 to 12 is Morning, 13 to 18 is Afternoon, and 19 to 23
 * or 0 to 4 is Evening, so 14:30 gives Afternoon.
 */
package com.selsalix.motionvibe.utils

import java.util.Calendar

enum class TimeOfDay {
    Morning,
    Afternoon,
    Evening
}

fun getTimeOfDay(): TimeOfDay {
    val cal = Calendar.getInstance()
    val hour = cal[Calendar.HOUR_OF_DAY]

    // Hours 5..18 are daytime; within them 5..12 counts as morning
    return when (hour) {
        in 5..18 -> if (hour in 5..12) TimeOfDay.Morning else TimeOfDay.Afternoon
        else -> TimeOfDay.Evening
    }
}
