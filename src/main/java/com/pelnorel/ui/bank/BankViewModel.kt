/*
 * Keeps the user's saved bank accounts in data and lets the screen add or delete one, with status
 * true while a request runs. init fetches the list once. addBank and deleteBank send their change
 * and then call load from the block given to RetrofitHandler.checkResponse, so data is fetched
 * again rather than edited locally. Failures set status back to false and go to
 * RetrofitHandler.failure.
 */
package com.pelnorel.ui.bank

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelnorel.model.DefaultModel
import com.pelnorel.model.bank.BankModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BankViewModel(
    val mContext: Context, val token: String
) : ViewModel() {
    /**
     * Both are var, so assigning a new MutableLiveData leaves observers of the old one without
     * updates.
     */
    var data = MutableLiveData<BankModel>()
    var status = MutableLiveData<Boolean>()

    init {
        load()
    }

    /**
     * This can be called again after construction; each call sends a new request and replaces data
     * with the latest body.
     */
    fun load() {
        status.value = true
        NetworkConfig.memberApi(token).bank().enqueue(object : Callback<BankModel> {
            override fun onFailure(call: Call<BankModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(call: Call<BankModel>, response: Response<BankModel>) {
                status.value = false
                val res = response.body()
                status.value = false
                RetrofitHandler.checkResponse(mContext, response.isSuccessful, res?.code, res?.msg) {
                    status.value = false
                    data.value = res
                }
            }

        })
    }

    /**
     * A response here does not clear status. When the block runs, load sets status to true again
     * and clears it once the refreshed list returns.
     */
    fun addBank(bankId: String, bankName: String, name: String, number: String) {
        status.value = true
        NetworkConfig.memberApi(token).addBank(bankId, bankName, name, number)
            .enqueue(object : Callback<DefaultModel> {
                override fun onFailure(call: Call<DefaultModel>, t: Throwable) {
                    status.value = false
                    RetrofitHandler.failure(mContext, t)
                }

                override fun onResponse(
                    call: Call<DefaultModel>,
                    response: Response<DefaultModel>
                ) {
                    val res = response.body()
                    RetrofitHandler.checkResponse(
                        mContext,
                        response.isSuccessful,
                        res?.code,
                        res?.msg
                    ) {
                        load()
                    }
                }

            })
    }

    /**
     * This follows the same flow as addBank: bankId alone identifies the account to remove, and
     * the list from load replaces data.
     */
    fun deleteBank(bankId: String) {
        status.value = true
        NetworkConfig.memberApi(token).deleteBank(bankId).enqueue(object : Callback<DefaultModel> {
            override fun onFailure(call: Call<DefaultModel>, t: Throwable) {
                status.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(call: Call<DefaultModel>, response: Response<DefaultModel>) {
                val res = response.body()
                RetrofitHandler.checkResponse(mContext, response.isSuccessful, res?.code, res?.msg) {
                    load()
                }
            }

        })
    }
}
