/*
 * Tests registering a new member through PreLoadActivity's sign-up form and OTP step. register()
 * fills the form with a phone number typed in one of several forms, checks that the OTP screen
 * shows it in +62 form, and waits until the server has issued a code for that number. verify()
 * types a code and sends it. One test completes sign-up and then signs in; the other checks the
 * form's own checks, a wrong code and a number that is already registered.
 */
package com.pelnorel.ui.signup

import android.app.Activity
import android.content.Intent
import android.view.View
import cn.pedant.SweetAlert.SweetAlertDialog
import com.pelnorel.R
import com.pelnorel.host.AppHost
import com.pelnorel.ui.error.ErrorActivity
import com.pelnorel.ui.newmember.FirstStepActivity
import com.pelnorel.ui.preload.PreLoadActivity
import com.pelnorel.ui.signin.SignInFragment
import com.pelnorel.ui.signin.opens
import com.pelnorel.ui.signin.shown
import com.pelnorel.ui.signin.tap
import com.pelnorel.ui.signin.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SignUpTest : AppHost() {
    /**
     * The number in the local form the server stores, whichever form was typed.
     */
    private val phone = "081277700001"

    /** The sign-up form filled in with [typed] as the phone and sent: the screen, now on the OTP step for that number. */
    private fun register(typed: String = phone): Activity {
        preference.setFirstInstall()
        val preLoad = launch(Intent(app, PreLoadActivity::class.java))
        // The first tap opens the form from the landing screen; the tap inside the form sends it.
        shown(preLoad).requireView().tap(R.id.bt_register)
        shown(preLoad).requireView().apply {
            type(R.id.et_name, "Sari Wulandari")
            type(R.id.et_phone, typed)
            type(R.id.et_password, "sandi123")
            type(R.id.et_password_verification, "sandi123")
            tap(R.id.bt_register)
        }
        assertTrue(shown(preLoad) is OTPFragment)
        // A number typed with a leading 0, with +62, or with 62 and a space is always shown as
        // +62, a space and the rest of the number.
        assertEquals("+62 81277700001", shown(preLoad).requireView().findViewById<android.widget.TextView>(R.id.tv_phone_number).text)
        // The code is read from the server, so tests can type either the right one or a wrong one.
        assertTrue(runUntil { server.shop.otp(phone) != null })
        return preLoad
    }

    private fun verify(preLoad: Activity, code: String) = shown(preLoad).requireView().apply {
        type(R.id.otp_view, code)
        tap(R.id.rv_verifikasi)
    }

    @Test
    fun aNewMemberSignsUpWithTheWhatsAppCodeAndThenSignsIn() {
        val preLoad = register("+6281277700001")
        val view = verify(preLoad, server.shop.otp(phone)!!)
        // The count-down view is visible after verifying.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ll_count_down).visibility)
        val done = ShadowDialog.getLatestDialog() as SweetAlertDialog
        // Waits until the success dialog shows; its title says the verification succeeded.
        assertTrue(runUntil { done.isShowing })
        assertEquals(app.getString(R.string.verification_success), done.titleText)
        val member = server.shop.members.single { it.no_hp == phone }
        assertEquals("Sari Wulandari", member.nama)
        // The member is stored with the name and password as typed.
        assertEquals("sandi123", member.password)

        done.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick()
        // The switch to the sign-in form follows the confirm tap after a delay, so the main looper
        // is run one second ahead.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(shown(preLoad) is SignInFragment)
        shown(preLoad).requireView().apply {
            type(R.id.et_email, phone)
            type(R.id.et_password, "sandi123")
            tap(R.id.rv_login)
        }
        // Signing in as the new member leads to the first steps.
        nextStarted().opens(FirstStepActivity::class.java)
        // The token kept on the device belongs to the new member.
        assertEquals(member, server.shop.tokens[preference.token])
    }

    @Test
    fun theFormIsCheckedAndAWrongCodeRegistersNoOne() {
        preference.setFirstInstall()
        val preLoad = launch(Intent(app, PreLoadActivity::class.java))
        shown(preLoad).requireView().tap(R.id.bt_register)
        val form = shown(preLoad).requireView()
        form.tap(R.id.bt_register)
        // Checks run in form order, one toast at a time: an empty name, then a phone shorter than
        // 9 characters, then passwords that differ.
        assertEquals("✖ Nama lengkap tidak boleh kosong", ShadowToast.getTextOfLatestToast())
        form.type(R.id.et_name, "Sari Wulandari")
        form.type(R.id.et_phone, "0812")
        form.tap(R.id.bt_register)
        assertEquals("✖ Nomor HP minimal 9 karakter", ShadowToast.getTextOfLatestToast())
        form.type(R.id.et_phone, phone)
        form.type(R.id.et_password, "sandi123")
        form.type(R.id.et_password_verification, "sandi124")
        form.tap(R.id.bt_register)
        assertEquals("✖ Konfirmasi Kata sandi tidak sama", ShadowToast.getTextOfLatestToast())
        assertTrue(shown(preLoad) is SignUpFragment)
        // A refused form never asks the server for a code.
        assertNull(server.shop.otp(phone))

        val again = register("62 81277700001")
        // Picks a code that surely differs from the server's: 222222 if the server's is 111111,
        // otherwise 111111.
        verify(again, if (server.shop.otp(phone) == "111111") "222222" else "111111")
        val error = nextStarted()
        error.opens(ErrorActivity::class.java)
        assertEquals("Kode OTP salah", error!!.getStringExtra("message"))
        // A wrong code registers no one.
        assertTrue(server.shop.members.none { it.no_hp == phone })

        // The view model is driven directly, outside the form, with a phone and email already in
        // use.
        val signUp = SignUpViewModel(again)
        signUp.doRegister("Dewi Sartika", "081234500002", "dewi2@example.com", "sandi123")
        assertEquals("No HP atau email sudah terdaftar", nextStarted()!!.getStringExtra("message"))
        // status ends false after the server refuses.
        assertEquals(false, signUp.status.value)
    }
}
