/*
 * Wraps the two pre-load navigation action ids in argument-less NavDirections, so callers can
 * navigate by action rather than by raw id.
 */
package com.pelnorel.ui.preload

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.pelnorel.R

class PreLoadFragmentDirections private constructor() {
    companion object {
        fun actionPreLoadFragmentToSignInFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_preLoadFragment_to_signInFragment)

        fun actionPreLoadFragmentToSignUpFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_preLoadFragment_to_signUpFragment)
    }
}
