/*
 * Gson fills this from the object under the kurir key of CheckoutModelData: six strings and the
 * integer ongkir.
 */
package com.pelnorel.model.checkout

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON leaves that property null.
 */
data class CheckoutModelKurir(
	@SerializedName("alamat")
	var alamat: String?,
	@SerializedName("kecamatan")
	var kecamatan: String?,
	@SerializedName("kota")
	var kota: String?,
	@SerializedName("kurir")
	var kurir: String?,
	@SerializedName("ongkir")
	var ongkir: Int?,
	@SerializedName("provinsi")
	var provinsi: String?,
	@SerializedName("resi")
	var resi: String?
)
