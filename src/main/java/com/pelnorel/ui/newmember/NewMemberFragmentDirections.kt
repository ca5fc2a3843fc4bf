/*
 * Gives NewMemberFragment a typed navigation action to the digital payment destination with no
 * arguments; the private constructor stops instances from being made.
 */
package com.pelnorel.ui.newmember

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.pelnorel.R

class NewMemberFragmentDirections private constructor() {
  companion object {
    fun actionNewMemberFragmentToDigitalPaymentFragment2(): NavDirections =
        ActionOnlyNavDirections(R.id.action_newMemberFragment_to_digitalPaymentFragment2)
  }
}
