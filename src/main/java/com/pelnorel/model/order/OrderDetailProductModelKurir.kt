/*
 * Holds one JSON object decoded by Gson, which fills each property from the key in its
 * SerializedName annotation. Renaming a Kotlin property keeps decoding intact, but changing a key
 * string does not.
 */
package com.pelnorel.model.order

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable var, so a key missing from the JSON leaves that property null.
 */
data class OrderDetailProductModelKurir(
        @SerializedName("alamat") var alamat: String?,
        @SerializedName("foto_resi") var fotoResi: String?,
        @SerializedName("kecamatan") var kecamatan: String?,
        @SerializedName("kode_booking") var kodeBooking: String?,
        @SerializedName("kota") var kota: String?,
        @SerializedName("kurir") var kurir: String?,
        @SerializedName("no_hp") var noHp: String?,
        @SerializedName("kodepos") var kodePos: String?,
        @SerializedName("ongkir") var ongkir: Int?,
        @SerializedName("penerima") var penerima: String?,
        @SerializedName("provinsi") var provinsi: String?,
        @SerializedName("resi") var resi: String?
)
