/*
 * Loads and caches the member profile, changes the password and uploads a new profile photo,
 * reporting results through LiveData fields. Every call authenticates with the token given at
 * construction: Retrofit calls go through NetworkConfig.memberApi(token) and the upload sends a
 * token header. A profile response that passes RetrofitHandler.checkResponse is saved to the
 * default shared preferences before data is set. The photo upload shows a modal progress dialog
 * that its delegate updates and closes, and it raises changeProfileSuccess once the server reports
 * completion.
 */
package com.pelnorel.ui.account

import android.content.Context
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.pelnorel.R
import com.pelnorel.model.DefaultModel
import com.pelnorel.model.user.UserModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.storage.UserPreference
import com.pelnorel.utils.RetrofitErrorHandler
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

class AccountViewModel(val mContext: Context, val token:String): ViewModel() {
    // The upload service holds its delegate only weakly, so the view model keeps it
    private var uploadDelegate: UploadStatusDelegate? = null
    var data = MutableLiveData<UserModel>()
    var changePasswordData = MutableLiveData<DefaultModel>()
    var status = MutableLiveData<Boolean>()
    /**
     * Only ever set to true, one second after an upload completes.
     */
    var changeProfileSuccess = MutableLiveData<Boolean>()

    /**
     * status is set to false when a response arrives but not on failure, and this method does not
     * set it to true.
     */
    fun load(){
        NetworkConfig.memberApi(token)
            .profile().enqueue(object : Callback<UserModel>{
                override fun onFailure(call: Call<UserModel>, t: Throwable) {
                    RetrofitHandler.failure(mContext, t)
                }

                override fun onResponse(call: Call<UserModel>, response: Response<UserModel>) {
                    val model = response.body()
                    status.value = false
                    RetrofitHandler.checkResponse(mContext,response.isSuccessful, model?.code, model?.msg) {
                        // The token is stored with the user data so the preferences hold the
                        // credential that fetched this profile.
                        val userPreference = UserPreference(PreferenceManager.getDefaultSharedPreferences(mContext))
                        userPreference.storeToken(token)
                        userPreference.storeUserData(model?.data!!)
                        data.value = model
                    }
                }
            })
    }

    fun changePassword(oldPassword:String, newPassword:String) {
        NetworkConfig.memberApi(token)
            .changePassword(oldPassword, newPassword).enqueue(object : Callback<DefaultModel>{
                override fun onFailure(call: Call<DefaultModel>, t: Throwable) {
                    // A network failure leaves changePasswordData unchanged.
                    RetrofitErrorHandler<Any>().failure(mContext, t)
                }

                override fun onResponse(call: Call<DefaultModel>, response: Response<DefaultModel>) {
                    val model = response.body()
                    // Only the HTTP status is checked here, unlike load, so a body carrying an
                    // error code still reaches changePasswordData; the body may also be null.
                    if (response.isSuccessful){
                        changePasswordData.value = model
                    }
                }
            })
    }

    fun uploadImageProfile(foto:String){
        // The dialog cannot be cancelled, so the user cannot close it mid-upload; every delegate
        // outcome except progress, and a request that cannot start, dismisses it.
        val progressDialog = MaterialDialog(mContext).apply {
            customView(R.layout.dialog_progress_bar)
            setCancelable(false)
            findViewById<TextView>(R.id.title).text = mContext.getString(R.string.please_wait)
        }
        progressDialog.show()

        try {
            // The local file at foto is sent as part foto with the token as a header;
            // setMaxRetries(1) allows one retry after a failed attempt.
            MultipartUploadRequest(mContext, NetworkConfig.url("https://api.shop.example/member/profile/updateFotoProfile"))
                .addFileToUpload(foto, "foto")
                .addHeader("token", token)
                .setNotificationConfig(UploadNotificationConfig())
                .setMaxRetries(1)
                .setDelegate(object : UploadStatusDelegate {
                    override fun onProgress(context: Context?, uploadInfo: UploadInfo?) {
                        Log.d("onProgress", uploadInfo?.progressPercent.toString())
                        // progressPercent is an Int, so times(1.0f) makes the Float the bar
                        // expects, for example 42 becomes 42.0f; a null uploadInfo gives 0f.
                        progressDialog.findViewById<BCircleProgressBar>(R.id.circleProgressBar).setProgressWithAnimation(uploadInfo?.progressPercent?.times(1.0f) ?: 0f)
                    }

                    override fun onError(context: Context?, uploadInfo: UploadInfo?, serverResponse: ServerResponse?, exception: Exception?) {
                        Log.w("onError R", serverResponse?.bodyAsString)
                        try {
                            // A null or non-JSON body, or one without msg, throws here and falls
                            // to the catch, which shows the exception message instead; either way
                            // the dialog closes.
                            val obj = JSONObject(serverResponse?.bodyAsString)
                            Toast.makeText(mContext,
                                obj.getString("msg"),
                                Toast.LENGTH_SHORT
                            ).show()
                            progressDialog.dismiss()
                        } catch (ex: Exception) {
                            Toast.makeText(
                                mContext,
                                ex.message.toString(),
                                Toast.LENGTH_LONG
                            ).show()
                            progressDialog.dismiss()
                        }
                    }

                    override fun onCancelled(context: Context?, uploadInfo: UploadInfo?) {
                        // A cancelled upload closes the dialog without a toast or any LiveData
                        // change.
                        progressDialog.dismiss()
                        Log.d("onCancelled", uploadInfo.toString())
                    }

                    override fun onCompleted(context: Context?, uploadInfo: UploadInfo?, serverResponse: ServerResponse?) {
                        // Handler() takes the current thread's looper; the one-second delay keeps
                        // the finished dialog on screen before success is reported and the dialog
                        // closes.
                        Handler().postDelayed({
                            changeProfileSuccess.value = true
                            progressDialog.dismiss()
                        }, 1000)
                    }

                }.also { uploadDelegate = it }).startUpload()
          } catch (exc: Exception) {
              // Exceptions thrown while building or starting the request are shown as an upload
              // error is, and the dialog closes.
              Log.e("AndroidUploadService", exc.message, exc)
              Toast.makeText(mContext, exc.message.toString(), Toast.LENGTH_LONG).show()
              progressDialog.dismiss()
          }
    }
}
