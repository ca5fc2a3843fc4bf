/*
 * Exposes this screen's navigation actions as NavDirections: one delegates to a global action in
 * NavProductDirections, and the other targets the checkout action by id with no arguments.
 */
package com.pelnorel.ui.productregister

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.pelnorel.NavProductDirections
import com.pelnorel.R

class RegisterProductFragmentDirections private constructor() {
    companion object {
        fun actionGlobalProductDigitalFragment(): NavDirections = NavProductDirections.actionGlobalProductDigitalFragment()

        fun actionProductDigitalFragmentToCheckoutFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_productDigitalFragment_to_checkoutFragment)
    }
}
