/*
 * Holds shared settings for location updates and for building default date strings in New York
 * time.
 */
package com.selsalix.motionvibe

import com.google.android.gms.location.LocationRequest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

object Config {

    val locationRequest: LocationRequest by lazy {
        // High-accuracy updates requested every 15 * 1000 = 15000 ms.
        LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(15 * 1000L)
    }

    val timezone = TimeZone.getTimeZone("America/New_York")

    val dateFormat = SimpleDateFormat("MM/dd/yyyy hh:mm'pm'").apply {
        timeZone = Config.timezone
    }

    val dateFormatEnd = SimpleDateFormat("MM/dd/yyyy").apply {
        timeZone = Config.timezone
    }

    private val today1159Calendar
        get() = Calendar.getInstance(timezone).apply {
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
        }

    /**
     * A fresh calendar set to 23:59 today is moved back one day; hh prints hour 23 as 11 and the
     * quoted pm is literal, so the time reads 11:59pm.
     */
    val defaultStart: String
        get() = today1159Calendar.apply { add(Calendar.DATE, -1) }.time.let { dateFormat.format(it) }

    /**
     * The same 23:59 calendar moved forward one day, formatted as date only.
     */
    val defaultEnd: String
        get() = today1159Calendar.apply { add(Calendar.DAY_OF_YEAR, 1) }.time.let { dateFormatEnd.format(it) }
}
