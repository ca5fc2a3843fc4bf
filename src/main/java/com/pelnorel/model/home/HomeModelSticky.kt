/*
 * Holds a Gson-mapped publish number and sticky text, both nullable.
 */
package com.pelnorel.model.home

import com.google.gson.annotations.SerializedName

data class HomeModelSticky(
    @SerializedName("publish")
    var publish: Int?,
    @SerializedName("sticky")
    var sticky: String?
)
