/*
 * Supplies the argument-free NavDirections for the global action to productDigitalFragment.
 */
package com.pelnorel

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class NavProductDirections private constructor() {
  companion object {
    fun actionGlobalProductDigitalFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_productDigitalFragment)

  }
}
