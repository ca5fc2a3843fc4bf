/*
 * Runs the OTP step of sign-up. It reads the full name, phone and password from the arguments,
 * normalises the phone, and builds an OTPRegisterViewModel through an inline factory so the
 * ViewModel gets those values. The fragment then reacts to three LiveData streams from that
 * ViewModel: status drives the button's loading state, stepOne shows the countdown and starts the
 * resend timer, and stepTwo shows a success dialog that leads back to sign-in. Both the keyboard
 * done action and the verify button send the typed code to doVerify.
 */
package com.pelnorel.ui.signup

import android.os.CountDownTimer
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController

import cn.pedant.SweetAlert.SweetAlertDialog

import com.pelnorel.R
import com.pelnorel.ui.base.BaseFragment
import com.pelnorel.utils.Tools

import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_otp.view.*

import org.jetbrains.anko.sdk27.coroutines.onClick

class OTPFragment : BaseFragment() {


    private lateinit var fullName: String
    private lateinit var phone: String
    private lateinit var password: String
    private var timer: CountDownTimer? = null
    private lateinit var viewModel: OTPRegisterViewModel




    override fun onViewReady() {
        fullName = arguments?.getString("fullName").toString()
        phone = arguments?.getString("phone").toString()
        password = arguments?.getString("password").toString()

        // This must run before the ViewModel is built, because it rewrites phone, and the factory
        // and doVerify then use the shortened number.
        phoneNumberFormat()
        // This only builds the timer; it first starts when stepOne emits.
        setCountDownTimer()

        viewModel = ViewModelProviders.of(this, object: ViewModelProvider.Factory{
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                return OTPRegisterViewModel(requireActivity(), fullName, phone) as T
            }

        }).get(OTPRegisterViewModel::class.java)

        viewModel.status.observe(this, Observer {
            loading(it)
        })

        viewModel.stepOne.observe(this, Observer {
            view!!.ll_count_down.visibility = View.VISIBLE
            view!!.tv_resend.visibility = View.GONE
            Tools.snackBarCustom(requireActivity(), resources.getString(R.string.opt_has_been_send))
            timer?.start()
        })

        viewModel.stepTwo.observe(this, Observer {
            successDialog()
        })


        // verify when the keyboard's done action is pressed
        view!!.otp_view.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE){
                viewModel.doVerify(fullName,password,phone,view!!.otp_view.text.toString())
            }
            // Returning false leaves the done action unconsumed, so the default keyboard handling
            // still runs after verifying.
            false
        }


        // verify on button click
        view!!.rv_verifikasi.onClick {
            viewModel.doVerify(fullName,password,phone,view!!.otp_view.text.toString())
        }


    }


    /**
     * Removes a leading "+62", then "62", then "0", each checked on the result of the step before,
     * and shows the rest after a fixed "+62 " label. For example, "+62 0812" becomes "0812" after
     * the first cut, skips the second check and ends as "812".
     */
    private fun phoneNumberFormat(){
        // strip known country-code and trunk prefixes
        if (phone.substring(0,3) == "+62"){
            phone = phone.substring(3,phone.length).trim()
        }

        if (phone.substring(0,2) == "62"){
            phone = phone.substring(2,phone.length).trim()
        }

        if (phone.substring(0,1) == "0"){
            phone = phone.substring(1,phone.length)
        }

        view!!.tv_phone_number.text = "+62 "+phone
    }



    private fun loading(isLoading: Boolean){
        if (isLoading){
            view!!.tv_btn.visibility = View.GONE
            view!!.spin_kit.visibility = View.VISIBLE
            // Blocking clicks while loading keeps the button from sending a second verify request.
            view!!.rv_verifikasi.isClickable = false
        }else{
            view!!.tv_btn.visibility = View.VISIBLE
            view!!.spin_kit.visibility = View.GONE
            view!!.rv_verifikasi.isClickable = true
        }
    }




    private fun setCountDownTimer() {

        // Runs for two minutes (120000 ms) with a tick each second.
        timer = object : CountDownTimer(1000*60*2, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                if (view!!.tv_count_timer != null){
                    try {
                        // Formats the minutes and seconds left, e.g. 75000 ms gives 01:15.
                        val num = String.format(
                            Locale.getDefault(), "%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60
                        )
                        view!!.tv_count_timer.text = num
                    }catch (e: java.lang.IllegalStateException){
                        timer?.cancel()
                    }

                }else{
                    timer?.cancel()
                }

            }

            // When time runs out, the countdown hides and the resend text shows in its place.
            override fun onFinish() {
                view!!.ll_count_down.visibility = View.GONE
                view!!.tv_resend.visibility = View.VISIBLE
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the timer so its callbacks no longer reach the view once it is gone.
        timer?.cancel()
    }


    override fun setLayoutResource(): Int = R.layout.fragment_otp

    private fun successDialog() {
        val pDialog = SweetAlertDialog(requireActivity(), SweetAlertDialog.SUCCESS_TYPE)
        pDialog.titleText = resources.getString(R.string.verification_success)
        pDialog.contentText = resources.getString(R.string.relogin_after_register)
        pDialog.progressHelper.barColor = R.color.colorPrimary
        pDialog.progressHelper.rimColor = R.color.colorAccent
        // Navigation to signInFragment waits for the dismiss, so it runs after the dialog has
        // closed rather than on the click itself.
        pDialog.setConfirmClickListener {
            it.dismissWithAnimation()
            it.setOnDismissListener { _ ->
                findNavController().navigate(R.id.signInFragment)
            }
        }

        pDialog.show()
    }
}
