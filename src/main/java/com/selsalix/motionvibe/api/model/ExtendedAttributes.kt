package com.selsalix.motionvibe.api.model

import com.google.gson.annotations.SerializedName

/**
 * Optional member data from partner services; absent for most members.
 */
class ExtendedAttributes(@SerializedName("WJHealthMetas") val wjHealthMetas: List<WjHealthMeta>?)

/**
 * Nullable because Gson leaves a missing field null.
 */
class WjHealthMeta(@SerializedName("HealthUserID") val healthUserId: Int?)
