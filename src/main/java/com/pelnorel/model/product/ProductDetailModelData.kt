/*
 * Holds one product's fields as Gson reads them from JSON, each property bound by @SerializedName
 * to its snake_case or plain key. The imgs and realpic lists arrive as java.util.ArrayList, and
 * variant nests the tree built from ProductDetailModelVariant, its data entries and their ukuran
 * lists.
 */
package com.pelnorel.model.product

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * All properties are nullable vars, so a key missing from the JSON leaves null, not zero or an
 * empty list.
 */
data class ProductDetailModelData(
    @SerializedName("is_wishlist")
    var isWishlist: Int?,
    @SerializedName("cashback_min")
    var cashBackMin: Int?,
    @SerializedName("cashback_max")
    var cashBackMax: Int?,
    @SerializedName("brand")
    var brand: String?,
    @SerializedName("brand_logo")
    var brandLogo: String?,
    @SerializedName("priority")
    var priority: Int?,
    @SerializedName("description")
    var description: String?,
    @SerializedName("id")
    var id: String?,
    @SerializedName("imgs")
    var imgs: ArrayList<String>?,
    @SerializedName("realpic")
    var realpic: ArrayList<String>?,
    @SerializedName("kategori")
    var kategori: String?,
    @SerializedName("kode")
    var kode: String?,
    @SerializedName("nama")
    var nama: String?,
    @SerializedName("poin")
    var poin: String?,
    @SerializedName("slug_brand")
    var slugBrand: String?,
    @SerializedName("variant")
    var variant: ProductDetailModelVariant?
)
