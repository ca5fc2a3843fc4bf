/*
 * Shared handling for Retrofit results. logout and the 403 branch of checkResponse clear the
 * stored token, show the server message and restart at PreLoadActivity in a fresh task.
 * checkResponse runs onSuccess only for code 200 and otherwise opens ErrorActivity. error parses
 * code and msg from the JSON error body, and failure maps network exceptions to localized
 * messages. checkResponse and failure cast the context to Activity and finish it before starting
 * ErrorActivity.
 */
package com.pelnorel.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import android.widget.Toast
import com.pelnorel.R
import com.pelnorel.model.DefaultModel
import com.pelnorel.storage.UserPreference
import com.pelnorel.ui.error.ErrorActivity
import com.pelnorel.ui.preload.PreLoadActivity
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.longToast
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.json.JSONObject
import retrofit2.Response

/**
 * Shared instance with T set to Any, for callers that need no specific response type.
 */
object RetrofitHandler : RetrofitErrorHandler<Any>()

open class RetrofitErrorHandler<T> {

    fun logout(mContext: Context, response: Response<out T>) {
        val s = PreferenceManager.getDefaultSharedPreferences(mContext)
        val up = UserPreference(s)
        up.removeToken()
        try {
            // A body that is null or not a DefaultModel throws, and the exception text is toasted
            // instead.
            val msg = (response.body() as DefaultModel).msg.toString()
            Tools.toastWarning(mContext, msg, Toast.LENGTH_LONG)
        } catch (e: Exception) {
            mContext.longToast(e.message.toString())
        }
        val logoutIntent = mContext.intentFor<PreLoadActivity>()
        // CLEAR_TASK with NEW_TASK drops the whole back stack, so the user cannot go back to
        // earlier screens.
        logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mContext.startActivity(logoutIntent)
    }

    fun checkResponse(
        mContext: Context,
        success: Boolean,
        code: Int?,
        message: String?,
        onSuccess: (() -> Unit)
    ) {
        if (success) {
            // A successful call with code 403 is treated as an ended session. Any other code
            // except 200, including null, goes to ErrorActivity with the message only.
            if (code == 403) {
                val s = PreferenceManager.getDefaultSharedPreferences(mContext)
                val up = UserPreference(s)
                up.removeToken()
                message?.let { str ->
                    mContext.toast(str)
                }
                val logoutIntent = mContext.intentFor<PreLoadActivity>()
                logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                mContext.startActivity(logoutIntent)
            } else if (code == 200) {
                onSuccess.invoke()
            } else {
                (mContext as Activity).finish()
                mContext.startActivity<ErrorActivity>("message" to message)
            }
        } else {
            (mContext as Activity).finish()
            mContext.startActivity<ErrorActivity>(
                "message" to message,
                "code" to code
            )
        }
    }

    fun error(mContext: Context, response: Response<T>, onError: ((code: Int, msg: String) -> Unit)) {
        try {
            // A null or non-JSON error body, or a missing code or msg key, throws, and only the
            // exception message is toasted. onError is not called in that case.
            val jObjError = JSONObject(response.errorBody()?.string())
            val code = jObjError.getInt("code")
            val msg = jObjError.getString("msg")
            onError.invoke(code, msg)
        } catch (e: Exception) {
            // on below line we are displaying toast message.
            Toast.makeText(mContext, e.message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The context must be an Activity, because it is finished before any error screen is started.
     */
    fun failure(mContext: Context, t: Throwable) {
        (mContext as Activity).finish()
        // For any other throwable whose message is null, the activity is finished and nothing is
        // started.
        if (t is SocketTimeoutException)
            mContext.startActivity<ErrorActivity>(
                "message" to mContext.resources.getString(R.string.rto)
            )
        else if (t is ConnectException)
            mContext.startActivity<ErrorActivity>(
                "message" to mContext.resources.getString(R.string.no_internet)
            )
        else if (t is UnknownHostException)
            mContext.startActivity<ErrorActivity>(
                "message" to mContext.resources.getString(R.string.unknown_server)
            )
        else t.message?.let { message ->
            mContext.startActivity<ErrorActivity>("message" to message)
        }
    }
}
