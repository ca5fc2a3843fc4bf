/*
 * Loads the bank list for the picker as soon as the view model is created and exposes it through
 * data. status is true while the request is running, and both Retrofit callbacks set it back to
 * false before passing the outcome to RetrofitHandler.
 */
package com.pelnorel.ui.bank

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelnorel.model.bank.BankPickerModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * mContext is a var so a recreated activity can replace it, and it is passed to RetrofitHandler
 * for every result.
 */
class BankPickerViewModel(var mContext: Context, val token: String) : ViewModel() {
    val data = MutableLiveData<BankPickerModel>()

    private val statusLiveData = MutableLiveData<Boolean>()

    val status: MutableLiveData<Boolean>
        get() {
            return statusLiveData
        }

    init {
        loadBankPicker()
    }

    private fun loadBankPicker() {
        statusLiveData.value = true
        NetworkConfig.memberApi(token).bankList().enqueue(object : Callback<BankPickerModel> {
            override fun onFailure(call: Call<BankPickerModel>, t: Throwable) {
                statusLiveData.value = false
                RetrofitHandler.failure(mContext, t)
            }

            override fun onResponse(
                call: Call<BankPickerModel>,
                response: Response<BankPickerModel>
            ) {
                val res = response.body()
                statusLiveData.value = false
                // data is set only from the block given to checkResponse, which gets a null code
                // and msg when the body is empty.
                RetrofitHandler.checkResponse(mContext, response.isSuccessful, res?.code, res?.msg) {
                    statusLiveData.value = false
                    data.value = res
                }
            }

        })
    }
}
