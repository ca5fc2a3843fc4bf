/*
 * Runs BFormControl under Robolectric against real EditTexts and reads the outcome through its
 * listener as one comparable string.
 */
package com.garvoza.pelnorel

import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BFormControlTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun field(text: String) = EditText(context).apply { setText(text) }

    /** Runs the check and returns "failed field: message", or "success". */
    private fun check(vararg forms: BFormModel): String {
        // Stays empty if neither callback fires.
        var result = ""
        val control = BFormControl().init(context)
        forms.forEach { control.addForm(it) }
        control.listener(object : BFormControl.OnFormControlListener {
            override fun onFailed(errorModel: BFormModel, msg: String) {
                result = errorModel.formName + ": " + msg
            }

            override fun onSuccess() {
                result = "success"
            }
        }).check()
        return result
    }

    @Test
    fun reportsTheFirstFailingFieldWithItsMessage() {
        val ok = BFormModel(field("budi"), "Nama", 3)
        // Both Sandi and Alamat are empty; only Sandi, the first one added, is reported.
        assertEquals("Sandi: Sandi tidak boleh kosong", check(ok, BFormModel(field(""), "Sandi", 3), BFormModel(field(""), "Alamat")))
        assertEquals("Sandi: Sandi minimal 3 karakter", check(ok, BFormModel(field("ab"), "Sandi", 3)))
        // Kode has six characters against a maximum of 5; the fourth argument is the maximum
        // length.
        assertEquals("Kode: Kode maksimal 5 karakter", check(BFormModel(field("123456"), "Kode", 4, 5), ok))
        // The sixth argument is a confirmation field that must equal the first.
        assertEquals(
            "Sandi baru: Konfirmasi Sandi baru tidak sama",
            check(BFormModel(field("rahasia"), "Sandi baru", 3, null, BFormControl.TYPE_NORMAL, field("rahasia2")))
        )
        // With TYPE_EMAIL and no length limits, budi@ fails as an invalid address.
        assertEquals(
            "Email: Email tidak valid",
            check(BFormModel(field("budi@"), "Email", null, null, BFormControl.TYPE_EMAIL))
        )
    }

    @Test
    fun callsOnSuccessWhenEveryFieldPasses() {
        // Passing needs every rule met at once: lengths within 3 to 20, a matching confirmation
        // and a valid email.
        assertEquals(
            "success",
            check(
                BFormModel(field("budi"), "Nama", 3, 20),
                BFormModel(field("rahasia"), "Sandi", 3, null, BFormControl.TYPE_NORMAL, field("rahasia")),
                BFormModel(field("budi@contoh.id"), "Email", null, null, BFormControl.TYPE_EMAIL)
            )
        )
    }
}
