/*
 * Holds one organization's details as parsed by Gson from the API, with JSON keys mapped through
 * @SerializedName, and turns its weekly schedule into display text for the current day. The
 * companion fetches the full list through AppService. getTodayHours and getTodaySecondHours each
 * read the device calendar's day of week and pick that day's first or second interval, while
 * getHoursName falls back to a string resource. distanceTo measures from a device Location to the
 * stored coordinates. Equality and hashing use only the ID, so two instances with the same ID
 * match in sets and maps even when their other fields differ.
 */
package com.selsalix.motionvibe.api.model

import android.content.Context
import android.location.Location
import com.google.gson.annotations.SerializedName
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.AppService
import io.reactivex.Observable
import java.util.Calendar

/**
 * Each day has a first interval (Start/End), an optional second interval (Start1/End1) and a
 * per-day 24-hour flag, while open24Hours covers every day at once and getTodayHours checks it
 * first.
 */
class Organization(@SerializedName("OrganizationID") val organizationID: Int,
                   @SerializedName("OrganizationName") val organizationName: String,
                   @SerializedName("OrganizationDescription") val organizationDescription: String,
                   @SerializedName("Address1") val address1: String,
                   @SerializedName("Address2") val address2: String?,
                   @SerializedName("City") val city: String,
                   @SerializedName("State") val state: String,
                   @SerializedName("Zipcode") val zipcode: String,
                   @SerializedName("Latitude") val latitude: Double,
                   @SerializedName("Longitude") val longitude: Double,
                   @SerializedName("Phone") val phone: String,
                   @SerializedName("HoursName") val hoursName: String?,
                   @SerializedName("Open24Hours") val open24Hours: Boolean,
                   @SerializedName("MondayStart") val mondayStart: String,
                   @SerializedName("MondayStart1") val mondayStart1: String?,
                   @SerializedName("MondayEnd") val mondayEnd: String,
                   @SerializedName("MondayEnd1") val mondayEnd1: String?,
                   @SerializedName("TuesdayStart") val tuesdayStart: String,
                   @SerializedName("TuesdayStart1") val tuesdayStart1: String?,
                   @SerializedName("TuesdayEnd") val tuesdayEnd: String,
                   @SerializedName("TuesdayEnd1") val tuesdayEnd1: String?,
                   @SerializedName("WednesdayStart") val wednesdayStart: String,
                   @SerializedName("WednesdayStart1") val wednesdayStart1: String?,
                   @SerializedName("WednesdayEnd") val wednesdayEnd: String,
                   @SerializedName("WednesdayEnd1") val wednesdayEnd1: String?,
                   @SerializedName("ThursdayStart") val thursdayStart: String,
                   @SerializedName("ThursdayStart1") val thursdayStart1: String?,
                   @SerializedName("ThursdayEnd") val thursdayEnd: String,
                   @SerializedName("ThursdayEnd1") val thursdayEnd1: String?,
                   @SerializedName("FridayStart") val fridayStart: String,
                   @SerializedName("FridayStart1") val fridayStart1: String?,
                   @SerializedName("FridayEnd") val fridayEnd: String,
                   @SerializedName("FridayEnd1") val fridayEnd1: String?,
                   @SerializedName("SaturdayStart") val saturdayStart: String,
                   @SerializedName("SaturdayStart1") val saturdayStart1: String?,
                   @SerializedName("SaturdayEnd") val saturdayEnd: String,
                   @SerializedName("SaturdayEnd1") val saturdayEnd1: String?,
                   @SerializedName("SundayStart") val sundayStart: String,
                   @SerializedName("SundayStart1") val sundayStart1: String?,
                   @SerializedName("SundayEnd") val sundayEnd: String,
                   @SerializedName("SundayEnd1") val sundayEnd1: String?,
                   @SerializedName("Monday24Hours") val monday24Hours: Boolean,
                   @SerializedName("Tuesday24Hours") val tuesday24Hours: Boolean,
                   @SerializedName("Wednesday24Hours") val wednesday24Hours: Boolean,
                   @SerializedName("Thursday24Hours") val thursday24Hours: Boolean,
                   @SerializedName("Friday24Hours") val friday24Hours: Boolean,
                   @SerializedName("Saturday24Hours") val saturday24Hours: Boolean,
                   @SerializedName("Sunday24Hours") val sunday24Hours: Boolean) {

    companion object {
        /**
         * Returns the service's Observable unchanged, with no caching or mapping, so the caller
         * chooses when to subscribe and on which threads.
         */
        fun getAllByNetwork(appService: AppService): Observable<List<Organization>> {
            return appService.getOrganizations()
        }
    }

    fun getHoursName(context: Context): String {
        // Only null triggers the fallback, so a server value of "" is returned as is and shows an
        // empty label.
        return hoursName ?: context.getString(R.string.home_clubHours)
    }

    // Second opening interval of today, or null unless both its start and end are set
    fun getTodaySecondHours() : String?{
        // DAY_OF_WEEK follows the default time zone and runs from SUNDAY (1) to SATURDAY (7), so
        // each day maps to exactly one branch below.
        val todayDay = Calendar.getInstance()[Calendar.DAY_OF_WEEK]
        val start: String?
        val end: String?
        when (todayDay) {
            Calendar.MONDAY -> {
                start = this.mondayStart1
                end = this.mondayEnd1
            }
            Calendar.TUESDAY -> {
                start = this.tuesdayStart1
                end = this.tuesdayEnd1
            }
            Calendar.WEDNESDAY -> {
                start = this.wednesdayStart1
                end = this.wednesdayEnd1
            }
            Calendar.THURSDAY -> {
                start = this.thursdayStart1
                end = this.thursdayEnd1
            }
            Calendar.FRIDAY -> {
                start = this.fridayStart1
                end = this.fridayEnd1
            }
            Calendar.SATURDAY -> {
                start = this.saturdayStart1
                end = this.saturdayEnd1
            }
            Calendar.SUNDAY -> {
                start = this.sundayStart1
                end = this.sundayEnd1
            }
            else -> {
                start = this.mondayStart1
                end = this.mondayEnd1
            }
        }
        // Both parts must be non-null: start "17:00" with end "21:00" gives "17:00 - 21:00", while
        // start "17:00" with a null end gives null, so callers can hide the second line.
        return (start?.let { end?.let { "$start - $end" } })
    }

    fun getTodayHours(context: Context): String {
        // The organization-wide flag returns before the day is looked up, so it overrides all
        // per-day times.
        if (open24Hours) return context.getString(R.string.home_club_open24)

        // This creates its own Calendar, separate from the one in getTodaySecondHours, so calling
        // both just before and after midnight can read two different days.
        val todayDay = Calendar.getInstance()[Calendar.DAY_OF_WEEK]
        val start: String
        val end: String
        when (todayDay) {
            Calendar.MONDAY -> {
                // A per-day 24-hour flag returns the same label as the global flag and skips that
                // day's start and end strings entirely.
                if (monday24Hours) return context.getString(R.string.home_club_open24)
                start = this.mondayStart
                end = this.mondayEnd
            }
            Calendar.TUESDAY -> {
                if (tuesday24Hours) return context.getString(R.string.home_club_open24)
                start = this.tuesdayStart
                end = this.tuesdayEnd
            }
            Calendar.WEDNESDAY -> {
                if (wednesday24Hours) return context.getString(
                    R.string.home_club_open24
                )
                start = this.wednesdayStart
                end = this.wednesdayEnd
            }
            Calendar.THURSDAY -> {
                if (thursday24Hours) return context.getString(
                    R.string.home_club_open24
                )
                start = this.thursdayStart
                end = this.thursdayEnd
            }
            Calendar.FRIDAY -> {
                if (friday24Hours) return context.getString(R.string.home_club_open24)
                start = this.fridayStart
                end = this.fridayEnd
            }
            Calendar.SATURDAY -> {
                if (saturday24Hours) return context.getString(
                    R.string.home_club_open24
                )
                start = this.saturdayStart
                end = this.saturdayEnd
            }
            Calendar.SUNDAY -> {
                if (sunday24Hours) return context.getString(R.string.home_club_open24)
                start = this.sundayStart
                end = this.sundayEnd
            }
            else -> {
                start = this.mondayStart
                end = this.mondayEnd
            }
        }

        // The times are not checked or reformatted here, so they appear exactly as the server sent
        // them, for example "06:00 - 22:00".
        return "$start - $end"
    }

    fun distanceTo(location: Location): Float {
        // The provider name only labels the Location, and just the latitude and longitude set
        // below take part in the distance.
        val orgLocation = Location("api")
        orgLocation.latitude = latitude
        orgLocation.longitude = longitude

        // Android's Location.distanceTo returns the distance in meters, measured on the WGS84
        // ellipsoid.
        return location.distanceTo(orgLocation)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing exact runtime classes makes a null or any other type unequal before the cast
        // below.
        if (javaClass != other?.javaClass) return false

        other as Organization

        // Only the ID decides equality, so an updated copy from the network replaces or matches
        // the old instance in collections.
        if (organizationID != other.organizationID) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes on the same single field that equals compares, keeping equal objects in the same
        // hash bucket.
        return organizationID.hashCode()
    }
}
