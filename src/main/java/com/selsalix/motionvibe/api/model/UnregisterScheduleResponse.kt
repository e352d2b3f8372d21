/*
 * Gson target for one entry of the unregister reply list, mapping three string keys including the
 * waitlist number.
 */
package com.selsalix.motionvibe.api.model

import com.google.gson.annotations.SerializedName

class UnregisterScheduleResponse(
  @SerializedName("ScheduleID")
  val scheduleID: String,
  @SerializedName("WaitlistNumber")
  val waitlistNumber: String,
  @SerializedName("Message")
  val message: String
)
