/*
 * Gson fills this from a user response's data object; all properties are nullable Strings except
 * the nested alamat_list, so absent keys stay null.
 */
package com.pelnorel.model.user

import com.google.gson.annotations.SerializedName

/**
 * SerializedName fixes each JSON key, so Kotlin properties can be renamed, as no_hp to noHp,
 * without changing parsing.
 */
data class UserModelData (
    @field:SerializedName("alamat") var alamat: String?,
    @field:SerializedName("alamat_list") var alamatList: UserModelAlamatList?,
    @field:SerializedName("email") var email: String?,
    @field:SerializedName("id_alamat") var idAlamat: String?,
    @field:SerializedName("kodepos") var kodepos: String?,
    @field:SerializedName("nama") var nama: String?,
    @field:SerializedName("no_hp") var noHp: String?,
    @field:SerializedName("foto") var foto: String?,
    @field:SerializedName("poin") var poin: String?,
    @field:SerializedName("saldo") var saldo: String?,
    @field:SerializedName("status") var status: String?,
    @field:SerializedName("tgl_lahir") var tglLahir: String?,
    @field:SerializedName("tmpt_lahir") var tmptLahir: String?
)
