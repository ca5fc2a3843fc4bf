/*
 * Holds one Gson-parsed page of order results: the list under "data" plus paging counts, each left
 * null when absent.
 */
package com.pelnorel.model.order

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class OrderDigitalModelData(
        @SerializedName("data")   var res:ArrayList<OrderProdukModelResult>?,
        @SerializedName("length")    var length:Int ?,
        @SerializedName("num_page")     var numPage:Int ?,
        @SerializedName("total_data")   var totalData:Int ?
)
