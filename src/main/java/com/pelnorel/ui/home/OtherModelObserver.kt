/*
 * Observer of HomeOtherModel values whose empty onChanged drops each one, null included.
 */
package com.pelnorel.ui.home

import androidx.lifecycle.Observer
import com.pelnorel.model.home.HomeOtherModel

internal object OtherModelObserver : Observer<HomeOtherModel> {
    override fun onChanged(model: HomeOtherModel?) {

    }
}
