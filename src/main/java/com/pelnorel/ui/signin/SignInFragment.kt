/*
 * Runs the sign-in screen: it sends the typed email and password to SignInViewModel and reacts to
 * three of its LiveData streams. status toggles the button spinner, data routes the signed-in user
 * by preference.userData.status, and resetPassword continues the password reset. The reset runs
 * through a bottom sheet checked by BFormControl, then a progress dialog and
 * viewModel.resetPassword, then OTPActivity, whose result returns in onActivityResult.
 * resetMDialog and progressDialog are kept in fields so later steps can read the sheet's fields
 * and close what earlier steps opened. viewModel is set in onViewReady before any listener can
 * call it.
 */
package com.pelnorel.ui.signin

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.transition.TransitionInflater
import android.util.Patterns
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import cn.pedant.SweetAlert.SweetAlertDialog
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.pelnorel.R
import com.pelnorel.model.DefaultModel
import com.pelnorel.ui.base.BaseFragment
import com.pelnorel.ui.main.MainActivity
import com.pelnorel.ui.newmember.FirstStepActivity
import com.pelnorel.ui.otp.OTPActivity
import com.pelnorel.ui.web.WebActivity
import com.pelnorel.utils.Tools
import com.garvoza.pelnorel.BFormControl
import com.garvoza.pelnorel.BFormModel
import kotlinx.android.synthetic.main.fragment_sign_in.*
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk27.coroutines.onClick

class SignInFragment:BaseFragment() {
    /**
     * Assigned in onViewReady; reading it earlier throws because it is lateinit.
     */
    internal lateinit var  viewModel : SignInViewModel
    /**
     * Created once by showProgressDialog and reused after that; dismissed when resetPassword
     * emits.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Holds the last reset sheet shown, so the resetPassword observer can read the phone and new
     * password from it and onActivityResult can close it.
     */
    internal var resetMDialog:MaterialDialog? = null
    /**
     * Sent to OTPActivity as the "action" extra, next to the phone and new password.
     */
    var ACTION_OTP = "RESET_PASSWORD"
    private val OTP_RESET_REQUEST_CODE = 100


    override fun setLayoutResource(): Int  = R.layout.fragment_sign_in

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the platform move transition for shared elements entering this fragment.
        sharedElementEnterTransition = TransitionInflater.from(context).inflateTransition(android.R.transition.move)
    }

    override fun onViewReady() {
        // A factory is needed because SignInViewModel takes the activity in its constructor; the
        // unchecked cast holds because only SignInViewModel is requested here.
        viewModel = ViewModelProviders.of(this,object : ViewModelProvider.Factory{
            override fun <T : ViewModel?> create(modelClass: Class<T>): T = SignInViewModel(requireActivity()) as T

        }).get(SignInViewModel::class.java)
        // true hides the button label and shows the spinner, false restores them (see loading).
        viewModel.status.observe(this, Observer {
            loading(it)
        })

        viewModel.resetPassword.observe(this, Observer {
            // Closes the spinner opened in the reset form's onSuccess before leaving for
            // OTPActivity.
            progressDialog?.dismiss()
            // The phone and new password are read from the sheet when the event arrives, not when
            // reset was pressed, so the sheet must still be the one stored in resetMDialog.
            val et_phone = resetMDialog?.findViewById(R.id.et_phone) as EditText?
            val phone = et_phone?.text.toString()
            val et_new_password = resetMDialog?.findViewById(R.id.et_new_password) as EditText?
            val newPassword = et_new_password?.text.toString()
            // onActivityResult picks this result out by OTP_RESET_REQUEST_CODE.
            startActivityForResult(AnkoInternals.createIntent(requireActivity(), OTPActivity::class.java, arrayOf("action" to ACTION_OTP, "phone" to phone, "newPassword" to newPassword)), OTP_RESET_REQUEST_CODE)
        })

        viewModel.data.observe(this, Observer {
            // Users whose stored status is "1", "2" or "4" go to FirstStepActivity; any other
            // value goes to MainActivity. Both intents clear the task, so Back does not return to
            // sign-in.
            if (preference.userData.status == "1" || preference.userData.status == "2" || preference.userData.status == "4") {
                startActivity(Intent(requireActivity(), FirstStepActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } else {
                startActivity(Intent(requireActivity(), MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        })
        // Pressing Done on the keyboard runs the same check and login as tapping the button;
        // returning false lets the keyboard still handle the action itself.
        et_password.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (validateForm(et_email.text.toString(), et_password.text.toString())) {
                    viewModel.doLogin(et_email.text.toString(), et_password.text.toString())
                }
            }
            false
        }
        rv_login.setOnClickListener {
            val user = et_email.text.toString()
            val pass = et_password.text.toString()
            if (validateForm(user, pass)) {
                viewModel.doLogin(et_email.text.toString(), et_password.text.toString())
            }
        }
        // Opens the vendor page in WebActivity, passing its title and address as extras.
        signin_vendor.onClick {
            startActivity(Intent(requireActivity(), WebActivity::class.java).putExtra("title", resources.getString(R.string.vendor_page)).putExtra("url", "http://vendor-admin.example/"))
        }

        forget_password.onClick {
            forgetPasswordDialog()
        }

        // The password stays visible only while the toggle is held down
        show_password.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN ->{
                    et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    // Moving the cursor to the end keeps it from jumping to the start when the
                    // transformation is swapped.
                    et_password.text?.length?.let { et_password.setSelection(it) }
                }
                MotionEvent.ACTION_UP -> {
                    et_password.transformationMethod = PasswordTransformationMethod.getInstance()
                    et_password.text?.length?.let { et_password.setSelection(it) }
                }
            }
            // Returning false leaves the touch unconsumed, so the view's other handling still
            // runs.
            false
        }

    }

    /**
     * Turning off clicks on rv_login while loading keeps a second login from starting before the
     * first one answers.
     */
    private fun loading(status:Boolean = true) {
        if (status) {
            tv_btn.visibility = View.GONE
            spin_kit.visibility = View.VISIBLE
            rv_login.isClickable = false
        } else {
            tv_btn.visibility = View.VISIBLE
            spin_kit.visibility = View.GONE
            rv_login.isClickable = true
        }
    }

    /**
     * Checks run in order and the first failure shows an error toast and returns false; the
     * password check is reached only when the user check passes, and an empty password fails it.
     */
    private fun validateForm(user:CharSequence,pass:CharSequence):Boolean {
        if (TextUtils.isEmpty(user) && !Patterns.EMAIL_ADDRESS.matcher(user).matches()) {
            Tools.toastError(requireActivity(), resources.getString(R.string.email_not_valid))
            return false
        } else if (TextUtils.isEmpty(pass)) {
            Tools.toastError(requireActivity(), resources.getString(R.string.password_empty))
            return false
        } else {
            return true
        }
    }

    private fun forgetPasswordDialog() {
        // noAutoDismiss keeps the sheet open after reset is pressed, so it stays up during the OTP
        // step and closes only through cancel or a 200 result in onActivityResult.
        val mDialog = MaterialDialog(requireActivity(), BottomSheet(LayoutMode.WRAP_CONTENT)).apply {
            cornerRadius(16f)
            noAutoDismiss()
            customView(R.layout.bottomsheet_reset_password)
            positiveButton(text = resources.getString(R.string.reset)) {
                val et_phone  = findViewById(R.id.et_phone) as EditText?
                val et_new_password  = findViewById(R.id.et_new_password) as EditText
                val et_new_password_verification = findViewById(R.id.et_new_password_verification) as EditText?

                val form = BFormControl().init(requireActivity())
                // Only et_new_password is registered, paired with et_new_password_verification;
                // the phone field is not checked by this form.
                form.addForm(BFormModel(et_new_password,resources.getString(R.string.new_password),3,null,0,et_new_password_verification))
                    .listener(object : BFormControl.OnFormControlListener{
                        override fun onSuccess() {
                            showProgressDialog()
                            // Hides the keyboard from whichever field in the sheet has focus
                            // before the request starts.
                            val currentFocus = resetMDialog?.currentFocus
                            if (currentFocus != null) {
                                val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
                            }
                            // Only the phone goes to the view model here; the new password is read
                            // again from the sheet when resetPassword emits.
                            viewModel.resetPassword(et_phone!!.text.toString())
                        }

                        override fun onFailed(errorModel: BFormModel, msg: String) {
                            Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show()
                        }
                    })
                    .check()

            }
            negativeButton(text = resources.getString(R.string.cancel)) { dismiss() }
        }
        mDialog.show()
        resetMDialog = mDialog
    }

    /**
     * Reuses one indeterminate, non-cancelable dialog, so repeated resets show it again instead of
     * stacking new ones.
     */
    internal fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(requireActivity(),"",resources.getString(R.string.please_wait),true,false)
        } else {
            progressDialog?.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for the reset request is handled; a cancelled OTP screen leaves the
        // sheet open for another try.
        if (requestCode == OTP_RESET_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val model: DefaultModel = data!!.getParcelableExtra("data")
            // Code 200 closes the sheet and shows a success dialog; any other code shows model.msg
            // in a snackbar and keeps the sheet open so the user can retry.
            if (model.code == 200) {
                resetMDialog?.dismiss()
                Tools.sweetDialog(requireActivity(), resources.getString(R.string.success), resources.getString(R.string.reset_pass_success_desc),resources.getString(R.string.dismiss), null, SweetAlertDialog.SUCCESS_TYPE)
            } else {
                Tools.snackBarCustom(requireActivity(), model.msg.toString())
            }
        }
    }

}
