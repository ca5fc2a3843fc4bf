/*
 * Observer of HomeModelNewBrand values whose empty onChanged drops each one.
 */
package com.pelnorel.ui.home

import androidx.lifecycle.Observer
import com.pelnorel.model.home.HomeModelNewBrand

internal object BrandObserver : Observer<HomeModelNewBrand> {
    override fun onChanged(brand: HomeModelNewBrand?) {

    }
}
