/*
 * Holds one club's address, contact and location details as Gson parses them, with each property
 * mapped to its capitalised JSON key.
 */
package com.selsalix.motionvibe.api.model

import com.google.gson.annotations.SerializedName

/**
 * Only organizationID and organizationName are declared non-null. Latitude and longitude are
 * strings and must be parsed before they are used as numbers.
 */
data class ClubDetailed (
    @SerializedName("Address1") val address1: String?,
    @SerializedName("Address2") val address2: String?,
    @SerializedName("City") val city: String?,
    @SerializedName("Hours") val hours: String?,
    @SerializedName("Latitude") val latitude: String?,
    @SerializedName("Longitude") val longitude: String?,
    @SerializedName("OrganizationID") val organizationID: Int,
    @SerializedName("OrganizationName") val organizationName: String,
    @SerializedName("Phone") val phone: String?,
    @SerializedName("State") val state: String?,
    @SerializedName("Zipcode") val zipcode: String?,
    @SerializedName("URL") val url: String?
)
