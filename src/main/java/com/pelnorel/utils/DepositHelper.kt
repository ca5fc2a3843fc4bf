/*
 * Shows bottom-sheet forms for topping up and withdrawing money, checks the entered amount, and
 * passes valid requests to the DepositViewModel. Both forms use the same layout. They format input
 * as the user types through BMoney and stay open until code dismisses them. A valid top-up goes
 * straight to viewModel.topUp with the amount and bankId. A valid withdrawal first checks the
 * stored balance, then asks the view model for an OTP and keeps the amount in withDrawNominal.
 * bankId must be set before either form can pass its check, and this class never hides the
 * progress dialog it shows on submit.
 */
package com.pelnorel.utils

import android.app.ProgressDialog
import android.content.Context
import android.preference.PreferenceManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.pelnorel.R
import com.pelnorel.storage.UserPreference
import com.pelnorel.ui.deposit.DepositViewModel
import com.garvoza.pelnorel.BMoney

open class DepositHelper(val context: Context, val viewModel : DepositViewModel) {
    /**
     * Created on the first showProgressDialog call and reused after that.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Holds the most recent top-up sheet; each topUp call replaces it.
     */
    var topUpMDialog:MaterialDialog? =null
    /**
     * Holds the most recent withdrawal sheet; each withDraw call replaces it.
     */
    var withDrawMDialog:MaterialDialog? =null
    /**
     * Set only after a withdrawal passes both checks. It holds the amount after
     * BMoney.numberFormatToString, not the formatted text the user typed.
     */
    var withDrawNominal:String? =null
    /**
     * Must be non-null for either form to submit; nothing in this class assigns it.
     */
    var bankId:String? = null

    /**
     * Reuses the existing dialog rather than stacking a second one; it is indeterminate and cannot
     * be cancelled by the user.
     */
    internal fun showProgressDialog() {
        if (progressDialog == null)
            progressDialog = ProgressDialog.show(
                context, "", context.resources.getString(R.string.please_wait), true, false
            )
        else
            progressDialog?.show()
    }

    fun topUp(){
        topUpMDialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
            val dialog = this
            dialog.cornerRadius(
                res = null,
                literalDp = 16f
            )
            // Keeps the sheet open after a button press, so a failed check leaves the typed amount
            // in place; each success and cancel path dismisses explicitly.
            noAutoDismiss()
            customView(R.layout.bottomsheet_topup_withdraw)
            val title = dialog.findViewById(R.id.tv_title) as TextView
            title.text = dialog.context.getString(R.string.top_up)
            val etNominal = dialog.findViewById(R.id.et_nominal) as EditText
            // Formats the amount while typing; the submit handler removes that formatting again
            // before parsing.
            etNominal.addTextChangedListener(
                BMoney.numberFormatWatcher(
                    dialog.context,
                    etNominal
                )
            )
            positiveButton(
                text = dialog.context.resources.getString(R.string.top_up)
            ){
                val nominalFormat = BMoney.numberFormatToString(etNominal.text.toString())
                // An empty amount, or one past the Int range, counts as 0. It then fails the check
                // below and shows the form alert.
                val nominal = if (nominalFormat == "") 0 else nominalFormat.toIntOrNull() ?: 0
                // Requires a minimum of 20000 and a selected bank
                if (nominalFormat !="" && nominal >= 20000 && bankId!=null) {
                    showProgressDialog()
                    // The keyboard is hidden only when a view in the dialog has focus.
                    currentFocus?.let { view ->
                        val imm =
                            dialog.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                        imm!!.hideSoftInputFromWindow(view.windowToken, 0)
                    }
                    // toInt cannot throw here, because reaching this line means toIntOrNull
                    // already parsed the same string to at least 20000.
                    viewModel.topUp((nominalFormat.toInt()), bankId.toString())
                    this@show.dismiss()
                } else {
                    // For example, "15000" parses to 15000, which is below 20000, so this alert
                    // shows even with a bank selected.
                    Toast.makeText(
                        dialog.context,
                        dialog.context.resources.getString(R.string.withdraw_topup_form_alert),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            negativeButton(
                text = dialog.context.resources.getString(R.string.cancel)
            ) {
                this@show.dismiss()
            }
        }
    }

    fun withDraw(){
        withDrawMDialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
            val dialog = this
            dialog.cornerRadius(
                res = null,
                literalDp = 16f
            )
            noAutoDismiss()
            // Same layout as the top-up sheet; only the title and button text differ.
            customView(R.layout.bottomsheet_topup_withdraw)
            val title = dialog.findViewById(R.id.tv_title) as TextView
            title.text = dialog.context.getString(R.string.withdraw)
            val etNominal = dialog.findViewById(R.id.et_nominal) as EditText
            etNominal.addTextChangedListener(
                BMoney.numberFormatWatcher(
                    dialog.context,
                    etNominal
                )
            )
            positiveButton(
                text = dialog.context.resources.getString(R.string.withdraw)
            ){
                val nominalFormat = BMoney.numberFormatToString(etNominal.text.toString())
                // For example, "19999" gives 19999, which fails the 20000 minimum below.
                val nominal = if (nominalFormat == "") 0 else nominalFormat.toIntOrNull() ?: 0
                // Requires a minimum of 20000 and a selected bank
                if (nominalFormat !="" && nominal >= 20000 && bankId!=null) {
                    val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(dialog.context)
                    // The balance comes from stored user data, not from a fresh request; a null
                    // saldo counts as 0, so it fails any amount that passed the minimum.
                    val saldo = UserPreference(sharedPrefs).getUserData().saldo
                    // The balance must cover the requested amount
                    if((saldo?.toInt()?:0) >= nominal) {
                        showProgressDialog()
                        currentFocus?.let { view ->
                            val imm =
                                dialog.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                            imm!!.hideSoftInputFromWindow(view.windowToken, 0)
                        }
                        // No withdrawal is sent here; requestOTP starts the next step, and
                        // withDrawNominal keeps the amount for it.
                        viewModel.requestOTP()
                        withDrawNominal = nominalFormat
                        this@show.dismiss()
                    }else{
                        // For example, a balance of 30000 with a request of 50000 ends here, and
                        // the sheet stays open.
                        Toast.makeText(
                            dialog.context,
                            dialog.context.resources.getString(R.string.ballance_not_enough),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        dialog.context,
                        dialog.context.resources.getString(R.string.withdraw_topup_form_alert),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            negativeButton(
                text = dialog.context.resources.getString(R.string.cancel)
            ) {
                // Cancelling leaves bankId and withDrawNominal unchanged.
                this@show.dismiss()
            }
        }
    }



}
