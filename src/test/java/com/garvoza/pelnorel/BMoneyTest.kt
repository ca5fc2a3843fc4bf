/*
 * Checks BMoney's rupiah formatting on the strings its callers pass, and its grouping text watcher
 * on a live EditText under Robolectric, reading the grouped text back to plain digits.
 */
package com.garvoza.pelnorel

import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BMoneyTest {

    @Test
    fun formatsRupiahAsItsCallersPassIt() {
        assertEquals("Rp1.500.000", BMoney.toRupiah("1500000"))
        // The literal string "null" is formatted as zero, the same as an empty string.
        assertEquals("Rp0", BMoney.toRupiah("null"))
        assertEquals("Rp0", BMoney.toRupiah(""))
        assertEquals("25.000", BMoney.normal("25000"))
        assertEquals("999", BMoney.normal(999.toString()))
    }

    @Test
    fun amountFieldIsGroupedWhileTypingAndReadsBackAsDigits() {
        val context = RuntimeEnvironment.getApplication()
        val field = EditText(context)
        field.addTextChangedListener(BMoney.numberFormatWatcher(context, field))
        field.setText("2500000")
        assertEquals("2.500.000", field.text.toString())
        // Stripping the dots gives back "2500000", which parses to the number that was typed.
        assertEquals(2500000, BMoney.numberFormatToString(field.text.toString()).toInt())
        field.setText("")
        // An empty field reads back as an empty string rather than "0", so toInt on it would
        // throw.
        assertEquals("", BMoney.numberFormatToString(field.text.toString()))
    }
}
