/*
 * Gson-mapped member entry: photo, member id, name, and total_poin kept as a String, not a number.
 */
package com.pelnorel.model.home

import com.google.gson.annotations.SerializedName

data class RangkinModelData(
    @SerializedName("foto")
    var foto: String?,
    @SerializedName("id_member")
    var idMember: String?,
    @SerializedName("nama")
    var nama: String?,
    @SerializedName("total_poin")
    var totalPoint: String?
)
