/*
 * Collects a picked address, a picked bank, a typed street address and a zip code, then sends them
 * as a checkout request through CheckoutDigitalViewModel. onViewReady builds the view model,
 * observes its loading status and result, and wires the buttons. Address and bank are chosen in
 * separate picker screens, and their results arrive in onActivityResult, which fills the address
 * and bank fields. The payment button runs showConfirmDialog, which validates the two text fields,
 * checks that both picks exist and asks for confirmation before doCheckout fires. A non-null
 * result from the view model replaces the task with CheckoutFinishActivity.
 */
package com.pelnorel.ui.checkout

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Html
import android.view.View
import android.widget.EditText

import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.pelnorel.R
import com.pelnorel.model.address.AddressModelData
import com.pelnorel.model.bank.BankPickerModelData
import com.pelnorel.ui.address.AddressActivity
import com.pelnorel.ui.bank.BankPickerActivity
import com.pelnorel.ui.base.BaseFragment
import com.pelnorel.utils.Tools
import com.garvoza.pelnorel.BFormControl
import com.garvoza.pelnorel.BFormModel

import kotlinx.android.synthetic.main.fragment_checkout_register.view.*

import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask
import org.jetbrains.anko.sdk27.coroutines.onClick

class RegisterCheckoutFragment : BaseFragment() {

    /**
     * Request codes tell onActivityResult which picker returned, so each must stay distinct.
     */
    private val ADDRESS_REQUEST_CODE = 101

    private val BANK_REQUEST_CODE = 103

    private lateinit var viewModel: CheckoutDigitalViewModel

    /**
     * Read from the fragment arguments; while it is null, doCheckout sends nothing.
     */
    private var variantId: String? = null

    /**
     * Stays null until its picker returns RESULT_OK, and onSuccess refuses to check out while
     * either one is null.
     */
    var address: AddressModelData? = null
    var bank: BankPickerModelData? = null

    override fun setLayoutResource(): Int {
        return R.layout.fragment_checkout_register
    }

    override fun onViewReady() {
        variantId = arguments?.getString("variantId")

        // A custom factory is needed because the view model takes the activity and the stored
        // token as constructor arguments.
        val factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                return CheckoutDigitalViewModel(
                    requireActivity(), preference.token ?: ""
                ) as T
            }
        }

        viewModel = ViewModelProviders.of(this, factory).get(CheckoutDigitalViewModel::class.java)

        // Any value other than false, null included, counts as busy: the spinner shows and the
        // payment button is disabled, which blocks a second submit while a request runs.
        viewModel.status.observe(this, Observer { value ->
            if (value != false) {
                requireView().spin_kit.visibility = View.VISIBLE
                requireView().tv_payment.visibility = View.GONE
                requireView().rv_payment.isEnabled = false
            } else {
                requireView().spin_kit.visibility = View.GONE
                requireView().tv_payment.visibility = View.VISIBLE
                requireView().rv_payment.isEnabled = true
            }
        })

        // clearTask and newTask drop the current back stack, so Back from the finish screen cannot
        // return to this form.
        viewModel.result.observe(this, Observer { value ->
            value?.let {
                activity!!.startActivity(
                    requireActivity().intentFor<CheckoutFinishActivity>(
                        "pembayaran" to value.data?.pembayaran
                    ).clearTask().newTask()
                )
            }
        })

        requireView().rv_payment.onClick {
            showConfirmDialog()
        }

        initComponentsRightButton()
    }

    private fun initComponentsRightButton() {
        requireView().iv_select_address.onClick {
            startActivityForResult(
                requireActivity().intentFor<AddressActivity>(),
                ADDRESS_REQUEST_CODE
            )
        }

        requireView().iv_select_bank.onClick {
            startActivityForResult(
                requireActivity().intentFor<BankPickerActivity>(),
                BANK_REQUEST_CODE
            )
        }

        // The paste buttons insert clipboard text into their own field rather than the focused
        // one.
        requireView().iv_paste_address.onClick {
            pasteFromClipBoard(requireView().et_address)
        }

        requireView().iv_paste_zipcode.onClick {
            pasteFromClipBoard(requireView().et_zipcode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and unknown request codes are ignored, so a previous selection stays
        // shown.
        if (requestCode == ADDRESS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            address = data!!.getParcelableExtra("data")
            // The selected_address format receives province, city and district in that order, and
            // its HTML markup is rendered into tv_address.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                requireView().tv_address.text = HtmlCompat.fromHtml(
                    String.format(
                        resources.getString(R.string.selected_address),
                        address?.provinsi,
                        address?.kota,
                        address?.kecamatan
                    ), HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            } else {
                @Suppress("DEPRECATION")
                requireView().tv_address.text = Html.fromHtml(
                    String.format(
                        resources.getString(R.string.selected_address),
                        address?.provinsi,
                        address?.kota,
                        address?.kecamatan
                    )
                )
            }
        } else if (requestCode == BANK_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Only the bank's name is shown; its id is kept in the bank field for doCheckout.
            bank = data!!.getParcelableExtra("data")
            requireView().tv_bank.text = bank?.bank
        }
    }

    private fun showConfirmDialog() {
        // check() validates each registered field in turn and then calls either onSuccess or
        // onFailed with the offending field and a message.
        BFormControl()
            .init(requireActivity())
            .addForm(
                BFormModel(
                    requireView().et_address,
                    resources.getString(R.string.full_address),
                    6
                )
            )
            .addForm(
                BFormModel(
                    requireView().et_zipcode,
                    resources.getString(R.string.zip_code),
                    5
                )
            )
            .listener(object : BFormControl.OnFormControlListener {
                override fun onSuccess() {
                    // The address is checked before the bank, so only the first missing selection
                    // is reported.
                    if (address == null) {
                        showError(resources.getString(R.string.address_must_selected))
                    } else if (bank == null) {
                        showError(resources.getString(R.string.bank_must_selected))
                    } else {
                        Tools.bottomAlertDialog(
                            requireActivity(),
                            resources.getString(R.string.checkout),
                            resources.getString(R.string.doing_checkout_inf)
                        ) {
                            // The request is sent only after the user accepts the bottom dialog.
                            doCheckout()
                        }
                    }
                }

                override fun onFailed(errorModel: BFormModel, msg: String) {
                    showError(msg)
                }
            })
            .check()
    }

    fun doCheckout() {
        variantId?.let {
            // Arguments go in this order: district id, typed address, zip code, variant id and
            // bank id. The ids are passed as strings.
            viewModel.checkout(
                "${address?.idKecamatan}",
                requireView().et_address.text.toString(),
                requireView().et_zipcode.text.toString(),
                it,
                "${bank?.id}"
            )
        }
    }

    fun showError(msg: String) {
        Tools.snackBarCustom(requireActivity(), msg)
    }

    /**
     * Pastes the text of the first clipboard item over the field's current selection, or at the
     * cursor when nothing is selected. Example: with selectionStart 5 and selectionEnd 2, the text
     * replaces characters 2 to 5. A negative selection index, meaning no cursor, is clamped to 0,
     * so the text is inserted at the start.
     */
    private fun pasteFromClipBoard(editText: EditText) {
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        var pasteData: CharSequence? = null
        if (clipboard.primaryClip != null) {
            pasteData = clipboard.primaryClip!!.getItemAt(0).text
        }
        // An empty clipboard or a first item without text leaves the field unchanged.
        pasteData?.let {
            var startSelection = Math.max(editText.selectionStart, 0)
            var endSelection = Math.max(editText.selectionEnd, 0)
            editText.text.replace(
                Math.min(startSelection, endSelection),
                Math.max(startSelection, endSelection),
                pasteData, 0, pasteData?.length ?: 0
            )
        }
    }

}
