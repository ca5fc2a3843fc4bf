/*
 * Gson data classes for a response that holds a code, a message and a Data payload. Data carries
 * order fields plus a diskusi list of Diskusi entries. Each property is bound to its JSON key
 * through SerializedName. Every parsed property is nullable, so an absent key gives null.
 */
package com.pelnorel.model.product_discus

import com.pelnorel.utils.ImageShow
import com.google.gson.annotations.SerializedName

data class ProductDiscusModel(
        @SerializedName("code") val code: Int?,
        @SerializedName("data") val data: Data?,
        @SerializedName("msg") val msg: String?){

    /**
     * ongkir, qty and totalBarang are kept as String, so any arithmetic on them needs parsing
     * first and a null check.
     */
    data class Data(
            @SerializedName("kecamatan") val kecamatan: String?,
            @SerializedName("kota") val kota: String?,
            @SerializedName("provinsi") val provinsi: String?,
            @SerializedName("alamat") val alamat: String?,
            @SerializedName("diskusi") val diskusi: ArrayList<Diskusi>?,
            @SerializedName("foto") val foto: String?,
            @SerializedName("kurir") val kurir: String?,
            @SerializedName("nama_konsumen") val namaKonsumen: String?,
            @SerializedName("ongkir") val ongkir: String?,
            @SerializedName("qty") val qty: String?,
            @SerializedName("status") val status: String?,
            @SerializedName("total_barang") val totalBarang: String?){

        /**
         * img, onSend and imageShow are var, so they can change after parsing while the other
         * properties stay fixed.
         */
        data class Diskusi(
                @SerializedName("created_at") val createdAt: String?,
                @SerializedName("cs") val cs: String?,
                @SerializedName("diskusi") val diskusi: String?,
                @SerializedName("img") var img: String?,
                @SerializedName("status") val status: String?,
                var onSend : Boolean = false,
                var imageShow : ImageShow? = null){

            // imageShow is left out of the text form
            override fun toString(): String {
                // Null properties print as the word null, so an entry with only diskusi set gives
                // Diskusi(createdAt=null, cs=null, …, onSend=false).
                return "Diskusi(createdAt=" + createdAt + ", cs=" + cs + ", diskusi=" + diskusi + ", img=" + img +
                        ", status=" + status + ", onSend=" + onSend + ")"
            }
        }
    }
}
