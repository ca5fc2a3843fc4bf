/*
 * Validates a chain of text fields one by one and reports the result to a single listener. Either
 * the first field that fails is reported through onFailed, or onSuccess is called once every field
 * passes. Calls must come in order: init sets the context and creates the list, addForm and
 * listener fill it in, and check comes last. Each builder method returns the same instance so the
 * calls can be chained.
 */
package com.garvoza.pelnorel

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.pelnorel.R

class BFormControl {

    /**
     * Each run of check calls exactly one of these: onFailed with the first failing model and a
     * formatted message, or onSuccess.
     */
    interface OnFormControlListener {
        fun onFailed(errorModel: BFormModel, msg: String)
        fun onSuccess()
    }

    companion object {
        private val LOG_TAG = BFormControl::class.java.simpleName
        const val TYPE_NORMAL = 0
        const val TYPE_EMAIL = 1
    }

    private var listener: OnFormControlListener? = null
    private lateinit var context: Context

    private lateinit var formModel: ArrayList<BFormModel>

    /**
     * Calling init again replaces the list, so any forms added earlier are dropped; addForm before
     * init throws because the list is lateinit.
     */
    fun init(context: Context): BFormControl{
        this.context = context
        formModel = ArrayList()
        return this
    }

    /**
     * The order of adding is the order of checking, so the earliest added failing field is the one
     * reported.
     */
    fun addForm(form: BFormModel): BFormControl{
        formModel.add(form)
        return this
    }

    fun listener(listener: OnFormControlListener): BFormControl{
        this.listener = listener
        return this
    }

    /**
     * An empty list goes straight to onSuccess; a listener must be set before this runs, since
     * every outcome dereferences it with !!.
     */
    fun check(): BFormControl{
        var i=0
        while (i<formModel.size){
            val model = formModel[i]
            // A null type, or any value other than TYPE_EMAIL, takes the normal branch, so email
            // fields skip the length and confirmation checks.
            if (model.type != null && model.type == TYPE_EMAIL){
                if (TextUtils.isEmpty(model.editText.getText())){
                    Log.e(LOG_TAG, model.formName + " empty")
                    listener!!.onFailed(model, String.format(context.resources.getString(R.string.blib_form_is_empty), model.formName))
                    return this
                } else {
                    val validator: EmailValidator = EmailValidator.getInstance()
                    // The text is trimmed only here, so surrounding spaces don't break the email
                    // check, while the emptiness check above sees the untrimmed text.
                    if (!validator.validate(model.editText.getText().toString().trim())) {
                        Log.e(LOG_TAG, model.formName + " not valid")
                        listener!!.onFailed(model, String.format(context.resources.getString(R.string.blib_form_email_invalid), model.formName))
                        return this
                    }
                }
            } else {
                if (TextUtils.isEmpty(model.editText.getText())){
                    Log.e(LOG_TAG, model.formName + " empty")
                    listener!!.onFailed(model, String.format(context.resources.getString(R.string.blib_form_is_empty), model.formName))
                    return this
                } else {
                    if (model.formMinLength != null) {
                        // Bounds are inclusive on untrimmed length: with formMinLength 6, "abc"
                        // (3) fails and "abcdef" (6) passes.
                        if (model.editText.length() < model.formMinLength!!) {
                            Log.e(LOG_TAG, model.formName + " length max " + model.formMinLength)
                            listener!!.onFailed(model, String.format(context.resources.getString(R.string.blib_form_min_length), model.formName, model.formMinLength.toString()))
                            return this
                        }
                    }

                    if (model.formMaxLength != null) {
                        Log.e(LOG_TAG, model.editText.length().toString() + " | " + model.formMaxLength)
                        // With formMaxLength 10, an 11-character entry fails while exactly 10
                        // passes.
                        if (model.editText.length() > model.formMaxLength!!) {
                            Log.e(LOG_TAG, model.formName + " length max " + model.formMaxLength)
                            listener!!.onFailed(model, String.format(context.resources.getString(R.string.blib_form_max_length), model.formName, model.formMaxLength.toString()))
                            return this
                        }
                    }

                    if (model.editTextConf != null){
                        // The comparison is exact and case-sensitive with no trimming, so "Pass"
                        // against "pass" fails.
                        if (!(model.editText.text!!.toString() == model.editTextConf!!.text!!.toString())){
                            Log.e(LOG_TAG, model.formName + " confirmation not match")
                            listener!!.onFailed(model, String.format(context.resources.getString(R.string.blib_form_conf), model.formName))
                            return this
                        }
                    }
                }
            }

            i++
        }

        listener!!.onSuccess()
        return this
    }

}
