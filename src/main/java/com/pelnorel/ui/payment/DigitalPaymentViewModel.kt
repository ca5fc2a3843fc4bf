package com.pelnorel.ui.payment

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import net.gotev.uploadservice.ServerResponse
import net.gotev.uploadservice.UploadInfo
import net.gotev.uploadservice.UploadStatusDelegate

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
            confirmRequest(mContext, "https://api.store.example/member/order_digital/confirm", token, path, idOrder, bankId, date)
                .setDelegate(object : UploadStatusDelegate {
                    override fun onProgress(context: Context?, uploadInfo: UploadInfo?) {
                        uploadProgress.value = uploadInfo?.progressPercent ?: 0
                    }

                    override fun onError(context: Context?, uploadInfo: UploadInfo?, serverResponse: ServerResponse?, exception: Exception?) {
                        uploadProgress.value = 0
                        refused(mContext, serverResponse)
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
