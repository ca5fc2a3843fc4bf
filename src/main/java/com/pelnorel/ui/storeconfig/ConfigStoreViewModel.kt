/*
 * Uploads a store's logo image and its settings as one multipart request, and reports the outcome
 * through two LiveData flags. save shows a progress dialog that cannot be cancelled, sets status
 * to true, then builds the request and starts it with an anonymous delegate. The delegate's
 * callbacks move the dialog's progress bar, close the dialog and show server or exception messages
 * as toasts. On a response whose code is "200", they set success to true after a one-second delay.
 * The delegate is also stored in uploadDelegate so it stays reachable while the upload runs.
 */
package com.pelnorel.ui.storeconfig

import android.content.Context
import android.os.Handler
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.pelnorel.R
import com.garvoza.pelnorel.BCircleProgressBar
import com.pelnorel.network.NetworkConfig
import net.gotev.uploadservice.MultipartUploadRequest
import net.gotev.uploadservice.ServerResponse
import net.gotev.uploadservice.UploadInfo
import net.gotev.uploadservice.UploadNotificationConfig
import net.gotev.uploadservice.UploadStatusDelegate
import org.json.JSONObject

class ConfigStoreViewModel(var mContext: Context, val token: String) : ViewModel() {

    /**
     * True while a save is running. It is set back to false on error, on a non-200 or unreadable
     * response, after the success delay, and when building the request throws.
     */
    var status = MutableLiveData<Boolean>()
    /**
     * Only ever set to true, and only after a response with code "200"; nothing in this class
     * resets it.
     */
    var success = MutableLiveData<Boolean>()
    // The upload service keeps its delegate only weakly; the view model holds it
    private var uploadDelegate: UploadStatusDelegate? = null

    fun save(
        path: String,
        idStore: String,
        slug: String,
        storeName: String,
        storePhone: String,
        storeType: String,
        typePrice: String,
        percentage: String,
        price: String
    ) {


        // Every delegate callback captures this dialog. Each one dismisses it on the way out,
        // except onProgress, which only looks up its progress bar by id.
        val _dialog = MaterialDialog(mContext)
        _dialog.customView(R.layout.dialog_progress_bar)
        _dialog.setCancelable(false)
        _dialog.show()


        status?.value = true

        try {

            // The logo file is sent under the part name "logo", and the token travels as a header
            // rather than as a form parameter.
            val multipart =
                MultipartUploadRequest(mContext, NetworkConfig.url("https://api.store.example/member/toko-instan/init"))


                    .addFileToUpload(path, "logo")
                    .addParameter("id_toko_instant", idStore)
                    .addParameter("slug", slug)
                    .addParameter("nama_toko", storeName)
                    .addParameter("no_tlpn", storePhone)
                    .addParameter("type_toko", storeType)
                    .addParameter("type_harga", typePrice)
                    .addParameter("persentase", percentage)
                    .addParameter("harga", price)
                    .addHeader("token", token)
                    .setNotificationConfig(UploadNotificationConfig())

            // One retry is allowed after a failed attempt before onError is reported.
            multipart.setMaxRetries(1)
                .setDelegate(object : UploadStatusDelegate {
                    override fun onCancelled(context: Context?, uploadInfo: UploadInfo?) {

                        _dialog.dismiss()
                        Log.d("MULTIPART", "onCancelled " + uploadInfo)
                    }

                    override fun onProgress(context: Context?, uploadInfo: UploadInfo?) {

                        Log.d("MULTIPART", "onProgress " + uploadInfo?.progressPercent)

                        // A null info or null percent becomes 0, and the Int percent is widened to
                        // Float, so 42 becomes 42.0f for the bar.
                        val progress = (uploadInfo?.progressPercent?:0)*1f

                        _dialog.findViewById<BCircleProgressBar>(R.id.circleProgressBar).setProgressWithAnimation(progress)

                    }

                    override fun onError(
                        context: Context?, uploadInfo: UploadInfo?, serverResponse: ServerResponse?, exception: java.lang.Exception?
                    ) {



                        status?.value = false

                        Log.d("MULTIPART", "onError " + serverResponse?.bodyAsString)

                        try {
                            // A body that is not a JSON object, or one lacking "msg", throws. The
                            // catch below then shows the exception message instead of the
                            // server's.
                            val jObject = JSONObject(serverResponse?.bodyAsString)

                            Toast.makeText(mContext, jObject.getString("msg"), Toast.LENGTH_SHORT).show()


                            _dialog.dismiss()
                        } catch (ex: Exception) {
                            Toast.makeText(mContext, ex.message.toString(), Toast.LENGTH_LONG).show()

                            _dialog.dismiss()
                        }

                    }

                    override fun onCompleted(
                        context: Context?, uploadInfo: UploadInfo?, serverResponse: ServerResponse?
                    ) {
                        Log.d("MULTIPART", "onCompleted " + serverResponse?.bodyAsString)

                        try {
                            // A body that is not a JSON object, or one missing "code" or "msg",
                            // throws and lands in the catch, which clears status and closes the
                            // dialog.
                            val jObject = JSONObject(serverResponse?.bodyAsString)
                            val respCode = jObject.getString("code")
                            val msg = jObject.getString("msg")

                            // The code is compared as text. "200" starts the delayed success path,
                            // while any other code, such as "400", clears status at once and shows
                            // msg in a toast.
                            if (respCode == "200") {
                                // Handler() binds to the current thread's looper. The 1000 ms
                                // delay keeps the dialog up for a second before success is
                                // published.
                                Handler().postDelayed(object : Runnable {
                                    override fun run() {
                                        status?.value = false
                                        success.value = true

                                        _dialog.dismiss()
                                    }
                                }, 1000)
                            } else {
                                _dialog.dismiss()
                                status?.value = false

                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
                            }


                            _dialog.dismiss()
                        } catch (ex: Exception) {
                            Toast.makeText(mContext, ex.message.toString(), Toast.LENGTH_LONG).show()

                            _dialog.dismiss()
                            status?.value = false
                        }

                    }

                }.also { uploadDelegate = it }).startUpload()
        } catch (exc: Exception) {
            // Reached only when building or starting the request throws, before any delegate
            // callback runs. It undoes the loading state and closes the dialog itself.
            Log.e(
                "AndroidUploadService", exc.message, exc
            )
            status?.value = false
            Toast.makeText(mContext, exc.message.toString(), Toast.LENGTH_LONG).show()
            _dialog.dismiss()
        }
    }
}
