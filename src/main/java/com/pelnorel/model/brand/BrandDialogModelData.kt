/*
 * Holds the data payload nested inside BrandDialogModel, with one brand, two product lists, and
 * numeric and text fields. Gson sets each nullable field and leaves it null when the JSON lacks
 * its key.
 */
package com.pelnorel.model.brand

import com.pelnorel.model.product.ProductModelProduct
import com.google.gson.annotations.SerializedName

data class BrandDialogModelData(@SerializedName("batal") var batal: Int?,
                                @SerializedName("best_seller") var bestSeller: ArrayList<ProductModelProduct>?,
                                @SerializedName("brand") var brand: BrandModelData?,
                                @SerializedName("newest") var newest: ArrayList<ProductModelProduct>?,
                                @SerializedName("rating") var rating: String?,
                                @SerializedName("terjual") var terjual: Int?)
