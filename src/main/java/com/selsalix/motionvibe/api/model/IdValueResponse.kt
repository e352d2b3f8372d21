/*
 * Pairs an ID with a value; Gson reads ID by its property name.
 */
package com.selsalix.motionvibe.api.model

import com.google.gson.annotations.SerializedName

class IdValueResponse (
        val ID: String,
        @SerializedName("Value") val value: String
)
