/*
 * Handles a pick in the payment-method list dialog: stores the chosen index on the activity, shows
 * its label, rebuilds the payment detail and closes the dialog.
 */
package com.pelnorel.ui.checkout

import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.pelnorel.R

internal class CheckoutActivityPaymentMethodLambda(private val showingDialog: MaterialDialog,
                                                   private val activity: CheckoutActivity,
                                                   private val tvMethod: TextView) : (MaterialDialog, Int, String) -> Unit {
    override operator fun invoke(dialog: MaterialDialog, index: Int, text: String) {
        activity.paymentMethod = index
        // The index must fall inside R.array.payment_method, or this line throws.
        tvMethod.text = activity.resources.getStringArray(R.array.payment_method)[index]
        activity.initPaymentDetail()
        showingDialog.dismiss()
    }
}
