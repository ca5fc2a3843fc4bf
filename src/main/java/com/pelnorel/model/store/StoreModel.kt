/*
 * Gson fills this from a response with a code, a message and a list of store entries; absent keys
 * stay null.
 */
package com.pelnorel.model.store

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

data class StoreModel(
        @field:SerializedName("data") var data: ArrayList<Data>?,
        @field:SerializedName("code") var code: Int?,
        @field:SerializedName("msg") var msg: String?) {
    /**
     * Parcelize generates Parcelable code so one entry can travel in a Bundle or Intent.
     */
    @Parcelize
    data class Data (
            @field:SerializedName("id") var id: String?,
            @field:SerializedName("slug") var slug: String?,
            @field:SerializedName("status") var status: String?,
            @field:SerializedName("toko") var toko: String?,
            @field:SerializedName("logo") var logo: String?) : Parcelable
}
