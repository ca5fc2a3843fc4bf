/*
 * Callback that dismisses the constructor's dialog and ignores the dialog passed to invoke.
 */
package com.pelnorel.ui.more

import com.afollestad.materialdialogs.MaterialDialog

internal class DismissChangePasswordDialog(private val dialog: MaterialDialog) : (MaterialDialog) -> Unit {
    override fun invoke(it: MaterialDialog) {
        dialog.dismiss()

    }
}
