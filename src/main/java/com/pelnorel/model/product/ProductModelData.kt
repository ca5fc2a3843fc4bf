/*
 * One page of a product listing, with item and page counts, the current page as a string, and its
 * products.
 */
package com.pelnorel.model.product

import com.google.gson.annotations.SerializedName

data class ProductModelData(
    @SerializedName("item_count")
    var itemCount: Int?,
    @SerializedName("page_count")
    var pageCount: Int?,
    @SerializedName("page_current")
    var pageCurrent: String?,
    @SerializedName("product")
    var product: ArrayList<ProductModelProduct>?
)
