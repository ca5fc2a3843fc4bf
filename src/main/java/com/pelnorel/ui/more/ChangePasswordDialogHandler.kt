/*
 * Checks the change-password dialog's fields and, if they pass, sends the old and new passwords to
 * the fragment's view model. The handler is a function on a MaterialDialog, so it can be passed
 * where a dialog callback is expected. It ignores the dialog passed to invoke and builds the form
 * from the one given at construction. BFormControl is set up with the activity, given one model
 * per field and a listener, and only then checked, so check() must come last.
 */
package com.pelnorel.ui.more

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.pelnorel.R
import com.garvoza.pelnorel.BFormControl
import com.garvoza.pelnorel.BFormModel

internal class ChangePasswordDialogHandler(private val dialog: MaterialDialog, private val fragment: MoreFragment) : (MaterialDialog) -> Unit {
    override fun invoke(it: MaterialDialog) {
        BFormControl()
                .init(fragment.requireActivity())
                .addForm(
                        BFormModel(dialog.findViewById(R.id.et_old_password), fragment.resources.getString(R.string.old_password), 3, null)
                )
                .addForm(
                        BFormModel(dialog.findViewById(R.id.et_new_password), fragment.resources.getString(R.string.new_password), 3, null, 0, dialog.findViewById(R.id.et_new_password_verification))
                )
                .listener(object : BFormControl.OnFormControlListener {
                    override fun onSuccess() {
                        // Progress is shown before the keyboard is hidden and the request is sent,
                        // and nothing in this handler hides it again.
                        fragment.showProgressDialog()
                        // Hide the keyboard only when a view in the dialog has focus
                        val currentFocus = fragment.changePasswordMDialog?.currentFocus
                        if (currentFocus != null) {
                            (fragment.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)!!.hideSoftInputFromWindow(currentFocus.windowToken, 0)
                        }
                        // Text is read from the fragment's changePasswordMDialog, not from the
                        // constructor's dialog. If that dialog or a field is missing, toString on
                        // null yields the text "null".
                        fragment.viewModel.changePassword(
                                fragment.changePasswordMDialog?.findViewById<EditText>(R.id.et_old_password)?.text.toString(),
                                fragment.changePasswordMDialog?.findViewById<EditText>(R.id.et_new_password)?.text.toString()
                        )

                    }

                    // A failed check only shows its message in a short toast. The dialog stays
                    // open and errorModel is not used.
                    override fun onFailed(errorModel: BFormModel, msg: String) {
                        Toast.makeText(fragment.requireActivity(), msg, Toast.LENGTH_SHORT).show()

                    }
                }).check()

    }

}
