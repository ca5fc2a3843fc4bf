package com.pelnorel.ui.payment

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelnorel.network.NetworkConfig
import net.gotev.uploadservice.MultipartUploadRequest
import net.gotev.uploadservice.ServerResponse
import net.gotev.uploadservice.UploadInfo
import net.gotev.uploadservice.UploadNotificationConfig
import net.gotev.uploadservice.UploadStatusDelegate
import org.json.JSONObject

/**
 * Uploads the transfer proof of a digital order. Progress is the percent sent, back to 0 when the
 * upload ends; once the server took it, the screen goes back.
 */
class DigitalPaymentViewModel(val mContext: Context, val token: String) : ViewModel() {
    // The upload service holds its delegate only weakly, so the view model keeps it
    private var uploadDelegate: UploadStatusDelegate? = null

    private val uploadProgress = MutableLiveData<Int>()

    fun getUploadProgress(): LiveData<Int> = uploadProgress

    fun uploadImage(path: String, idOrder: String, bankId: String, date: String) {
        try {
            MultipartUploadRequest(mContext, NetworkConfig.url("https://api.store.example/member/order_digital/confirm"))
                .addFileToUpload(path, "foto")
                .addParameter("id_order", idOrder)
                .addParameter("id_rekening", bankId)
                .addParameter("tanggal", date)
                .addHeader("token", token)
                .setNotificationConfig(UploadNotificationConfig())
                .setMaxRetries(1)
                .setDelegate(object : UploadStatusDelegate {
                    override fun onProgress(context: Context?, uploadInfo: UploadInfo?) {
                        uploadProgress.value = uploadInfo?.progressPercent ?: 0
                    }

                    override fun onError(context: Context?, uploadInfo: UploadInfo?, serverResponse: ServerResponse?, exception: Exception?) {
                        uploadProgress.value = 0
                        val msg = try {
                            JSONObject(serverResponse?.bodyAsString).getString("msg")
                        } catch (e: Exception) {
                            e.message
                        }
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
                    }

                    override fun onCompleted(context: Context?, uploadInfo: UploadInfo?, serverResponse: ServerResponse?) {
                        uploadProgress.value = 0
                        (mContext as Activity).onBackPressed()
                    }

                    override fun onCancelled(context: Context?, uploadInfo: UploadInfo?) {
                        uploadProgress.value = 0
                    }
                }.also { uploadDelegate = it })
                .startUpload()
        } catch (exc: Exception) {
            Log.e("AndroidUploadService", exc.message, exc)
        }
    }
}
