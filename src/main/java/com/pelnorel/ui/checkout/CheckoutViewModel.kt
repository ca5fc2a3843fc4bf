/*
 * Submits a checkout order in one of two ways and publishes the payment details the server returns
 * through the data LiveData. doCheckout posts the order fields through the Retrofit member API.
 * doCheckoutWithBookingId sends the same fields plus booking data and a receipt photo as a
 * multipart upload, showing a progress dialog while it runs. Both set status to true before the
 * request starts and set it to false on completion or error. Errors are reported through
 * RetrofitHandler or through showErrorDialog, both built on mContext.
 */
package com.pelnorel.ui.checkout

import android.content.Context
import android.os.Handler
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cn.pedant.SweetAlert.SweetAlertDialog

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.pelnorel.R
import com.pelnorel.model.order.OrderModelPembayaran
import com.pelnorel.model.order.OrderSuccessModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler
import com.garvoza.pelnorel.BCircleProgressBar

import net.gotev.uploadservice.MultipartUploadRequest
import net.gotev.uploadservice.ServerResponse
import net.gotev.uploadservice.UploadInfo
import net.gotev.uploadservice.UploadNotificationConfig
import net.gotev.uploadservice.UploadStatusDelegate

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckoutViewModel(var mContext: Context, val token: String) : ViewModel() {
    // The upload service holds its delegate only weakly, so the view model keeps it
    private var uploadDelegate: UploadStatusDelegate? = null
    /**
     * Payment details from a successful checkout; observers receive one OrderModelPembayaran for
     * each successful response.
     */
    var data = MutableLiveData<OrderModelPembayaran>()
    /**
     * Loading flag: true while a checkout request is running, false once it completes or fails.
     */
    var status = MutableLiveData<Boolean>()
    fun doCheckout(
        idToko: String,
        konsumen: String,
        hpKonsumen: String,
        idKecamatan: String,
        alamat: String,
        kodepos: String,
        kado: String,
        ucapan: String,
        idKurir: String,
        bpay: String,
        asuransi: String,
        idRekening: String,
        catatanAdmin: String,
        catatanKurir: String,
        donasi: String,
        idVariant: String,
        qty: String
    ) {
        // Raised before the call is enqueued, so observers see loading before any callback can
        // clear it.
        status.value = true
        NetworkConfig.memberApi(token).checkoutOrder(
            idToko,
            konsumen,
            hpKonsumen,
            idKecamatan,
            alamat,
            kodepos,
            kado,
            ucapan,
            idKurir,
            bpay,
            asuransi,
            idRekening,
            catatanAdmin,
            catatanKurir,
            donasi,
            idVariant,
            qty
        ).enqueue(object : Callback<OrderSuccessModel> {
            override fun onFailure(call: Call<OrderSuccessModel>, t: Throwable) {
                // A transport failure with no response ends loading and passes the throwable to
                // RetrofitHandler for reporting.
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(
                call: Call<OrderSuccessModel>,
                response: Response<OrderSuccessModel>
            ) {
                status.value = false
                // The body is null when the response is unsuccessful, so code and msg are passed
                // on as null and checkResponse also receives isSuccessful.
                val mData = response.body()
                status.value = false
                RetrofitHandler.checkResponse(
                    mContext,
                    response.isSuccessful,
                    mData?.code,
                    mData?.msg
                ) {
                    // Publishes only the pembayaran part of the body; this is null when the body
                    // or its data field is missing.
                    data.value = mData?.data?.pembayaran
                }

            }

        })
    }

    fun doCheckoutWithBookingId(
        isBooking: String,
        kodeBooking: String,
        fotoResi: String,
        idToko: String,
        konsumen: String,
        hpKonsumen: String,
        idKecamatan: String,
        alamat: String,
        kodepos: String,
        kado: String,
        ucapan: String,
        idKurir: String,
        bpay: String,
        asuransi: String,
        idRekening: String,
        catatanAdmin: String,
        catatanKurir: String,
        donasi: String,
        idVariant: String,
        qty: String
    ) {
        // Built from the dialog_progress_bar layout and made non-cancelable, so the user cannot
        // close it mid-upload; every delegate exit path and the outer catch dismiss it.
        val dialog = MaterialDialog(mContext)
            .customView(viewRes = R.layout.dialog_progress_bar)
        dialog.setCancelable(false)
        dialog.show()
        status.value = true
        val urlStr = NetworkConfig.url("https://api.store.example/member/checkout")
        Log.e("LINK", urlStr)
        try {
            // Sends the token and os headers, the receipt file under foto_resi, and each order
            // field as a text part, all to the same checkout URL.
            MultipartUploadRequest(mContext, urlStr)
                .addHeader("token", token)
                .addHeader("os", "android")
                .addFileToUpload(fotoResi, "foto_resi")
                //Adding text parameter to the request
                .addParameter("is_booking", isBooking)
                .addParameter("kode_booking", kodeBooking)
                .addParameter("konsumen", konsumen)
                .addParameter("hp_konsumen", hpKonsumen)
                .addParameter("id_kecamatan", idKecamatan)
                .addParameter("alamat", alamat)
                .addParameter("kodepos", kodepos)
                .addParameter("id_toko", idToko)
                .addParameter("ucapan", ucapan)
                .addParameter("asuransi", asuransi)
                .addParameter("kado", kado)
                .addParameter("id_kurir", idKurir)
                .addParameter("bpay", bpay)
                .addParameter("id_rekening", idRekening)
                .addParameter("catatan_admin", catatanAdmin)
                .addParameter("catatan_kurir", catatanKurir)
                .addParameter("donasi", donasi)
                .addParameter("id_variant", idVariant)
                .addParameter("qty", qty)
                //Adding notification parameters
                .setNotificationConfig(UploadNotificationConfig())
                .setDelegate(object : UploadStatusDelegate {
                    override fun onCancelled(context: Context?, uploadInfo: UploadInfo?) {
                        dialog.dismiss()
                        Log.d("onCancelled", uploadInfo.toString())
                    }

                    override fun onProgress(context: Context?, uploadInfo: UploadInfo?) {
                        Log.d("onProgress", uploadInfo?.progressPercent.toString())
                        // Turns the integer percent into a float for the progress bar, so 45
                        // becomes 45.0f; a null uploadInfo sets the bar to 0f.
                        dialog.findViewById<BCircleProgressBar>(R.id.circleProgressBar)
                            .setProgressWithAnimation(
                                uploadInfo?.progressPercent?.times(
                                    1.0f
                                ) ?: 0f
                            )
                    }

                    override fun onError(
                        context: Context?,
                        uploadInfo: UploadInfo?,
                        serverResponse: ServerResponse?,
                        exception: java.lang.Exception?
                    ) {
                        status.value = false
                        dialog.dismiss()
                        try {
                            // Expects an error body such as {"msg": "..."}. If the body is null,
                            // is not JSON or has no msg, the caught exception's message is shown
                            // instead.
                            val jObjError = JSONObject(serverResponse?.bodyAsString)
                            showErrorDialog(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            showErrorDialog(e.message.toString())
                        }
                    }

                    override fun onCompleted(
                        context: Context?,
                        uploadInfo: UploadInfo?,
                        serverResponse: ServerResponse?
                    ) {
                        dialog.dismiss()
                        status.value = false
                        // Parsing runs 1000 ms after completion, through a Handler tied to the
                        // looper of the thread that runs this callback.
                        Handler().postDelayed({
                            val msg = serverResponse?.bodyAsString
                            try {
                                // Expects the body shape {"data":{"pembayaran":{...}}}. If either
                                // object is missing, getJSONObject throws and the catch below
                                // reports it.
                                val jsonData = JSONObject(msg).getJSONObject("data")
                                val objDataPem = jsonData.getJSONObject("pembayaran")

                                // Each of the eleven keys is read with getString, so a missing key
                                // throws JSONException and nothing is published. The argument
                                // order must match the OrderModelPembayaran constructor.
                                val datapem = OrderModelPembayaran(
                                    objDataPem.getString("asuransi"),
                                    objDataPem.getString("atas_nama"),
                                    objDataPem.getString("bank"),
                                    objDataPem.getString("id_order"),
                                    objDataPem.getString("deposit_terpakai"),
                                    objDataPem.getString("id_rekening"),
                                    objDataPem.getString("kode_unik"),
                                    objDataPem.getString("logo"),
                                    objDataPem.getString("rekening"),
                                    objDataPem.getString("tanggal"),
                                    objDataPem.getString("total_transfer")
                                )
                                data.value = datapem

                            } catch (e: JSONException) {
                                // Logs the parse error together with the raw body so the response
                                // that could not be parsed can be inspected.
                                Log.e("JSON Parser", "Error parsing data [" + e.message + "] $msg")
                                showErrorDialog(e.message.toString())
                            }
                        }, 1000L)
                    }
                }.also { uploadDelegate = it })
                .startUpload() //Starting the upload
        } catch (exc: Exception) {
            // Failures while building or starting the upload, such as an unreadable fotoResi, end
            // the loading and show their message as an upload error does.
            Log.e("AndroidUploadService", exc.message, exc)
            status.value = false
            dialog.dismiss()
            showErrorDialog(exc.message.toString())
        }
    }

    /**
     * Shows an error-type alert on mContext with a fixed title and the given message as its
     * content.
     */
    private fun showErrorDialog(msg: String) {
        SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE)
            .setTitleText("Permintaan Gagal")
            .setContentText(msg)
            .show()
    }
}
