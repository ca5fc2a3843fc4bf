/*
 * Collects a six-digit one-time code from an on-screen keypad, then submits it for either a
 * withdrawal or a password reset, depending on the "action" extra. Digits are stored in otpItems
 * and mirrored into six TextViews. Filling the sixth box triggers doAction, which shows a
 * non-cancelable progress dialog and calls the view model. Results arrive through the withdrawData
 * and resetData observers, which dismiss the dialog and then either show a toast or hand the
 * response back to the caller with setResult and finish. onViewReady must build the dialog and
 * view model before any key is pressed.
 */
package com.pelnorel.ui.otp

import android.app.Activity
import android.content.Intent
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import cn.pedant.SweetAlert.SweetAlertDialog
import com.pelnorel.R
import com.pelnorel.ui.base.BaseActivity
import com.pelnorel.ui.more.MoreFragment
import com.pelnorel.ui.signin.SignInFragment
import com.pelnorel.utils.Tools
import org.jetbrains.anko.sdk27.coroutines.onClick

class OTPActivity : BaseActivity() {

    /**
     * Digits entered so far, in order. Its size is always the index of the next box to fill, and
     * setField and removeField keep it in step with otpField.
     */
    private var otpItems = arrayListOf<String>()
    private lateinit var viewModel : OTPViewModel
    private lateinit var otpField : ArrayList<TextView>
    private lateinit var pDialog : SweetAlertDialog

    override fun onViewReady() {
        Tools.customStatusBar(this, true, 0, true)
        phoneNumberFormat()
        setSweetDialog()

        // A custom factory passes the activity to the view model's constructor. The unchecked cast
        // holds because only OTPViewModel is ever requested.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T = OTPViewModel(this@OTPActivity) as T
        }).get(OTPViewModel::class.java)

        // For withdrawal, only code 400 counts as failure. Any other code returns the response as
        // the "data" extra with RESULT_OK.
        viewModel.withdrawData.observe(this, Observer {
            pDialog.dismissWithAnimation()
            when (it.code) {
                400 -> {
                    Toast.makeText(this, it.msg.toString(), Toast.LENGTH_SHORT).show()
                }
                else -> {
                    val intent = Intent()
                    intent.putExtra("data", it)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })

        // Reset uses the opposite test: only 200 succeeds, and every other code shows the message
        // and keeps the screen open.
        viewModel.resetData.observe(this, Observer {
            pDialog.dismissWithAnimation()
            when (it.code) {
                200 -> {
                    val intent = Intent()
                    intent.putExtra("data", it)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                else -> Toast.makeText(this, it.msg.toString(), Toast.LENGTH_SHORT).show()
            }
        })

        // Element n displays the nth entered digit, so this order must match the keypad positions.
        otpField = arrayListOf(
            findViewById(R.id.tv_0),
            findViewById(R.id.tv_1),
            findViewById(R.id.tv_2),
            findViewById(R.id.tv_3),
            findViewById(R.id.tv_4),
            findViewById(R.id.tv_5)
        )

        // The keypad is wired last, so otpField exists before setField can index into it.
        initButton()
    }

    override fun setLayoutResource(): Int = R.layout.activity_otp

    private fun setSweetDialog() {
        pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).apply {
            progressHelper.barColor = ContextCompat.getColor(this@OTPActivity, R.color.colorPrimary)
            setTitleText(getString(R.string.please_wait))
            setCancelable(false)
        }
    }

    private fun phoneNumberFormat() {
        // Strip the country code and the leading zero before display
        val phone = when {
            intent?.extras?.getString("action") != null -> {
                when (intent?.extras?.getString("action")) {
                    MoreFragment().ACTION_OTP -> getPreference().getUserData().noHp ?: "6280000000000"
                    SignInFragment().ACTION_OTP -> intent?.extras?.getString("phone").toString()
                    else -> ""
                }
            }
            else -> ""
        }.let {
            // The prefixes are removed in sequence, each at most once. For example, "+6281234"
            // becomes "81234" here, and "081234" loses only its zero in the last step, also giving
            // "81234".
            if (it.startsWith("+62")) it.substring(3) else it
        }.let {
            if (it.startsWith("62")) it.substring(2) else it
        }.let {
            if (it.startsWith("0")) it.substring(1) else it
        }
        findViewById<TextView>(R.id.tv_phone).text = resources.getString(R.string.otp_verification_phone_format, phone)
    }

    private fun initButton() {
        findViewById<TextView>(R.id.b1).onClick { setField("1") }
        findViewById<TextView>(R.id.b2).onClick { setField("2") }
        findViewById<TextView>(R.id.b3).onClick { setField("3") }
        findViewById<TextView>(R.id.b4).onClick { setField("4") }
        findViewById<TextView>(R.id.b5).onClick { setField("5") }
        findViewById<TextView>(R.id.b6).onClick { setField("6") }
        findViewById<TextView>(R.id.b7).onClick { setField("7") }
        findViewById<TextView>(R.id.b8).onClick { setField("8") }
        findViewById<TextView>(R.id.b9).onClick { setField("9") }
        findViewById<TextView>(R.id.b0).onClick { setField("0") }

        findViewById<ImageButton>(R.id.backspace).onClick { removeField() }
    }

    /**
     * A digit is appended only while fewer than six are held, so extra presses are ignored. When
     * index 5 is filled, the digits are joined in order, e.g. 1,2,3,4,5,6 gives "123456", and then
     * submitted.
     */
    private fun setField(s: String) {
        val index = otpItems.size
        if (index < 6) {
            otpItems.add(index, s)
            otpField[index].text = s

            if (index == 5) {
                var otp = ""
                for (itemsOtp in otpItems) {
                    otp += itemsOtp
                }
                doAction(otp)
            }
        }
    }

    private fun doAction(otp: String) {
        // The dialog is shown before dispatch and is dismissed only by the LiveData observers.
        pDialog.show()
        when {
            intent?.extras?.getString("action") != null -> {
                when (intent?.extras?.getString("action")) {
                    // A fresh fragment instance is created just to read its ACTION_OTP value for
                    // comparison.
                    MoreFragment().ACTION_OTP -> doWithdraw(otp)
                    SignInFragment().ACTION_OTP -> doResetPassword(otp)
                }
            }
        }
    }

    private fun removeField() {
        // Clears the most recently filled box and its digit. An empty entry is left unchanged.
        val index = otpItems.size
        if (index != 0) {
            otpItems.removeAt(index - 1)
            otpField[index - 1].text = ""
        }
    }

    private fun doWithdraw(otp: String) {
        val nominal = intent?.extras?.getString("nominal") ?: ""
        val bankId = intent?.extras?.getString("bankId") ?: ""

        // The request is sent only when both extras are non-empty. A missing token is passed as an
        // empty string.
        if (nominal != "" && bankId != "")
            viewModel.withdraw(getPreference().getToken() ?: "", nominal, bankId, otp)
    }

    private fun doResetPassword(otp: String) {
        val phone = intent?.extras?.getString("phone") ?: ""
        val newPassword = intent?.extras?.getString("newPassword") ?: ""

        // As with withdrawal, the reset is requested only when both phone and new password extras
        // are non-empty.
        if (phone != "" && newPassword != "")
            viewModel.resetPassword(phone, otp, newPassword)
    }
}
