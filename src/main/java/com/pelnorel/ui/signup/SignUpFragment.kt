/*
 * Validates the sign-up form with BFormControl and, only when every field passes, navigates to
 * OTPFragment carrying the typed values as arguments; nothing is sent to the server here.
 */
package com.pelnorel.ui.signup

import android.os.Bundle
import android.transition.TransitionInflater
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.pelnorel.R
import com.pelnorel.ui.base.BaseFragment
import com.pelnorel.utils.Tools
import com.garvoza.pelnorel.BFormControl
import com.garvoza.pelnorel.BFormModel
import kotlinx.android.synthetic.main.fragment_sign_up.*
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Takes name, phone and password, then hands them to OTPFragment, which sends and checks the
 * WhatsApp code.
 */
class SignUpFragment : BaseFragment() {

    override fun setLayoutResource(): Int = R.layout.fragment_sign_up

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The move transition animates shared elements coming from the screen that navigated here.
        sharedElementEnterTransition = TransitionInflater.from(context).inflateTransition(android.R.transition.move)
    }

    override fun onViewReady() {
        // Forms are checked in the order they are added and the first failure is reported; the
        // third argument is the minimum length, and et_password_verification must match
        // et_password.
        bt_register.onClick {
            // OTPFragment cuts the phone's prefix and needs at least three characters.
            BFormControl().init(requireActivity())
                .addForm(BFormModel(et_name, "Nama lengkap", 3))
                .addForm(BFormModel(et_phone, "Nomor HP", 9))
                .addForm(BFormModel(et_password, "Kata sandi", 3, null, 0, et_password_verification))
                .listener(object : BFormControl.OnFormControlListener {
                    override fun onSuccess() {
                        // The bundle keys fullName, phone and password are the contract with the
                        // OTP destination, which must read the same keys.
                        findNavController().navigate(R.id.OTPFragment, bundleOf(
                            "fullName" to et_name.text.toString(),
                            "phone" to et_phone.text.toString(),
                            "password" to et_password.text.toString()))
                    }

                    // Only the message is shown; errorModel names the failing field.
                    override fun onFailed(errorModel: BFormModel, msg: String) {
                        Tools.toastError(requireActivity(), msg)
                    }
                })
                .check()
        }
        tv_sign_in.onClick {
            findNavController().navigate(R.id.signInFragment)
        }
    }
}
