/*
 * Shows a fixed layout screen and does nothing extra once its views are ready.
 */
package com.pelnorel.ui.product_discus

import com.pelnorel.R
import com.pelnorel.ui.base.BaseActivity

class DiscusBlankActivity : BaseActivity() {

    override fun setLayoutResource(): Int = R.layout.activity_discus_blank

    override fun onViewReady() {

    }
}
