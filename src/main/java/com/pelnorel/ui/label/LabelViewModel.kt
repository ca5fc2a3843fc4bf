/*
 * Loads a member's store labels through Retrofit into LiveData, and adds, updates and deletes
 * stores. Each Retrofit call sets status to true before it is enqueued and to false in whichever
 * callback runs, so observers can show a loading state. Successful delete and update calls run
 * load again to refresh data. Adding a store is a multipart upload shown in a blocking progress
 * dialog, and its success is reported by setting addSuccess after a short delay.
 */
package com.pelnorel.ui.label

import android.content.Context
import android.os.Handler
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.pelnorel.R
import com.pelnorel.model.DefaultModel
import com.pelnorel.model.label.LabelModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler
import com.garvoza.pelnorel.BCircleProgressBar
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
 * The init block runs load at once, so data starts filling as soon as the model is created;
 * mContext is used for toasts, the dialog and the upload request, and token is sent with every
 * request.
 */
class LabelViewModel(var mContext: Context, val token: String) : ViewModel() {

    /**
     * Holds the last label response passed through RetrofitHandler.checkResponse; a failed request
     * leaves the previous value in place.
     */
    var data = MutableLiveData<LabelModel>()
    /**
     * True while a Retrofit request is in flight and false once it ends either way; uploadImage
     * never changes it.
     */
    var status = MutableLiveData<Boolean>()
    /**
     * Only set to true, after an upload completes; nothing in this class resets it to false.
     */
    var addSuccess = MutableLiveData<Boolean>()
    // The upload service keeps its delegate only weakly; the view model holds it
    private var uploadDelegate: UploadStatusDelegate? = null

    init {
        load()
    }

    /**
     * data is assigned only inside the block given to RetrofitHandler.checkResponse, together with
     * the HTTP success flag and the body's code and msg, which are both null when the body is
     * null.
     */
    fun load() {
        status.value = true
        NetworkConfig.memberApi(token)
            .label()
            .enqueue(object : Callback<LabelModel> {
                override fun onFailure(call: Call<LabelModel>, t: Throwable) {
                    status.value = false
                    RetrofitHandler.failure(mContext, t)
                }

                override fun onResponse(call: Call<LabelModel>, response: Response<LabelModel>) {
                    // status is cleared before the body is checked, so the loading state ends even
                    // when the response is rejected.
                    status.value = false
                    val model = response.body()
                    RetrofitHandler.checkResponse(
                        mContext,
                        response.isSuccessful,
                        model?.code,
                        model?.msg
                    ) {
                        data.value = model
                    }
                }
            })
    }

    /**
     * img is the path of the file sent as the form field "img"; nama, tlp and website go as text
     * fields and the token as a header.
     */
    fun uploadImage(nama: String, tlp: String, website: String, img: String) {
        // The dialog cannot be cancelled by the user, so it stays on screen until one of the
        // upload callbacks, or the catch below, dismisses it.
        val dialog = MaterialDialog(mContext).apply {
            customView(R.layout.dialog_progress_bar)
            setCancelable(false)
            findViewById<TextView>(R.id.title).text = mContext.getString(R.string.please_wait)
            show()
        }
        try {
            // Errors thrown while building or starting the request close the dialog and show their
            // message, as an upload error does.
            MultipartUploadRequest(mContext, NetworkConfig.url("https://api.store-app.example/member/toko/add"))
                .addFileToUpload(img, "img")
                .addParameter("nama", nama)
                .addParameter("tlp", tlp)
                .addParameter("website", website)
                .addHeader("token", token)
                .setNotificationConfig(UploadNotificationConfig())
                .setMaxRetries(1)
                .setDelegate(object : UploadStatusDelegate {
                    override fun onCancelled(context: Context?, uploadInfo: UploadInfo?) {
                        dialog.dismiss()
                        // A cancelled upload only closes the dialog and logs; no message is shown
                        // and addSuccess stays unchanged.
                        Log.d("onCancelled", "$uploadInfo")
                    }

                    override fun onProgress(context: Context?, uploadInfo: UploadInfo?) {
                        Log.d("onProgress", uploadInfo?.progressPercent.toString())
                        // A null uploadInfo falls back to 0, and multiplying by 1.0f turns the
                        // integer percent into the Float the bar takes, so 42 becomes 42.0f.
                        val progress = (uploadInfo?.progressPercent ?: 0) * 1.0f
                        dialog.findViewById<BCircleProgressBar>(R.id.circleProgressBar)
                            .setProgressWithAnimation(progress)
                    }

                    override fun onError(
                        context: Context?,
                        uploadInfo: UploadInfo?,
                        serverResponse: ServerResponse?,
                        exception: Exception?
                    ) {
                        Log.w("onError R", "${serverResponse?.bodyAsString}")
                        try {
                            // The server's error body is read as JSON to show its msg field; if
                            // the body is missing, is not JSON or has no msg, the catch shows the
                            // exception's message instead, and the dialog closes on both paths.
                            val jObjError = JSONObject(serverResponse?.bodyAsString ?: null)
                            val string = jObjError.getString("msg")
                            Toast.makeText(mContext, string, Toast.LENGTH_SHORT).show()
                            dialog.dismiss()
                        } catch (e: Exception) {
                            Toast.makeText(mContext, e.message.toString(), Toast.LENGTH_LONG).show()
                            dialog.dismiss()
                        }
                    }

                    override fun onCompleted(
                        context: Context?,
                        uploadInfo: UploadInfo?,
                        serverResponse: ServerResponse?
                    ) {
                        // Handler() with no argument posts to the calling thread's Looper; the
                        // dialog stays open for 1000 ms after completion before addSuccess is set
                        // and it closes.
                        Handler().postDelayed({
                            addSuccess.value = true
                            dialog.dismiss()
                        }, 1000)
                    }
                }.also { uploadDelegate = it })
                .startUpload()
        } catch (exc: Exception) {
            Log.e("AndroidUploadService", exc.message, exc)
            Toast.makeText(mContext, exc.message.toString(), Toast.LENGTH_LONG).show()
            dialog.dismiss()
        }
    }

    /**
     * Once the server accepts the deletion, load runs again so data no longer lists the store;
     * that reload sets status back to true right after it was cleared.
     */
    fun deleteStore(id_toko: String) {
        status.value = true
        NetworkConfig.memberApi(token)
            .deleteStore(id_toko)
            .enqueue(object : Callback<DefaultModel> {
                override fun onFailure(call: Call<DefaultModel>, t: Throwable) {
                    status.value = false
                    RetrofitHandler.failure(mContext, t)
                }

                override fun onResponse(
                    call: Call<DefaultModel>,
                    response: Response<DefaultModel>
                ) {
                    status.value = false
                    val model = response.body()
                    RetrofitHandler.checkResponse(
                        mContext,
                        response.isSuccessful,
                        model?.code,
                        model?.msg
                    ) {
                        load()
                    }
                }
            })
    }

    /**
     * Sends the store id with the new name, phone and website values, then reloads the list on
     * success in the same way as deleteStore.
     */
    fun updateStore(id_toko: String, nama: String, tlp: String, website: String) {
        status.value = true
        NetworkConfig.memberApi(token)
            .updateStore(id_toko, nama, tlp, website)
            .enqueue(object : Callback<DefaultModel> {
                override fun onFailure(call: Call<DefaultModel>, t: Throwable) {
                    status.value = false
                    RetrofitHandler.failure(mContext, t)
                }

                override fun onResponse(
                    call: Call<DefaultModel>,
                    response: Response<DefaultModel>
                ) {
                    status.value = false
                    val model = response.body()
                    RetrofitHandler.checkResponse(
                        mContext,
                        response.isSuccessful,
                        model?.code,
                        model?.msg
                    ) {
                        load()
                    }
                }
            })
    }
}
