/*
 * Gathers the home payload into one Gson-mapped class, reached through HomeModel.data: banner,
 * ranking and brand lists, version and sticky objects, and counters.
 */
package com.pelnorel.model.home

import com.pelnorel.model.brand.BrandModelData
import com.google.gson.annotations.SerializedName

/**
 * Only expireIn, expireAt and penjualan are non-null types; every other field is nullable, so
 * callers must handle an absent key there.
 */
data class HomeModelData(
    @SerializedName("banner")
    var banner: ArrayList<HomeModelBanner>?,

    @SerializedName("ranking")
    var ranking: ArrayList<RangkinModelData>?,

    @SerializedName("brand")
    var brand: ArrayList<BrandModelData>?,

    @SerializedName("version")
    var version: HomeModelVersion?,

    @SerializedName("link_group")
    var linkGroup: String?,

    @SerializedName("trans_read")
    var transRead: Int?,

    @SerializedName("expire_in")
    var expireIn: Int,

    @SerializedName("expire_at")
    var expireAt: String,

    @SerializedName("notif_not_read")
    var notifUnRead: Int?,

    @SerializedName("sticky")
    var sticky: HomeModelSticky?,

    @SerializedName("penjualan")
    var penjualan: HomeModelPenjualan
)
