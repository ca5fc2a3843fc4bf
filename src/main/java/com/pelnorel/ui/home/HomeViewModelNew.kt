/*
 * Loads the home screen's data for the member whose token was passed in: a profile, a home-other
 * block, new brands and new products, each through its own asynchronous Retrofit call. Each load
 * method builds an API client from the token and enqueues one request. When the reply is accepted,
 * it puts the parsed model into the matching LiveData for observers. The four calls share nothing
 * but the context and token, so they can start in any order. Failures and rejected replies are
 * reported through the context rather than returned.
 */
package com.pelnorel.ui.home

import android.content.Context
import android.preference.PreferenceManager
import android.widget.Toast

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelnorel.model.home.HomeModelNewBrand
import com.pelnorel.model.home.HomeModelNewProduct
import com.pelnorel.model.home.HomeOtherModel
import com.pelnorel.model.user.UserModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.storage.UserPreference
import com.pelnorel.utils.RetrofitErrorHandler
import com.pelnorel.utils.RetrofitHandler

import retrofit2.Call
import retrofit2.Response

/**
 * The token is handed to NetworkConfig.memberApi on every call and may be null.
 */
class HomeViewModelNew(val mContext: Context, val token: String?) : ViewModel() {

    /**
     * Each LiveData is set from a Retrofit callback; setValue needs the main thread, where
     * Retrofit on Android delivers callbacks by default.
     */
    var profile = MutableLiveData<UserModel>()
    var newBrand = MutableLiveData<HomeModelNewBrand>()
    var newProduct = MutableLiveData<HomeModelNewProduct>()
    var other = MutableLiveData<HomeOtherModel>()


    /**
     * Fetches the profile and, once accepted, saves its data to the default shared preferences
     * before publishing the model.
     */
    fun loadProfile() {
        NetworkConfig.memberApi(token).profile().enqueue(object : retrofit2.Callback<UserModel> {
            override fun onFailure(call: Call<UserModel>, t: Throwable) {
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(call: Call<UserModel>, response: Response<UserModel>) {
                val model = response.body()
                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext)
                val pref = UserPreference(sharedPreferences)
                // The HTTP success flag, the body's code and the message go to checkResponse
                // together with the block that stores and publishes; a null body passes null code
                // and msg.
                RetrofitHandler.checkResponse(mContext, response.isSuccessful, model?.code, model?.msg) {
                    // A success with no data stores nothing and leaves profile as it is.
                    pref.storeUserData(model?.data ?: return@checkResponse)
                    profile.value = model
                }
            }
        })
    }

    fun loadOther() {
        NetworkConfig.memberApi(token).homeNew().enqueue(object : retrofit2.Callback<HomeOtherModel> {
            override fun onFailure(call: Call<HomeOtherModel>, t: Throwable) {
                RetrofitErrorHandler<Any>().failure(mContext, t)
            }


            override fun onResponse(call: Call<HomeOtherModel>, response: Response<HomeOtherModel>) {
                // Only a 2xx status gets past here; any other status ends the callback with no
                // toast and no update.
                if (response.isSuccessful) {
                    val model = response.body()
                    when {
                        // A reply counts only when the body's own code is 200, so a 2xx status
                        // whose body carries code 401 shows its msg in a toast instead.
                        model?.code == 200 -> {
                            other.value = model
                        }
                        else -> {
                            // With a null body, toString on the null msg yields the text null,
                            // which is what the toast shows.
                            Toast.makeText(mContext, model?.msg.toString(), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        })
    }

    /**
     * Same flow as loadOther, against homeBrand, publishing to newBrand.
     */
    fun loadNewBrand() {
        NetworkConfig.memberApi(token).homeBrand().enqueue(object : retrofit2.Callback<HomeModelNewBrand> {
            override fun onFailure(call: Call<HomeModelNewBrand>, t: Throwable) {
                RetrofitErrorHandler<Any>().failure(mContext, t)
            }

            override fun onResponse(call: Call<HomeModelNewBrand>, response: Response<HomeModelNewBrand>) {
                if (response.isSuccessful) {
                    val model = response.body()
                    when {
                        model?.code == 200 -> {
                            newBrand.value = model
                        }
                        else -> {
                            Toast.makeText(mContext, model?.msg.toString(), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        })
    }

    /**
     * Same flow as loadOther, against homeProduct, publishing to newProduct.
     */
    fun loadNewProduct() {
        NetworkConfig.memberApi(token).homeProduct().enqueue(object : retrofit2.Callback<HomeModelNewProduct> {
            override fun onFailure(call: Call<HomeModelNewProduct>, t: Throwable) {
                RetrofitErrorHandler<Any>().failure(mContext, t)
            }

            override fun onResponse(call: Call<HomeModelNewProduct>, response: Response<HomeModelNewProduct>) {
                if (response.isSuccessful) {
                    val model = response.body()
                    when {
                        model?.code == 200 -> {
                            newProduct.value = model
                        }
                        else -> {
                            Toast.makeText(mContext, model?.msg.toString(), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        })
    }
}
