package com.garvoza.pelnorel

import android.widget.EditText

/**
 * One field for BFormControl: its name in the messages, optional length bounds, its type
 * (BFormControl.TYPE_NORMAL or TYPE_EMAIL) and an optional field that must hold the same text.
 */
data class BFormModel(
    val editText: EditText,
    val formName: String,
    val formMinLength: Int? = null,
    val formMaxLength: Int? = null,
    val type: Int? = BFormControl.TYPE_NORMAL,
    val editTextConf: EditText? = null
)
