/*
 * Loads three paged member histories (deposits, top-ups and withdrawals) from the member API and
 * exposes each result as LiveData for the screen to observe. Each loader sets the shared status
 * flag, enqueues an asynchronous call, and clears the flag in whichever callback fires, so status
 * acts as the loading indicator for all three. All three route their responses the same way: a
 * network failure goes to RetrofitErrorHandler.failure, an HTTP error or a body code of 403 goes
 * to its logout path, and anything else is published.
 */
package com.pelnorel.ui.deposit

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelnorel.model.deposit.HistoryDepositModel
import com.pelnorel.model.deposit.HistoryDepositModelData
import com.pelnorel.model.deposit.HistoryTopUpWithDrawModel
import com.pelnorel.network.NetworkConfig
import com.pelnorel.utils.RetrofitErrorHandler

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * mContext is only passed to the error handler, while token goes to NetworkConfig.memberApi on
 * every call, so using a different token means creating a new instance.
 */
class DepositHistoryViewModel(var mContext: Context, val token: String) : ViewModel() {
    /**
     * Holds only the data part of the deposit history response, whereas topup and withdraw hold
     * the whole model including its code.
     */
    var history: MutableLiveData<HistoryDepositModelData> = MutableLiveData()
    var topup: MutableLiveData<HistoryTopUpWithDrawModel> = MutableLiveData()
    var withdraw: MutableLiveData<HistoryTopUpWithDrawModel> = MutableLiveData()
    /**
     * True while a request is in flight. All three loaders share it, so when calls overlap it
     * shows whichever callback ran last.
     */
    var status: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Every parameter is a string sent unchanged. The defaults ask for page 1 with 10 rows and
     * empty search and date filters.
     */
    fun loadHistory(
            page: String = "1",
            length: String = "10",
            search: String = "",
            start_date: String = "",
            end_date: String = ""
    ) {
        // Set before enqueue so observers see loading before any callback can run. Retrofit on
        // Android delivers enqueue callbacks on the main thread, where assigning value is allowed.
        status.value = true
        NetworkConfig.memberApi(token).historyDeposit(page, length, search, start_date, end_date)
                .enqueue(object : Callback<HistoryDepositModel> {
                    override fun onFailure(call: Call<HistoryDepositModel>, t: Throwable) {
                        status.value = false
                        RetrofitErrorHandler<Any>().failure(mContext, t)
                    }

                    override fun onResponse(
                            call: Call<HistoryDepositModel>,
                            response: Response<HistoryDepositModel>
                    ) {
                        status.value = false
                        val model = response.body()
                        if (response.isSuccessful) {
                            // A successful HTTP response can still carry code 403 in its body,
                            // which is treated as an ended session. For example, HTTP 200 with
                            // code 403 leads to logout, while HTTP 200 with code 200 publishes the
                            // data.
                            if (model?.code == 403) {
                                RetrofitErrorHandler<Any>().logout(mContext, response)
                            } else {
                                history.value = model!!.data
                            }
                        } else {
                            // Every non-successful HTTP status goes to the logout path, not just
                            // 403.
                            RetrofitErrorHandler<Any>().logout(mContext, response)

                        }
                    }
                })
    }

    fun loadTopUp(
            page: String = "1",
            length: String = "10",
            search: String = "",
            start_date: String = "",
            end_date: String = ""
    ) {
        status.value = true
        NetworkConfig.memberApi(token).topupHistory(page, length, search, start_date, end_date)
                .enqueue(object : Callback<HistoryTopUpWithDrawModel> {
                    override fun onFailure(call: Call<HistoryTopUpWithDrawModel>, t: Throwable) {
                        status.value = false
                        RetrofitErrorHandler<Any>().failure(mContext, t)
                    }

                    override fun onResponse(
                            call: Call<HistoryTopUpWithDrawModel>,
                            response: Response<HistoryTopUpWithDrawModel>
                    ) {
                        status.value = false
                        val model = response.body()
                        if (response.isSuccessful) {
                            if (model?.code == 403) {
                                RetrofitErrorHandler<Any>().logout(mContext, response)
                            } else {
                                // Publishes the whole model, so observers get its code along with
                                // the rows.
                                topup.value = model
                            }
                        } else {
                            RetrofitErrorHandler<Any>().logout(mContext, response)

                        }
                    }
                })
    }


    /**
     * Follows the same flow as loadTopUp against the withdrawal endpoint, with the same response
     * type and the same shared status flag.
     */
    fun loadWithDraw(
            page: String = "1",
            length: String = "10",
            search: String = "",
            start_date: String = "",
            end_date: String = ""
    ) {
        status.value = true
        NetworkConfig.memberApi(token).withdrawHistory(page, length, search, start_date, end_date)
                .enqueue(object : Callback<HistoryTopUpWithDrawModel> {
                    override fun onFailure(call: Call<HistoryTopUpWithDrawModel>, t: Throwable) {
                        status.value = false
                        RetrofitErrorHandler<Any>().failure(mContext, t)
                    }

                    override fun onResponse(
                            call: Call<HistoryTopUpWithDrawModel>,
                            response: Response<HistoryTopUpWithDrawModel>
                    ) {
                        status.value = false
                        val model = response.body()
                        if (response.isSuccessful) {
                            if (model?.code == 403) {
                                RetrofitErrorHandler<Any>().logout(mContext, response)
                            } else {
                                withdraw.value = model
                            }
                        } else {
                            RetrofitErrorHandler<Any>().logout(mContext, response)

                        }
                    }
                })
    }
}
