/*
 * Gson-mapped version record: caption, numeric code and status, and a version string, all
 * nullable.
 */
package com.pelnorel.model.home

import com.google.gson.annotations.SerializedName

data class HomeModelVersion(
    @SerializedName("caption")
    var caption: String?,
    @SerializedName("code")
    var code: Int?,
    @SerializedName("status")
    var status: Int?,
    @SerializedName("version")
    var version: String?
)
