/*
 * Runs the checkout screen for one digital product variant, read from the intent extra "data". A
 * view model built with the stored token reports loading state, which swaps the button for a
 * spinner, and the checkout result, which opens a success fragment. The user picks a payment
 * method from a bottom sheet and, when the bank row is visible, a bank from a picker activity
 * whose result sets bankId. After each method choice, initPaymentDetail recomputes the
 * transfer/deposit split. doCheckout checks those choices, asks for confirmation, then calls
 * checkoutDigital.
 */
package com.pelnorel.ui.checkout

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.pelnorel.R
import com.pelnorel.model.bank.BankPickerModelData
import com.pelnorel.model.order.OrderModelPembayaran
import com.pelnorel.model.product.ProductDigitalModelData
import com.pelnorel.ui.bank.BankPickerActivity
import com.pelnorel.ui.base.BaseActivity
import com.pelnorel.utils.Tools
import com.garvoza.pelnorel.BMoney

import kotlinx.android.synthetic.main.activity_checkout_digital.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivityForResult

class CheckoutDigitalActivity : BaseActivity() {
    private var bankId: String? = null
    var paymentMethod : Int ?= null
    private var productDigital : ProductDigitalModelData ?= null
    private lateinit var viewModel: CheckoutDigitalViewModel
    private val BANK_REQUEST_CODE = 100
    override fun onViewReady() {
        // When the extra is absent, nothing is wired: no view model, observers, click listeners or
        // initial labels.
        productDigital = intent.getParcelableExtra("data") as ProductDigitalModelData?
        if (productDigital != null){
            viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
                override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                    // A null token is passed on as an empty string.
                    return CheckoutDigitalViewModel(this@CheckoutDigitalActivity, preference.getToken() ?: "") as T
                }
            }).get(CheckoutDigitalViewModel::class.java)


            viewModel.resultDigital.observe(this, Observer {
                it?.let { payment -> showDialogPaymentSuccess(payment) }
            })
            viewModel.status.observe(this, Observer {
                loading(it)
            })
            updateComponents()
        }
    }

    /**
     * While status is true the label is hidden and rv_checkout is made non-clickable, so the
     * checkout row cannot be tapped until loading ends.
     */
    private fun loading(isLoading:Boolean = true){
        if(isLoading){
            tv_btn.visibility=View.GONE
            spin_kit.visibility=View.VISIBLE
            rv_checkout.isClickable=false
        }else{
            tv_btn.visibility=View.VISIBLE
            spin_kit.visibility=View.GONE
            rv_checkout.isClickable=true
        }
    }

    private fun showDialogPaymentSuccess(payment: OrderModelPembayaran){
        var bundle = Bundle()
        bundle.putParcelable("payment",payment)
        bundle.putBoolean("isDigital",true)

        val successFragment = CheckoutSuccessFragment()
        successFragment.arguments = bundle
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        // Added on top of android.R.id.content with a back-stack entry, so Back removes the
        // success fragment.
        ft.add(android.R.id.content, successFragment).addToBackStack(null).commit()
    }

    private fun doCheckout() {
        // Missing values fall back to "0" rather than null before being sent.
        val id = productDigital?.idVariant?:"0"
        val rekeningId = bankId?:"0"
        if (paymentMethod==null){
            Toast.makeText(this@CheckoutDigitalActivity, getString(R.string.payment_method_must_selected), Toast.LENGTH_SHORT).show()
        }else {
            // A bank is only demanded while ll_bank is visible, which is method 0 or a split
            // payment; otherwise rekeningId goes out as "0".
            if (ll_bank.isShown&&bankId.isNullOrEmpty()) {
                Toast.makeText(this@CheckoutDigitalActivity, getString(R.string.bank_must_selected), Toast.LENGTH_SHORT).show()
            } else {
                Tools.bottomAlertDialog(
                    this@CheckoutDigitalActivity,
                    resources.getString(R.string.checkout),
                    resources.getString(R.string.doing_checkout_inf)
                ) {
                    viewModel.checkoutDigital(
                        id,
                        rekeningId,
                        "$paymentMethod"
                    )
                }
            }
        }
    }

    private fun updateComponents() {

        val balance = preference.getUserData().saldo?.toInt() ?: 0

        saldo.text = BMoney.toRupiah(balance.toString())

        product_id.text = productDigital?.idVariant

        product_name.text=productDigital?.variant
        product_price.text = BMoney.normal(productDigital?.harga?:"0")
        // Both start hidden; initPaymentDetail and lessBalance decide when they appear.
        ll_bank.visibility=View.GONE
        tv_less_saldo.visibility=View.GONE

        iv_select_method.onClick {
            paymentMethodDialog()
        }

        iv_select_bank.onClick {
            startActivityForResult<BankPickerActivity>(BANK_REQUEST_CODE)
        }
        // paymentMethod is still null on the first call, so this call changes nothing yet.
        initPaymentDetail()
        rv_checkout.onClick {
            doCheckout()
        }
    }

    private fun lessBalance(isLess:Boolean){
        if(isLess){
            ll_bank.visibility=View.VISIBLE
            tv_less_saldo.visibility=View.VISIBLE
        }else{
            ll_bank.visibility=View.GONE
            tv_less_saldo.visibility=View.GONE
        }
    }

    private fun paymentMethodDialog(){
        val tvMethod:TextView=findViewById(R.id.tv_method)
        MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
            cornerRadius(16f)
            title(res = R.string.payment_method)
            listItemsSingleChoice(res = R.array.payment_method_checkout) { _, index, _ ->
                paymentMethod=index
                tvMethod.text=resources.getStringArray(R.array.payment_method)[index]
                initPaymentDetail()
                dismiss()
            }
        }
    }

    // Method 0 is paid fully by transfer; other methods use the deposit first and transfer the rest
    fun initPaymentDetail(){
        // A harga that is not an integer string makes toInt throw NumberFormatException.
        val price = (productDigital?.harga?:"0").toInt()
        val saldo = preference.getUserData().saldo?.toInt() ?: 0
        // The comparison is strict: with price 50000 and saldo 50000 the split branch is taken,
        // showing deposit 50000, transfer 0 and the bank row.
        val isBalance = saldo>price
        when(paymentMethod){
            null -> Unit
            0 -> {
                order_transfer.text=BMoney.toRupiah(price.toString())
                rl_transfer.visibility=View.VISIBLE
                rl_deposit.visibility=View.GONE
                lessBalance(false)
                // lessBalance(false) hides ll_bank first, so it is shown again here to make bank
                // selection required for full transfer.
                ll_bank.visibility=View.VISIBLE
            }
            else -> {
                if(isBalance){
                    order_deposit.text=BMoney.toRupiah(price.toString())
                    rl_transfer.visibility=View.GONE
                    rl_deposit.visibility=View.VISIBLE
                    lessBalance(false)
                }else{
                    // Example: price 75000 and saldo 20000 show deposit 20000 and transfer 55000,
                    // and lessBalance(true) reveals the bank row and the low-balance notice.
                    order_deposit.text=BMoney.toRupiah(saldo.toString())
                    order_transfer.text=BMoney.toRupiah((price-saldo).toString())
                    rl_transfer.visibility=View.VISIBLE
                    rl_deposit.visibility=View.VISIBLE
                    lessBalance(true)
                }
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == BANK_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The result intent is assumed present whenever the picker returns RESULT_OK.
            val intentData = data!!.getParcelableExtra("data") as BankPickerModelData
            tv_bank.text=intentData.bank
            // A null id becomes "", which doCheckout's isNullOrEmpty check still treats as no bank
            // chosen.
            bankId = intentData.id?:""
        }

    }
    override fun setLayoutResource(): Int=R.layout.activity_checkout_digital
}
