package com.garvoza.pelnorel

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * "2020-03-05 14:07:00" becomes "05 Mar 2020, 14:07" and a date alone "1945-01-01" becomes
 * "01 Jan 1945"; text in neither form is returned as it is.
 */
object BDate {
    private val indonesia = Locale("in", "ID")

    fun dateFormatCustom(dateTime: String): String {
        return try {
            SimpleDateFormat("dd MMM yyyy, HH:mm", indonesia)
                .format(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime)!!)
        } catch (e: ParseException) {
            try {
                SimpleDateFormat("dd MMM yyyy", indonesia)
                    .format(SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateTime)!!)
            } catch (e: ParseException) {
                dateTime
            }
        }
    }
}
