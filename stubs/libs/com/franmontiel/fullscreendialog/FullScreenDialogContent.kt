// Stand-in for FullScreenDialog (com.franmontiel.fullscreendialog): the contract between the dialog and its content.
package com.franmontiel.fullscreendialog

interface FullScreenDialogContent {
    fun onDialogCreated(dialogController: FullScreenDialogController)
}

interface FullScreenDialogController {
    fun discard()
}
