/*
 * Holds a parsed, paged stock-check JSON reply for Gson. The outer object carries error, page and
 * totalpage plus a list of Result items, and each Result carries its own list of Stok rows. Every
 * property is nullable, so a key missing from the JSON leaves null instead of failing the parse.
 */
package com.pelnorel.model.stock

import com.google.gson.annotations.SerializedName

/**
 * productcount is typed String, unlike the Int page fields, so callers must convert it before
 * doing arithmetic with it.
 */
data class StockCheckModel(
		@SerializedName("error")
		var error: Int?,
		@SerializedName("page")
		var page: Int?,
		@SerializedName("productcount")
		var productcount: String?,
		@SerializedName("result")
		var result: ArrayList<Result>?,
		@SerializedName("totalpage")
		var totalpage: Int?
) {
	/**
	 * SerializedName ties each snake_case key, such as size_pesanan, to its camelCase property.
	 * Renaming a property keeps parsing intact, but editing an annotation string does not.
	 */
	data class Result(
			@SerializedName("bahan")
			var bahan: String?,
			@SerializedName("created_date")
			var createdDate: String?,
			@SerializedName("id")
			var id: String?,
			@SerializedName("image_url")
			var imageUrl: String?,
			@SerializedName("no_urut")
			var noUrut: String?,
			@SerializedName("size_pesanan")
			var sizePesanan: String?,
			@SerializedName("size_stok")
			var sizeStok: String?,
			@SerializedName("source")
			var source: String?,
			@SerializedName("source_id")
			var sourceId: String?,
			@SerializedName("stok")
			var stok: ArrayList<Stok>?,
			@SerializedName("warna")
			var warna: String?
	) {
		/**
		 * The counts here are Int, while Result's size fields are strings. stok, stok_pelnorel,
		 * stok_rancamanyar and stok_vendor are separate keys, and nothing here derives one from
		 * the others.
		 */
		data class Stok(
			@SerializedName("created_date")
			var createdDate: String?,
			@SerializedName("id")
			var id: String?,
			@SerializedName("kode")
			var kode: String?,
			@SerializedName("last_updated")
			var lastUpdated: String?,
			@SerializedName("stok")
			var stok: Int?,
			@SerializedName("stok_pelnorel")
			var stokPelnorel: Int?,
			@SerializedName("stok_rancamanyar")
			var stokRancamanyar: Int?,
			@SerializedName("stok_vendor")
			var stokVendor: Int?,
			@SerializedName("terjamin")
			var terjamin: Int?,
			@SerializedName("ukuran")
			var ukuran: String?,
			@SerializedName("warna")
			var warna: String?
		)
	}
}
