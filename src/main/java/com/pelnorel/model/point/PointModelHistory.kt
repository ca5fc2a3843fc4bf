/*
 * Gson maps one point history row, and every field is a nullable String, so a missing key leaves
 * null.
 */
package com.pelnorel.model.point

import com.google.gson.annotations.SerializedName

/**
 * The JSON key id_member binds to idMember, and the other keys bind under their own names.
 */
data class PointModelHistory (
    @SerializedName("id"        ) var id        : String?,
    @SerializedName("id_member" ) var idMember  : String?,
    @SerializedName("ket"       ) var ket       : String?,
    @SerializedName("kurang"    ) var kurang    : String?,
    @SerializedName("poin"      ) var poin      : String?,
    @SerializedName("tambah"    ) var tambah    : String?,
    @SerializedName("tanggal"   ) var tanggal   : String?
)
