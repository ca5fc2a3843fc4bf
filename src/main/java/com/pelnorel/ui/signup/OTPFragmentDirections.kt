/*
 * Provides the navigation action from the OTP screen to sign-in as a NavDirections with no
 * arguments.
 */
package com.pelnorel.ui.signup

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.pelnorel.R

class OTPFragmentDirections private constructor() {
  companion object {
    fun actionOTPFragmentToSignInFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_OTPFragment_to_signInFragment)
  }
}
