/*
 * Checks the checkout of digital packages. checkout() sets a member's balance on the server and in
 * the stored preferences, opens the package list and follows the select button into the checkout
 * screen, which the other helpers then drive. method() and bank() make the two choices through a
 * dialog and a picker activity, and place() confirms and returns the success view. Each test
 * checks the toasts shown while a choice is missing, then the order the server recorded and the
 * member's balance afterwards.
 */
package com.pelnorel.ui.productdigital

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import com.pelnorel.R
import com.pelnorel.host.AppHost
import com.pelnorel.ui.checkout.CheckoutSuccessFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProductDigitalActivityTest : AppHost() {
    private lateinit var screen: Activity
    /**
     * Looked up again on each access, so assertions see the server's current balance.
     */
    private val dewi get() = server.shop.members.first { it.token == "token-dewi" }

    /**
     * Reads from the whole window by default, or from a given view such as the success fragment's.
     */
    private fun text(id: Int, view: View = screen.window.decorView) = view.findViewById<TextView>(id).text.toString()

    private fun tap(id: Int) {
        screen.findViewById<View>(id).performClick()
        settle()
    }

    /** Signs Dewi in with the balance the home screen would have stored, and opens the checkout of package [row]. */
    private fun checkout(row: Int, balance: Int) {
        dewi.saldo = balance
        preference.storeToken("token-dewi")
        // Server and stored profile get the same amount, the profile holding it as text, so both
        // sides agree on what the member holds.
        preference.storeUserData(preference.getUserData().apply { saldo = "$balance" })
        val list = launch(Intent(app, ProductDigitalActivity::class.java)).findViewById<RecyclerView>(R.id.recyclerView)
        // The list holds two packages, rows 0 and 1, which are the ones the tests pick.
        assertTrue(runUntil { list.childCount == 2 })
        list.getChildAt(row).findViewById<View>(R.id.btn_select).performClick()
        // The select button only asks for the checkout screen; it is launched here and kept in
        // screen.
        screen = launch(nextStarted()!!)
    }

    /**
     * Picks the payment method at [index] in the dialog's list: 0 is the bank transfer, and 1 is
     * the method that draws on the balance.
     */
    private fun method(index: Int) {
        tap(R.id.iv_select_method)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView().getChildAt(index).performClick()
        settle()
    }

    private fun bank(name: String) {
        tap(R.id.iv_select_bank)
        val asked = nextStarted()!!
        val picker = launch(asked)
        val list = picker.findViewById<ListView>(R.id.listView)
        assertTrue(runUntil { list.isShown && list.count == 4 })
        // Clicks the first of the four rows whose text contains [name]; first throws if no row
        // matches.
        list.performItemClick(null, (0 until 4).first { list.adapter.getItem(it).toString().contains(name) }, 0)
        // The picker's result is passed back by hand to the checkout screen for the request it
        // answered.
        shadowOf(screen).receiveResult(asked, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /** Confirms the checkout and returns the order-placed screen. */
    private fun place(): View {
        tap(R.id.rv_checkout)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // The success fragment is added only after the server has answered, so it is waited for
        // before its view is read.
        assertTrue(runUntil { (screen as FragmentActivity).supportFragmentManager.fragments.any { it is CheckoutSuccessFragment } })
        settle()
        return (screen as FragmentActivity).supportFragmentManager.fragments.first { it is CheckoutSuccessFragment }.requireView()
    }

    @Test
    fun aTransferRenewalAsksForTheMethodThenTheBankAndIsPlaced() {
        checkout(0, 500_000)
        assertEquals(listOf("Perpanjang 3 Bulan", "75.000", "Rp500.000"), listOf(R.id.product_name, R.id.product_price, R.id.saldo).map { text(it) })
        // Checking out before any choice is made is refused with a toast.
        tap(R.id.rv_checkout)
        assertEquals(app.getString(R.string.payment_method_must_selected), ShadowToast.getTextOfLatestToast())
        method(0)
        assertEquals("Transfer Bank", text(R.id.tv_method))
        assertEquals("Rp75.000", text(R.id.order_transfer))
        tap(R.id.rv_checkout)
        assertEquals(app.getString(R.string.bank_must_selected), ShadowToast.getTextOfLatestToast())
        bank("BCA")
        assertEquals("BCA", text(R.id.tv_bank))

        val placed = place()
        val order = server.shop.orders.first()
        // A transfer takes nothing from the balance: the deposit stays 0 and the order has status
        // 1.
        assertEquals(listOf(true, "911", 1, "BCA", 0), listOf(order.digital, order.items[0]["id_variant"], order.status, order.bank!!.bank, order.deposit))
        assertEquals(listOf("#${order.id}", "PT Pelnorel Niaga", "1234567890"), listOf(R.id.tv_order_id, R.id.tv_account_name, R.id.tv_account_number).map { text(it, placed) })
        // The total shown is the transfer amount the server set, grouped with dots, for example
        // 75123 gives "Rp75.123".
        assertEquals("Rp" + "%,d".format(order.transfer).replace(',', '.'), text(R.id.tv_total, placed))
        assertEquals(500_000, dewi.saldo)
    }

    @Test
    fun aBalanceTooSmallPaysWhatItHoldsAndTheRestByTransfer() {
        checkout(1, 50_000)
        method(1)
        // The package costs 200000: the whole balance of 50000 goes as deposit and the 150000 left
        // is to be transferred.
        assertEquals(listOf("Rp50.000", "Rp150.000"), listOf(R.id.order_deposit, R.id.order_transfer).map { text(it) })
        assertTrue(screen.findViewById<View>(R.id.tv_less_saldo).isShown)
        tap(R.id.rv_checkout)
        // A bank is still required with the balance method, because part of the price is paid by
        // transfer.
        assertEquals(app.getString(R.string.bank_must_selected), ShadowToast.getTextOfLatestToast())
        bank("Mandiri")

        val placed = place()
        val order = server.shop.orders.first()
        assertEquals(listOf("912", 50_000, "Mandiri"), listOf(order.items[0]["id_variant"], order.deposit, order.bank!!.bank))
        // The server adds its unique code only to the transfer part.
        assertEquals(150_000 + order.kodeUnik, order.transfer)
        assertEquals("Rp50.000", text(R.id.tv_deposit, placed))
        // The whole balance is spent: 50000 minus the deposit of 50000 leaves 0.
        assertEquals(0, dewi.saldo)
    }
}
