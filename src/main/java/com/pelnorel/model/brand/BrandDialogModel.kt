/*
 * Gson fills these three nullable fields from a JSON response's data, code and msg keys.
 */
package com.pelnorel.model.brand

import com.google.gson.annotations.SerializedName

data class BrandDialogModel(@SerializedName("data") var data: BrandDialogModelData?,
                            @SerializedName("code") var code: Int?,
                            @SerializedName("msg") var msg: String?)
