/*
 * Gson maps the snake_case keys of the checkout payload, such as id_order and list_produk, onto
 * these camelCase properties.
 */
package com.pelnorel.model.checkout

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable var, so Gson leaves a field null when its key is absent.
 * tanggal_order, tanggal_selesai and token stay unparsed strings.
 */
data class CheckoutModelData(
	@SerializedName("berat")
	var berat: Int?,
	@SerializedName("id_order")
	var idOrder: String?,
	@SerializedName("kurir")
	var kurir: CheckoutModelKurir?,
	@SerializedName("list_produk")
	var listProduk: ArrayList<CheckoutModelProduk> ?,
	@SerializedName("pembayaran")
	var pembayaran: CheckoutModelPembayaran?,
	@SerializedName("tanggal_order")
	var tanggalOrder: String?,
	@SerializedName("tanggal_selesai")
	var tanggalSelesai: String?,
	@SerializedName("token")
	var token: String?
)
