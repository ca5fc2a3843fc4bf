/*
 * Tests the forgotten-password flow, from the sheet on the sign-in screen through the OTP keypad
 * to signing in with the new password. It reuses the sign-in tests' helpers to open that screen
 * and to check which activity an intent opens. send fills the sheet's three fields and submits it.
 * press taps one keypad button per digit. The OTP activity's result is handed back to the sign-in
 * activity with receiveResult.
 */
package com.pelnorel.ui.otp

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.pelnorel.R
import com.pelnorel.host.AppHost
import com.pelnorel.ui.error.ErrorActivity
import com.pelnorel.ui.newmember.FirstStepActivity
import com.pelnorel.ui.signin.opens
import com.pelnorel.ui.signin.shown
import com.pelnorel.ui.signin.signIn
import com.pelnorel.ui.signin.signInScreen
import com.pelnorel.ui.signin.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ResetPasswordTest : AppHost() {
    /**
     * The buttons are in digit order, so keys[d] is the button for digit d.
     */
    private val keys = listOf(R.id.b0, R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5, R.id.b6, R.id.b7, R.id.b8, R.id.b9)

    /**
     * The sign-in activity is returned as well, because it later receives the OTP screen's result.
     */
    private fun openSheet(): Pair<Activity, MaterialDialog> {
        val preLoad = signInScreen()
        shown(preLoad).requireView().tap(R.id.forget_password)
        return preLoad to ShadowDialog.getLatestDialog() as MaterialDialog
    }

    private fun MaterialDialog.send(phone: String, password: String, again: String) {
        findViewById<EditText>(R.id.et_phone).setText(phone)
        findViewById<EditText>(R.id.et_new_password).setText(password)
        findViewById<EditText>(R.id.et_new_password_verification).setText(again)
        getActionButton(WhichButton.POSITIVE).performClick()
        settle()
    }

    private fun Activity.press(code: String) {
        // it - '0' turns each digit character into its index in keys; any other character falls
        // outside 0..9 and throws.
        code.forEach { findViewById<TextView>(keys[it - '0']).performClick() }
        settle()
    }

    @Test
    fun theKeypadSendsTheCodeAndTheNewPasswordReplacesTheOld() {
        val (preLoad, sheet) = openSheet()
        sheet.send("081234500001", "baru123", "baru123")
        val request = nextStarted()!!
        request.opens(OTPActivity::class.java)
        val otp = launch(request)
        // The phone number is shown without its leading 0.
        assertEquals(app.getString(R.string.otp_verification_phone_format, "81234500001"), otp.findViewById<TextView>(R.id.tv_phone).text)
        val code = server.shop.otp("081234500001")!!
        // With a six-digit code such as "123456", this presses "12345", so tv_4 shows "5".
        // Backspace then clears it, and pressing "56" completes the code.
        otp.press(code.dropLast(1))
        assertEquals(code[4].toString(), otp.findViewById<TextView>(R.id.tv_4).text.toString())
        otp.findViewById<android.view.View>(R.id.backspace).performClick()
        settle()
        assertEquals("", otp.findViewById<TextView>(R.id.tv_4).text.toString())
        otp.press(code.substring(4))
        assertTrue(runUntil { otp.isFinishing })
        // A correct code finishes the OTP screen with RESULT_OK after the server has stored the
        // new password.
        assertEquals(Activity.RESULT_OK, shadowOf(otp).resultCode)
        assertEquals("baru123", server.shop.members.single { it.id == "1" }.password)

        shadowOf(preLoad).receiveResult(request, Activity.RESULT_OK, shadowOf(otp).resultIntent)
        settle()
        // Receiving the OK result closes the sheet and shows a success alert.
        assertFalse(sheet.isShowing)
        assertEquals(app.getString(R.string.reset_pass_success_desc), (ShadowDialog.getLatestDialog() as SweetAlertDialog).contentText)
        // The old password now leads to ErrorActivity, while the new one signs in.
        signIn("081234500001", "rahasia1").opens(ErrorActivity::class.java)
        signIn("081234500001", "baru123").opens(FirstStepActivity::class.java)
    }

    @Test
    fun theSheetChecksTheNewPasswordAndTheKeypadRefusesAWrongCode() {
        val (_, sheet) = openSheet()
        // Each check shows its own toast, in order: empty, shorter than 3 characters, then not
        // matching.
        sheet.send("081234500002", "", "")
        assertEquals("Password Baru tidak boleh kosong", ShadowToast.getTextOfLatestToast())
        sheet.send("081234500002", "ab", "ab")
        assertEquals("Password Baru minimal 3 karakter", ShadowToast.getTextOfLatestToast())
        sheet.send("081234500002", "baru123", "baru124")
        assertEquals("Konfirmasi Password Baru tidak sama", ShadowToast.getTextOfLatestToast())
        // No failed check requested an OTP from the server.
        assertNull(server.shop.otp("081234500002"))

        sheet.send("081234500002", "baru123", "baru123")
        val otp = launch(nextStarted()!!)
        // The wrong code is chosen so it always differs from the real one.
        val wrong = if (server.shop.otp("081234500002") == "111111") "222222" else "111111"
        otp.press(wrong)
        assertTrue(runUntil { ShadowToast.getTextOfLatestToast() == "Kode OTP salah" })
        assertFalse(otp.isFinishing)
        // A wrong code leaves member 2's password unchanged.
        assertEquals("rahasia2", server.shop.members.single { it.id == "2" }.password)
    }
}
