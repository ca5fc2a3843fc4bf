package com.pelnorel.ui.payment

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.garvoza.pelnorel.BCircleProgressBar
import com.pelnorel.R
import com.pelnorel.network.NetworkConfig
import net.gotev.uploadservice.MultipartUploadRequest
import net.gotev.uploadservice.ServerResponse
import net.gotev.uploadservice.UploadInfo
import net.gotev.uploadservice.UploadNotificationConfig
import net.gotev.uploadservice.UploadStatusDelegate
import org.json.JSONObject

/** The transfer proof at [path] for [orderId], paid into [bankId] on [date], as the confirm addresses take it. */
internal fun confirmRequest(context: Context, url: String, token: String, path: String?, orderId: String, bankId: String, date: String) =
    MultipartUploadRequest(context, NetworkConfig.url(url))
        .addFileToUpload(path, "foto")
        .addParameter("id_order", orderId)
        .addParameter("id_rekening", bankId)
        .addParameter("tanggal", date)
        .addHeader("token", token)
        .setNotificationConfig(UploadNotificationConfig())
        .setMaxRetries(1)

/** Shows the message of a refused upload, or what went wrong reading it. */
internal fun refused(context: Context, response: ServerResponse?) {
    val msg = try {
        JSONObject(response?.bodyAsString).getString("msg")
    } catch (e: Exception) {
        e.message
    }
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

/**
 * Uploads the transfer proof of an order or top-up to its confirm address, under a progress dialog;
 * success turns true once the server took it.
 */
class PaymentViewModel(val mContext: Context, val token: String) : ViewModel() {
    // The upload service holds its delegate only weakly, so the view model keeps it
    private var uploadDelegate: UploadStatusDelegate? = null

    var success = MutableLiveData<Boolean>()

    fun uploadImage(path: String?, orderId: String, bankId: String, date: String, url: String) {
        val dialog = MaterialDialog(mContext).apply {
            customView(R.layout.dialog_progress_bar)
            cancelable(false)
            show()
        }
        try {
            confirmRequest(mContext, url, token, path, orderId, bankId, date)
                .setDelegate(object : UploadStatusDelegate {
                    override fun onProgress(context: Context?, uploadInfo: UploadInfo?) {
                        dialog.findViewById<BCircleProgressBar>(R.id.circleProgressBar)
                            ?.setProgressWithAnimation((uploadInfo?.progressPercent ?: 0) * 1f)
                    }

                    override fun onError(context: Context?, uploadInfo: UploadInfo?, serverResponse: ServerResponse?, exception: Exception?) {
                        dialog.dismiss()
                        refused(mContext, serverResponse)
                    }

                    override fun onCompleted(context: Context?, uploadInfo: UploadInfo?, serverResponse: ServerResponse?) {
                        dialog.dismiss()
                        success.value = true
                    }

                    override fun onCancelled(context: Context?, uploadInfo: UploadInfo?) {
                        dialog.dismiss()
                    }
                }.also { uploadDelegate = it })
                .startUpload()
        } catch (exc: Exception) {
            dialog.dismiss()
            Log.e("AndroidUploadService", exc.message, exc)
        }
    }
}
