/*
 * One product entry in a listing, filled by Gson from snake_case keys; every field is nullable, so
 * any key absent from the JSON stays null.
 */
package com.pelnorel.model.product

import com.google.gson.annotations.SerializedName

/**
 * Prices stay as the raw strings max_harga and min_harga, while the flags come as Int, and variant
 * is a single nested object rather than a list.
 */
data class ProductModelProduct(
    @SerializedName("priority")
    var priority: Int?,
    @SerializedName("stock")
    var stock: Int?,
    @SerializedName("is_wishlist")
    var isWishlist: Int?,
    @SerializedName("brand")
    var brand: String?,
    @SerializedName("foto")
    var foto: String?,
    @SerializedName("id")
    var id: String?,
    @SerializedName("logo_brand")
    var logoBrand: String?,
    @SerializedName("max_harga")
    var maxHarga: String?,
    @SerializedName("min_harga")
    var minHarga: String?,
    @SerializedName("nama")
    var nama: String?,
    @SerializedName("sku")
    var sku: String?,
    @SerializedName("slug")
    var slug: String?,
    @SerializedName("slug_brand")
    var slugBrand: String?,
    @SerializedName("status_promo")
    var statusPromo: Int?,
    @SerializedName("variant")
    var variant: ProductDetailModelVariant?
)
