/*
 * Holds the parsed form of a JSON response that Gson builds by matching each @SerializedName key,
 * so the Kotlin property names can differ from the JSON keys, as with notif_not_read becoming
 * notifUnRead. HomeOtherModel wraps a status code and message around one Data object. Data gathers
 * banners, brands with their products, expiry values, an unread count, a sticky notice and version
 * details. All properties are mutable vars, so holders can be changed after parsing. JSON arrays
 * map to java.util.ArrayList fields.
 */
package com.pelnorel.model.home

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Outer envelope: code and msg report the outcome, and data carries the payload. Each of the three
 * may be null if its key is absent.
 */
data class HomeOtherModel (
    @SerializedName("code")
    var code: Int?,

    @SerializedName("data")
    var data: Data?,

    @SerializedName("msg")
    var msg: String?
){

    /**
     * Gson sets fields directly by key rather than through this constructor. Because of that, the
     * non-null types on expireIn, expireAt and penjualan are not enforced when a response is
     * parsed.
     */
    data class Data(
        @SerializedName("banner")
        var banner: ArrayList<HomeModelBanner>?,

        @SerializedName("brand")
        var brand: ArrayList<Brand>?,

        @SerializedName("expire_in")
        var expireIn: Int,

        @SerializedName("expire_at")
        var expireAt: String,

        @SerializedName("link_group")
        var linkGroup: String?,

        @SerializedName("notif_not_read")
        var notifUnRead: Int?,

        @SerializedName("penjualan")
        var penjualan: HomeModelPenjualan,

        @SerializedName("sticky")
        var sticky: Sticky?,

        @SerializedName("trans_read")
        var transRead: String?,

        @SerializedName("version")
        var version: Version?
    ){

        /**
         * Every field here, including code, is a String. Any numeric version comparison has to
         * convert the text first.
         */
        data class Version(
            @SerializedName("caption")
            var caption: String?,

            @SerializedName("code")
            var code: String?,

            @SerializedName("status")
            var status: String?,

            @SerializedName("version")
            var version: String?
        )

        /**
         * publish is an Int, while the sticky text beside it is a String.
         */
        data class Sticky(
            @SerializedName("publish")
            var publish: Int?,

            @SerializedName("sticky")
            var sticky: String?
        )

        data class Banner(

            @SerializedName("id")
            var id: String?,

            @SerializedName("isi")
            var isi: String?,

            @SerializedName("judul")
            var judul: String?,

            @SerializedName("link")
            var link: String?,

            @SerializedName("no")
            var no: String?,

            @SerializedName("publish")
            var publish: String?,

            @SerializedName("status")
            var status: String?
        )

        data class Penjualan(
            @SerializedName("publish")
            var publish: Int?,

            @SerializedName("text")
            var text: String?
        )

        /**
         * priority arrives as a String. Sorting brands by it numerically needs a conversion, since
         * text order puts "10" before "9".
         */
        data class Brand(
            @SerializedName("brand")
            var brand: String?,

            @SerializedName("id")
            var id: String?,

            @SerializedName("logo")
            var logo: String?,

            @SerializedName("priority")
            var priority: String?,

            @SerializedName("produk")
            var produk: ArrayList<Produk>?,

            @SerializedName("slug")
            var slug: String?
        ) {

            // Prices and sold counts are Strings, so arithmetic on them needs parsing first. Each
            // product also repeats its brand's id, slug and logo.
            data class Produk(
                @SerializedName("is_produk")
                var isProduct: String?,

                @SerializedName("id_brand")
                var idBrand: String?,

                @SerializedName("brand")
                var brand: String?,

                @SerializedName("foto")
                var foto: String?,

                @SerializedName("id")
                var id: String?,

                @SerializedName("link")
                var link: String?,

                @SerializedName("logo_brand")
                var logoBrand: String?,

                @SerializedName("max_harga")
                var maxHarga: String?,

                @SerializedName("min_harga")
                var minHarga: String?,

                @SerializedName("nama")
                var nama: String?,

                @SerializedName("priority")
                var priority: String?,

                @SerializedName("sku")
                var sku: String?,

                @SerializedName("slug")
                var slug: String?,

                @SerializedName("slug_brand")
                var slugBrand: String?,

                @SerializedName("status_promo")
                var statusPromo: String?,

                @SerializedName("total_terjual")
                var totalTerjual: String?

            )
        }
    }

}
