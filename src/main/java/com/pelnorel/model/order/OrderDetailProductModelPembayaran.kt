package com.pelnorel.model.order

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Payment block of a product order; amounts are whole rupiah.
 */
@Parcelize
data class OrderDetailProductModelPembayaran(
    @SerializedName("asuransi")
    var asuransi: Int?,
    @SerializedName("atas_nama")
    var atasNama: String?,
    @SerializedName("biaya_admin")
    var biayaAdmin: Int?,
    @SerializedName("deposit_terpakai")
    var depositTerpakai: Int?,
    @SerializedName("discount")
    var discount: Int?,
    @SerializedName("id_order")
    var idOrder: String?,
    @SerializedName("kode_unik")
    var kodeUnik: Int?,
    @SerializedName("logo")
    var logo: String?,
    @SerializedName("ongkir")
    var ongkir: Int?,
    @SerializedName("rekening")
    var rekening: String?,
    @SerializedName("total_barang")
    var totalBarang: Int?,
    @SerializedName("total_transfer")
    var totalTransfer: Int?
) : Parcelable
