/*
 * Gson-mapped response wrapping a list of LabelModelData under "data", with a code and msg.
 */
package com.pelnorel.model.label

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class LabelModel(
    @SerializedName("data")
    var `data`: ArrayList<LabelModelData> ,
    @SerializedName("code")
    var code: Int?,
    @SerializedName("msg")
    var msg: String?
)
