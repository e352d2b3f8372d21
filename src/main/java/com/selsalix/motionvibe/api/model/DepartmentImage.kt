/*
 * Describes one department as Gson reads it from JSON: its image URL, director contact, network
 * category and schedule IDs, and audit fields. The companion fetches the full list through
 * AppService.
 */
package com.selsalix.motionvibe.api.model

import com.google.gson.annotations.SerializedName
import com.selsalix.motionvibe.api.AppService

import io.reactivex.Observable

/**
 * The audit properties keep capitalised names that match their JSON keys. Among all the
 * properties, only imageURL, UpdatedBy, CreatedBy and Deleted are non-nullable.
 */
class DepartmentImage (
    @SerializedName("DepartmentID")
    val departmentID: Int?,

    @SerializedName("DepartmentName")
    val departmentName: String?,

    @SerializedName("DepartmentDescription")
    val departmentDescription: String?,

    @SerializedName("DirectorName")
    val directorName: String?,

    @SerializedName("DirectorEmail")
    val directorEmail: String?,

    @SerializedName("ImageURL")
    val imageURL: String,

    @SerializedName("DepartmentLink")
    val departmentLink: String?,

    @SerializedName("NetworkCategoryID")
    val networkCategoryID: Int?,

    @SerializedName("NetworkScheduleID")
    val networkScheduleID: Int?,

    @SerializedName("UpdatedBy")
    val UpdatedBy: Int,

    @SerializedName("UpdatedDate")
    val UpdatedDate: String?,

    @SerializedName("CreatedBy")
    val CreatedBy: Int,

    @SerializedName("CreatedDate")
    val CreatedDate: String?,

    @SerializedName("Deleted")
    val Deleted: Int
) {
    companion object {
        /**
         * The call only forwards to the service, so threading and error reporting depend on the
         * call adapter configured for AppService.
         */
        fun getAll(appService: AppService): Observable<List<DepartmentImage>> {
            return appService.getDepartmentImages()
        }
    }
}
