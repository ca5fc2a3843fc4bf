/*
 * One page of deposit history: Gson fills the counts and paging values, and the JSON "data" list
 * is mapped to res.
 */
package com.pelnorel.model.deposit

import com.google.gson.annotations.SerializedName

data class HistoryDepositModelData (
    @SerializedName("total_data")
    var totalData: Int?,
    @SerializedName("length")
    var length: Int?,
    @SerializedName("num_page")
    var numPage: Int?,
    @SerializedName("data")
    var res: ArrayList<HistoryDepositModelResult>?
)
