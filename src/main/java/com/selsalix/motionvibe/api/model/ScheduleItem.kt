/*
 * Holds one schedule entry as Gson reads it from JSON, with each field bound to its server key
 * through @SerializedName, and lets callers act on that entry through an AppService. Both actions
 * send only this item's scheduleID plus the user id the caller passes in. They return the
 * service's Observable unchanged, so subscribing and threading stay with the caller.
 */
package com.selsalix.motionvibe.api.model

import com.google.gson.annotations.SerializedName
import com.selsalix.motionvibe.api.AppService
import io.reactivex.Observable

/**
 * Nullable types mark keys that may be missing or null. scheduleName and scheduleDateLocalShort
 * are Any?, so Gson fills them with whatever JSON shape arrives, such as a string, a number or a
 * map.
 */
class ScheduleItem(
  @SerializedName("EventName")
  val eventName: String,
  @SerializedName("EventTypeName")
  val eventTypeName: String?,
  @SerializedName("OrganizationName")
  val organizationName: String?,
  @SerializedName("EventImageFileLargeLive")
  val eventImageFileLargeLive: String,
  @SerializedName("EventDescription")
  val eventDescription: String?,
  @SerializedName("StudioName")
  val studioName: String?,
  @SerializedName("InstructorName")
  val instructorName: String,
  @SerializedName("IsRegistered")
  val isRegistered: Boolean,
  @SerializedName("ScheduleID")
  val scheduleID: String,
  @SerializedName("CheckInOpen")
  val checkInOpen: Boolean,
  @SerializedName("RegistrationOpen")
  val registrationOpen: Boolean?,
  @SerializedName("IsRecommended")
  val isRecommended: Boolean?,
  @SerializedName("Priority")
  val priority: Int?,
  @SerializedName("IsCheckedIn")
  val isCheckedIn: Boolean,
  @SerializedName("Calories")
  val calories: Int,
  @SerializedName("OrganizationID")
  val organizationID: Int?,
  @SerializedName("EventID")
  val eventID: Int?,
  @SerializedName("WaitingListID")
  val waitingListID: Int?,
  @SerializedName("ScheduleWaitListCount")
  val scheduleWaitListCount: Int?,
  @SerializedName("ScheduleRegisterCount")
  val scheduleRegisterCount: Int?,
  @SerializedName("DepartmentID")
  val departmentID: Int?,
  @SerializedName("IsFavorite")
  val isFavorite: Boolean?,
  @SerializedName("ScheduleDate")
  val scheduleDate: String?,
  @SerializedName("ScheduleDateShort")
  val scheduleDateShort: String?,
  @SerializedName("ScheduleDateLocal")
  val scheduleDateLocal: String?,
  @SerializedName("ScheduleDateLocalShort")
  val scheduleDateLocalShort: Any?,
  @SerializedName("LocalTime")
  val localTime: String?,
  @SerializedName("LocalEndTime")
  val localEndTime: String,
  @SerializedName("RosterCreated")
  val rosterCreated: String?,
  @SerializedName("ScheduleName")
  val scheduleName: Any?,
  @SerializedName("ScheduleType")
  val scheduleType: String?,
  @SerializedName("CheckInCount")
  val checkInCount: Int?,
  @SerializedName("MaximumSignUp")
  val maximumSignUp: Int?,
  @SerializedName("RegistrationDate")
  val registrationDate: String?,
  @SerializedName("CheckInDate")
  val checkInDate: String?,
  @SerializedName("Duration")
  val duration: String?
) {
  // The reply comes back as a list of UnregisterScheduleResponse rather than a single object, so
  // callers read its entries themselves.
  fun unregister(appUserId: Int, appService: AppService): Observable<List<UnregisterScheduleResponse>> {
    return appService.unregisterSchedule(scheduleID, appUserId)
  }

  // This follows the same pattern as unregister and is keyed on the same scheduleID and appUserId
  // pair, but the service answers with IdValueResponse items.
  fun checkIn(appUserId: Int, appService: AppService): Observable<List<IdValueResponse>> {
    return appService.checkIn(scheduleID, appUserId)
  }
}
