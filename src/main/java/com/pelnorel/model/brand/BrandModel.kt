/*
 * Gson maps a response whose data key is a JSON array of BrandModelData entries.
 */
package com.pelnorel.model.brand

import com.google.gson.annotations.SerializedName

data class BrandModel(@SerializedName("data") var data: ArrayList<BrandModelData>?,
                      @SerializedName("code") var code: Int?,
                      @SerializedName("msg") var msg: String?)
