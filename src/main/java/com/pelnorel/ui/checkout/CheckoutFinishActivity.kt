/*
 * Shows the details of a finished payment, read from the "pembayaran" extra, and lets the user tap
 * the finish button to reload their profile through CheckoutFinishViewModel. The view model's
 * status LiveData switches the button between its loading and idle states. When the profile
 * arrives on data, the app restarts at FirstStepActivity in a new task.
 */
package com.pelnorel.ui.checkout

import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.pelnorel.R
import com.pelnorel.model.checkout.CheckoutModelPembayaran
import com.pelnorel.ui.base.BaseActivity
import com.pelnorel.ui.newmember.FirstStepActivity
import com.pelnorel.utils.Tools
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_checkout_finish.*

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk27.coroutines.onClick

class CheckoutFinishActivity : BaseActivity() {

    private var data: CheckoutModelPembayaran? = null
    private var method: String? = null
    private lateinit var viewModel: CheckoutFinishViewModel

    override fun onViewReady() {
        // A custom factory is needed because the view model takes a context and token in its
        // constructor; after recreation the provider returns the retained instance without calling
        // the factory, so apply resets mContext to the current activity.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                return CheckoutFinishViewModel(this@CheckoutFinishActivity, preference.token ?: "") as T
            }
        }).get(CheckoutFinishViewModel::class.java).apply { mContext = this@CheckoutFinishActivity }

        viewModel.status.observe(this, Observer {
            loading(it)
        })

        viewModel.data.observe(this, Observer {
            // Clearing the task removes this screen and the checkout screens from the back stack,
            // so Back cannot return to the paid order.
            startActivity(intentFor<FirstStepActivity>().apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        })

        val extras = intent?.extras
        data = extras?.getParcelable("pembayaran")

        data?.let {
            tv_order_id.text = it.idOrder
            // method is only read here, so when it is null the label falls back to the transfer
            // string resource.
            tv_method.text = method ?: resources.getString(R.string.transfer)
            // The string template turns a null field into the text "null" before formatting.
            tv_time_transfer.text = Tools.dateTimeFormatNormal("${it.tanggal}")
            tv_account_number.text = it.rekening
            tv_account_name.text = it.atasNama
            tv_total_payment_transfer.text = Tools.toRupiahFormat("${it.totalTransfer}")
            Picasso.get().load(it.logo).into(iv_account)
        }

        rv_finish.onClick {
            viewModel.getProfile()
        }
    }

    /**
     * While loading, the label is hidden and the button is made unclickable, so repeated taps
     * cannot queue more profile requests until status turns false.
     */
    private fun loading(isLoading: Boolean = true) {
        if (isLoading) {
            tv_btn.visibility = View.GONE
            spin_kit.visibility = View.VISIBLE
            rv_finish.isClickable = false
        } else {
            tv_btn.visibility = View.VISIBLE
            spin_kit.visibility = View.GONE
            rv_finish.isClickable = true
        }
    }

    override fun setLayoutResource(): Int {
        return R.layout.activity_checkout_finish
    }
}
