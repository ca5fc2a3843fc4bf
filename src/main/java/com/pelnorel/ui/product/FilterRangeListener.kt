/*
 * Mirrors the range seek bar's current minimum and maximum into two text views, passing each
 * number's string form through BMoney.normal first.
 */
package com.pelnorel.ui.product

import android.widget.TextView
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener
import com.garvoza.pelnorel.BMoney

internal class FilterRangeListener(private val vMin: TextView, private val vMax: TextView) :
    OnRangeSeekbarChangeListener {
    override fun valueChanged(minValue: Number, maxValue: Number) {
        vMin.text = BMoney.normal(minValue.toString())
        vMax.text = BMoney.normal(maxValue.toString())
    }

}
