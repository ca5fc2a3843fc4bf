/*
 * One variant entry holding idWarna, nama and the ukuran list of ProductDetailModelUkuran items
 * that Gson builds.
 */
package com.pelnorel.model.product

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ProductDetailModelVariantData(
    @SerializedName("id_warna")
    var idWarna: String?,
    @SerializedName("nama")
    var nama: String?,
    @SerializedName("ukuran")
    var ukuran: ArrayList<ProductDetailModelUkuran>?
)
