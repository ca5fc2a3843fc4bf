/*
 * Gson maps one page of point history entries with its paging counters, binding the snake_case
 * keys num_page and total_data to camelCase properties.
 */
package com.pelnorel.model.point

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * dataPlus is typed Any?, so Gson fills it with generic maps, lists or primitives.
 */
data class PointModelData (
    @SerializedName("data"           ) var data          : ArrayList<PointModelHistory>?,
    @SerializedName("dataPlus"       ) var dataPlus      : Any?,
    @SerializedName("length"         ) var length        : Int?,
    @SerializedName("num_page"       ) var numPage       : Int?,
    @SerializedName("total_data"     ) var totalData     : Int?
)
