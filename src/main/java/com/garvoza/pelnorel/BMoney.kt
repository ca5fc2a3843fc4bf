package com.garvoza.pelnorel

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

/**
 * Rupiah amounts with "." between thousands: toRupiah("1500000") is "Rp1.500.000", normal gives
 * "1.500.000". "null" and "" count as 0.
 */
object BMoney {
    private val format = DecimalFormat("#,###", DecimalFormatSymbols().apply { groupingSeparator = '.' })

    fun toRupiah(value: String): String = "Rp" + normal(value)

    fun normal(value: String): String =
        format.format(if (value == "null" || value == "") 0.0 else value.toDouble())

    /** Strips the separators that normal and numberFormatWatcher add. */
    fun numberFormatToString(formatted: String): String = formatted.replace(".", "")

    /** Keeps the field's digits grouped by thousands while the user types. */
    fun numberFormatWatcher(context: Context, editText: EditText): TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            val digits = numberFormatToString(s.toString())
            val grouped = if (digits.isEmpty()) "" else normal(digits)
            if (grouped != s.toString()) {
                editText.removeTextChangedListener(this)
                editText.setText(grouped)
                editText.setSelection(grouped.length)
                editText.addTextChangedListener(this)
            }
        }
    }
}
