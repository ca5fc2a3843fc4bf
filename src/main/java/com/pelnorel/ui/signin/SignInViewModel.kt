/*
 * Signs a user in with two chained requests: the credentials go to signIn, and the returned token
 * and user id then authenticate a profile request. Only after the profile check passes are the
 * token, id and user data saved to the default shared preferences and the profile response posted
 * to data. status reports failures of either step, and resetPassword runs its own request that
 * posts to the LiveData of the same name.
 */
package com.pelnorel.ui.signin

import android.content.Context
import android.preference.PreferenceManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelnorel.model.DefaultModel
import com.pelnorel.model.signin.SignInModel
import com.pelnorel.model.signin.SignInModelData
import com.pelnorel.model.user.UserModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.storage.UserPreference
import com.pelnorel.utils.RetrofitHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignInViewModel(val mContext: Context) : ViewModel() {
    /**
     * Holds the whole profile response, not just its data, once sign-in completes.
     */
    var data = MutableLiveData<UserModel>()
    var status = MutableLiveData<Boolean>()
    var resetPassword = MutableLiveData<DefaultModel>()

    fun doLogin(user: String, password: String) {
        // This is set true on the main thread before the call is queued. It is set false when
        // either request fails in transport or the sign-in is refused.
        status.value = true
        val call = NetworkConfig.api().signIn(user, password)
        call.enqueue(object : Callback<SignInModel> {
            override fun onFailure(call: Call<SignInModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(
                call: Call<SignInModel>,
                response: Response<SignInModel>
            ) {
                val body = response.body()
                // A missing body gives a null code, so transport-level successes with no body also
                // count as failure; for example, code 401 sets false, while 200 leaves it true.
                if (body?.code != 200) status.value = false
                RetrofitHandler.checkResponse(
                    mContext,
                    response.isSuccessful,
                    body?.code,
                    body?.msg
                ) {
                    // A null data payload skips the profile request.
                    body?.data?.let {
                        getProfile(it)
                    }
                }
            }

        })
    }

    fun getProfile(signInModelData: SignInModelData) {
        val token = signInModelData.token.toString()
        val userId = signInModelData.userId.toString()
        // The profile request is authorised with the sign-in token, so it must follow a successful
        // signIn.
        val call = NetworkConfig.memberApi(token).profile()
        call.enqueue(object : Callback<UserModel> {
            override fun onFailure(call: Call<UserModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(
                call: Call<UserModel>,
                response: Response<UserModel>
            ) {
                val body = response.body()
                RetrofitHandler.checkResponse(
                    mContext,
                    response.isSuccessful,
                    body?.code,
                    body?.msg
                ) {
                    val preferences = PreferenceManager.getDefaultSharedPreferences(mContext)
                    val pref = UserPreference(preferences)
                    pref.storeToken(token)
                    // The same user id is stored under both this key and the member id key.
                    pref.storeQiscusId(userId)
                    pref.storeIdMember(userId)
                    pref.storeUserData(
                        body?.data ?: throw NullPointerException()
                    )
                    data.value = body
                }
            }

        })
    }

    fun resetPassword(phone: String) {
        val call = NetworkConfig.api().resetPassword(phone)
        call.enqueue(object : Callback<DefaultModel> {
            override fun onFailure(call: Call<DefaultModel>, t: Throwable) {
                // Shares status with sign-in, so a reset transport failure reads as a login
                // failure to observers.
                status.value = false

                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(
                call: Call<DefaultModel>,
                response: Response<DefaultModel>
            ) {
                val body = response.body()
                RetrofitHandler.checkResponse(
                    mContext,
                    response.isSuccessful,
                    body?.code,
                    body?.msg
                ) {
                    // The full response is posted, so observers read its code and msg themselves.
                    resetPassword.value = body
                }
            }
        })
    }
}
