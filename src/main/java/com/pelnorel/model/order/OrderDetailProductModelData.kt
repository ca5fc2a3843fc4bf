/*
 * Gson mapping for an order detail with product data. Alongside the fields of OrderDetailModelData
 * it adds foto and toko, and it uses its own OrderDetailProductModel nested types. Unlike that
 * class, it is not Parcelable.
 */
package com.pelnorel.model.order

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Every property is nullable, so any key that is absent from the JSON stays null after parsing.
 */
data class OrderDetailProductModelData(
	@SerializedName("berat")
	var berat: Int?,

	@SerializedName("id_order")
	var idOrder: String?,

	@SerializedName("foto")
	var foto: Int?,

	@SerializedName("kurir")
	var kurir: OrderDetailProductModelKurir?,

	@SerializedName("list_produk")
	var listProduk: ArrayList<OrderDetailProductModelProduk>?,

	@SerializedName("pembayaran")
	var pembayaran: OrderDetailProductModelPembayaran?,

	@SerializedName("status")
	var status: String?,

	@SerializedName("tanggal_order")
	var tanggalOrder: String?,

	@SerializedName("tanggal_selesai")
	var tanggalSelesai: String?,

	@SerializedName("toko")
	var toko: OrderDetailProductModelToko?
)
