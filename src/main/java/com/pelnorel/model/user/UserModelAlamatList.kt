/*
 * Holds three id-and-name pairs read by Gson from the alamat_list object of a user record; each
 * pair shares a JSON stem, such as id_kota with kota.
 */
package com.pelnorel.model.user

import com.google.gson.annotations.SerializedName

data class UserModelAlamatList (
    @field:SerializedName("id_kecamatan") var idKecamatan: String?,
    @field:SerializedName("id_kota") var idKota: String?,
    @field:SerializedName("id_provinsi") var idProvinsi: String?,
    @field:SerializedName("kecamatan") var kecamatan: String?,
    @field:SerializedName("kota") var kota: String?,
    @field:SerializedName("provinsi") var provinsi:String?
)
