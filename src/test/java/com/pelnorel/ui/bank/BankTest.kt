package com.pelnorel.ui.bank

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.pelnorel.R
import com.pelnorel.host.AppHost
import com.pelnorel.ui.more.click
import com.pelnorel.ui.more.dialog
import com.pelnorel.ui.more.names
import com.pelnorel.ui.more.pick
import com.pelnorel.ui.more.press
import com.pelnorel.ui.more.result
import com.pelnorel.ui.more.rows
import com.pelnorel.ui.more.toast
import com.pelnorel.ui.more.type
import com.pelnorel.ui.more.v
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class BankTest : AppHost() {

    @Test
    fun memberBanksAreListedAddedWithThePickerAndDeleted() {
        preference.storeToken("token-dewi")
        val screen = launch(Intent(app, BankActivity::class.java)) as BankActivity
        val list = screen.v<RecyclerView>(R.id.recyclerView)
        // The list fills from the network, so runUntil polls until the single stored account has
        // arrived.
        assertTrue(runUntil { list.adapter?.itemCount == 1 })
        assertEquals(listOf("BCA", "Dewi Sartika", "5550001111"), list.rows()[0])
        screen.onOptionsItemSelected(RoboMenuItem(R.id.action_default))
        val sheet = dialog as MaterialDialog
        sheet.press()
        assertEquals("Bank tidak boleh kosong", toast)
        click(sheet.findViewById(R.id.select_bank))
        result(screen) { picker ->
            val banks = picker.v<ListView>(R.id.listView)
            // The picker loads four banks, and typing "man" in the search box leaves only Mandiri,
            // which pick(0) chooses and returns to the sheet.
            assertTrue(runUntil { banks.adapter?.count == 4 })
            picker.v<EditText>(R.id.searchView).setText("man")
            assertTrue(runUntil { banks.names() == listOf("Mandiri") })
            banks.pick(0)
        }
        assertEquals("Mandiri", sheet.findViewById<EditText>(R.id.et_bank).text.toString())
        sheet.type(R.id.et_bank_name, "Dewi Sartika")
        // A two-digit account number fails the three-character minimum, so the sheet stays open
        // and nothing is sent.
        sheet.type(R.id.et_bank_number, "12")
        sheet.press()
        assertEquals("Nomor Rekening minimal 3 karakter", toast)
        sheet.type(R.id.et_bank_number, "1230009")
        sheet.press()
        assertTrue(runUntil { list.adapter?.itemCount == 2 })
        assertEquals(listOf("Mandiri", "Dewi Sartika", "1230009"), list.rows()[1])
        val added = server.shop.banks.last()
        assertEquals(listOf("2", "Mandiri"), listOf(added.id_member, added.bank))
        assertTrue(!sheet.isShowing)
        screen.onOptionsItemSelected(RoboMenuItem(R.id.action_default))
        (dialog as MaterialDialog).run {
            // The bank field also takes typed text, so a bank the picker never offered is stored
            // as typed.
            type(R.id.et_bank, "Bank Jago")
            type(R.id.et_bank_name, "Dewi Sartika")
            type(R.id.et_bank_number, "7770001")
            press()
        }
        assertTrue(runUntil { list.adapter?.itemCount == 3 })
        assertEquals("Bank Jago", server.shop.banks.last().bank)

        // Row 1 is the Mandiri account added above, and its delete asks for confirmation before
        // the list drops back to two.
        click(list.getChildAt(1).findViewById(R.id.delete))
        (dialog as MaterialDialog).press()
        assertTrue(runUntil { list.adapter?.itemCount == 2 })
        assertTrue(server.shop.banks.none { it.id == added.id })
    }

    @Test
    fun thePickerSpinsWhileItsListLoadsAndAFailureAfterARotationClosesTheShownScreen() {
        preference.storeToken("token-dewi")
        // takes the request and answers nothing until it closes
        val silent = ServerSocket(0)
        // Port 0 lets the system choose a free port, and the connection is accepted but never
        // answered, so the request is still pending while both visibilities are read.
        silent.use { at("http://127.0.0.1:${silent.localPort}") {
            val picker = Robolectric.buildActivity(BankPickerActivity::class.java, Intent(app, BankPickerActivity::class.java)).setup()
            val spinning = picker.get().v<View>(R.id.spin_kit).visibility
            picker.recreate()
            val spinningAfterRotation = picker.get().v<View>(R.id.spin_kit).visibility
            // Closing the socket makes the pending request fail, which must finish the recreated
            // picker.
            silent.close()
            assertEquals(listOf(View.VISIBLE, View.VISIBLE, true), listOf(spinning, spinningAfterRotation, runUntil { picker.get().isFinishing }))
        } }
    }
}
