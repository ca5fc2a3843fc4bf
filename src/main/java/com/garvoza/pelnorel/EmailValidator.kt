/*
 * Single shared instance that matches a whole string against Android's Patterns.EMAIL_ADDRESS.
 */
package com.garvoza.pelnorel

import android.util.Patterns

class EmailValidator private constructor() {

    fun validate(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    companion object {
        private val instance = EmailValidator()

        @JvmStatic
        fun getInstance(): EmailValidator = instance
    }
}
