/*
 * Drives an order's discussion screen: it fetches the discussion for an order, posts new text
 * messages, and uploads a message with an image attached. Each network call reports back through
 * LiveData. data carries the fetched discussion, send carries the text of a message the server
 * accepted, and status carries whether a load is in flight. Text calls go through the member API
 * with the stored token, while image messages go as a multipart upload with the token sent as a
 * header.
 */
package com.pelnorel.ui.product_discus

import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelnorel.model.DefaultModel
import com.pelnorel.model.product_discus.ProductDiscusModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitErrorHandler
import com.pelnorel.utils.RetrofitHandler

import net.gotev.uploadservice.MultipartUploadRequest
import net.gotev.uploadservice.ServerResponse
import net.gotev.uploadservice.UploadInfo
import net.gotev.uploadservice.UploadNotificationConfig
import net.gotev.uploadservice.UploadStatusDelegate

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * mContext is used for toasts, error handling and building the upload request, and token may be
 * null and is passed as it is to the API and the upload header.
 */
class ProductDiscusViewModel(val mContext: Context, val token: String?) : ViewModel() {
    // The upload service holds its delegate only weakly, so the view model keeps it
    private var uploadDelegate: UploadStatusDelegate? = null

    /**
     * Holds the latest discussion from load, set only from the block passed to checkResponse.
     */
    var data: MutableLiveData<ProductDiscusModel> = MutableLiveData()
    /**
     * Receives the message text once the server accepts it, from either send or sendImage.
     */
    var send: MutableLiveData<String> = MutableLiveData()
    /**
     * True while load waits for a reply and false once it returns or fails; an upload error whose
     * body parses also sets it false.
     */
    var status: MutableLiveData<Boolean> = MutableLiveData()

    fun load(id_order: String) {
        status.value = true
        // status goes true before the request and false in both callbacks, so observers see the
        // request end on failure as well as success.
        NetworkConfig.memberApi(token).productDiscus(id_order).enqueue(object : Callback<ProductDiscusModel> {
            override fun onFailure(call: Call<ProductDiscusModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }
            override fun onResponse(call: Call<ProductDiscusModel>, response: Response<ProductDiscusModel>) {
                val model = response.body()
                status.value = false
                // data is written only from this block, and checkResponse decides from the success
                // flag, code and message whether the block runs.
                RetrofitHandler.checkResponse(mContext, response.isSuccessful, model?.code, model?.msg) {
                    data.value = model
                }
            }
        })
    }

    /**
     * Posts a text message and, unlike load, never changes status.
     */
    fun send(id_order: String, diskusi: String) {
        NetworkConfig.memberApi(token).sendDiscus(id_order, diskusi).enqueue(object : Callback<DefaultModel> {
            override fun onFailure(call: Call<DefaultModel>, t: Throwable) {
                RetrofitErrorHandler<DefaultModel>().failure(mContext, t)
            }
            override fun onResponse(call: Call<DefaultModel>, response: Response<DefaultModel>) {
                val model = response.body()
                if (response.isSuccessful) {
                    // Only code 200 publishes the sent text. Any other code, or a null body, shows
                    // the server's message and leaves the message pending.
                    when (model?.code) {
                        // A 403 inside a successful response takes the same logout path as an HTTP
                        // error below.
                        403 -> RetrofitErrorHandler<DefaultModel>().logout(mContext, response)
                        200 -> send.value = diskusi
                        else -> Toast.makeText(mContext, model?.msg, Toast.LENGTH_SHORT).show()
                    }
                }else{
                    // Any non-2xx response goes to the logout handler, whatever its code.
                    RetrofitErrorHandler<DefaultModel>().logout(mContext, response)
                }
            }
        })
    }

    fun sendImage(path: String, idOrder: String, diskusi: String) {
        try {
            // The transfer runs in the library's upload service, so the catch below only sees
            // exceptions from building or starting the request, not from the transfer.
            MultipartUploadRequest(mContext,
                    NetworkConfig.url("https://api.store.example/member/order/diskusi/send"))
                    .addFileToUpload(path, "img")
                    .addParameter("id_order", idOrder)
                    .addParameter("diskusi", diskusi)
                    .addHeader("token", token)
                    .setNotificationConfig(UploadNotificationConfig())
                    .setMaxRetries(1)
                    .setDelegate(object: UploadStatusDelegate {
                        // Cancellation and progress are only logged, so no LiveData changes for
                        // them.
                        override fun onCancelled(context: Context?, uploadInfo: UploadInfo?) { Log.d("onCancelled", "$uploadInfo") }
                        override fun onProgress(context: Context?, uploadInfo: UploadInfo?) { Log.d("onProgress", "${uploadInfo?.progressPercent}") }
                        override fun onError(context: Context?, uploadInfo: UploadInfo?, serverResponse: ServerResponse?, exception: Exception?) {
                            Log.e("onError R", "$serverResponse")
                            Log.e("onError R", "${exception?.localizedMessage}")
                            // The error body must be JSON with a msg field; if the body is missing
                            // or not such JSON, the exception message is toasted instead and
                            // status stays unchanged.
                            try {
                                val res = JSONObject(serverResponse?.bodyAsString)
                                Toast.makeText(mContext, res.getString("msg"), Toast.LENGTH_SHORT).show()
                                status.value = false
                            }catch (e: Exception) {
                                Toast.makeText(mContext, "${e.message}", Toast.LENGTH_LONG).show()
                            }
                        }
                        // A completed upload publishes the text just as send does, without
                        // checking a code in the response body.
                        override fun onCompleted(context: Context?, uploadInfo: UploadInfo?, serverResponse: ServerResponse?) {
                            send.value = diskusi
                        }
                    }.also { uploadDelegate = it }).startUpload()
        } catch (exc: Exception) {
            // Build or start failures are only logged, so observers get no LiveData update.
            Log.e("AndroidUploadService", exc.message, exc)
        }
    }

}
