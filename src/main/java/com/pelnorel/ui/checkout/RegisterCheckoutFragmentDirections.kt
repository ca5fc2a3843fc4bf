/*
 * Forwards the global product-digital navigation action from NavProductDirections so the register
 * checkout screen can use it.
 */
package com.pelnorel.ui.checkout

import androidx.navigation.NavDirections

import com.pelnorel.NavProductDirections

class RegisterCheckoutFragmentDirections private constructor() {
    companion object {
        fun actionGlobalProductDigitalFragment(): NavDirections {
            return NavProductDirections.actionGlobalProductDigitalFragment();
        }
    }
}
