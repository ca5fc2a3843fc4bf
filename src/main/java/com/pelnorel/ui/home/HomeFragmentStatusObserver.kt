/*
 * Boolean observer whose empty onChanged ignores every status value.
 */
package com.pelnorel.ui.home

import androidx.lifecycle.Observer

internal object HomeFragmentStatusObserver : Observer<Boolean> {
    override fun onChanged(status: Boolean?) {

    }
}
