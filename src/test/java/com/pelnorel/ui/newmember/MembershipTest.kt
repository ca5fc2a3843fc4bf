/*
 * Walks a new member from choosing a package through checkout, transfer instructions, payment
 * confirmation and approval, with the shop answering as the server. checkout signs member 1 in and
 * chooses the first package, leaving the RegisterCheckoutFragment form. pick answers the address
 * or bank picker by passing a Parcelable back under the "data" extra. The tests check the form's
 * validation order, the order the shop records, the waiting screen's status text as the order
 * moves on, and that the transfer screen reports a lost connection by starting ErrorActivity.
 */
package com.pelnorel.ui.newmember

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.pedant.SweetAlert.SweetAlertDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.pelnorel.R
import com.pelnorel.host.AppHost
import com.pelnorel.model.address.AddressModelData
import com.pelnorel.model.bank.BankPickerModelData
import com.pelnorel.ui.checkout.CheckoutFinishActivity
import com.pelnorel.ui.checkout.RegisterCheckoutFragment
import com.pelnorel.ui.error.ErrorActivity
import com.pelnorel.ui.main.MainActivity
import com.pelnorel.ui.order.detail.confirmPayment
import com.pelnorel.ui.payment.PaymentActivity
import com.pelnorel.ui.signin.opens
import com.pelnorel.ui.signin.shown
import com.pelnorel.ui.signin.signIn
import com.pelnorel.ui.signin.tap
import com.pelnorel.ui.signin.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MembershipTest : AppHost() {

    /**
     * Waits until the adapter has more than i items, then lays the list out at 1080 by 1920 so
     * that a holder exists for position i. The !! fails if that row lies outside the laid-out
     * area.
     */
    private fun RecyclerView.row(i: Int): View {
        assertTrue(runUntil { (adapter?.itemCount ?: 0) > i })
        measure(0, 0)
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** A new member's checkout screen with the first package chosen. */
    private fun checkout(): Pair<Activity, View> {
        server.shop.setStatus("1", "1")
        val first = launch(signIn("081234500001", "rahasia1")!!)
        val row = shown(first).requireView().findViewById<RecyclerView>(R.id.xRecyclerView).row(0)
        assertEquals("Member 6 Bulan", text(row, R.id.tv_name))
        row.tap(R.id.btn_select)
        // Selecting a package replaces the shown fragment with the checkout form.
        assertTrue(shown(first) is RegisterCheckoutFragment)
        return first to shown(first).requireView()
    }

    /**
     * Clicks the picker button, then answers the request it started with RESULT_OK and the parcel
     * under "data", as the picker screen would.
     */
    private fun pick(screen: Activity, button: View, data: Parcelable) {
        button.performClick()
        settle()
        shadowOf(screen).receiveResult(nextStarted()!!, Activity.RESULT_OK, Intent().putExtra("data", data))
        settle()
    }

    @Test
    fun theCheckoutAsksForAddressZipDistrictAndBankInTurn() {
        val (first, form) = checkout()
        // Kept so the test can show at the end that no refused attempt created an order.
        val orders = server.shop.orders.size
        fun refused(message: String) {
            form.tap(R.id.rv_payment)
            assertTrue(describe(first.window.decorView).contains(message))
            // Advances five seconds so the shown message can clear before the next attempt reads
            // the screen.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        }
        // The checks run in a fixed order: empty address, address under 6 characters, zip under 5,
        // no district, no bank. Each one is fixed in turn to reach the next.
        refused("Alamat Lengkap tidak boleh kosong")
        form.type(R.id.et_address, "Jl. 5")
        refused("Alamat Lengkap minimal 6 karakter")
        form.type(R.id.et_address, "Jl. Melati No. 5")
        form.type(R.id.et_zipcode, "4013")
        refused("Kode Pos minimal 5 karakter")
        form.type(R.id.et_zipcode, "40135")
        refused(app.getString(R.string.address_must_selected))
        pick(first, form.findViewById(R.id.iv_select_address), AddressModelData("301", "22", "9", "Coblong", "Kota Bandung", "Jawa Barat"))
        refused(app.getString(R.string.bank_must_selected))
        assertEquals(orders, server.shop.orders.size)
    }

    @Test
    fun aNewMemberBuysAPackageConfirmsThePaymentAndReachesMainOnceAccepted() {
        val (first, form) = checkout()
        form.type(R.id.et_address, "Jl. Melati No. 5")
        form.type(R.id.et_zipcode, "40135")
        pick(first, form.findViewById(R.id.iv_select_address), AddressModelData("301", "22", "9", "Coblong", "Kota Bandung", "Jawa Barat"))
        assertEquals("Coblong, Kota Bandung, Jawa Barat", text(form, R.id.tv_address))
        // Of the bank data, only the account number is asserted later, on the instructions screen.
        pick(first, form.findViewById(R.id.iv_select_bank), BankPickerModelData("PT Pelnorel Niaga", "BCA", "1", "", "1234567890"))
        form.tap(R.id.rv_payment)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        val finish = nextStarted()!!
        finish.opens(CheckoutFinishActivity::class.java)
        val order = server.shop.orders.single { it.m.id == "1" }
        // The order holds the typed address and zip and the chosen package's variant id.
        assertEquals(listOf("Jl. Melati No. 5", "40135", "901"), listOf(order.form["alamat"], order.form["kodepos"], order.items[0]["id_variant"]))
        // Placing the order sets order status 1 and member status 2; confirming the payment below
        // moves the order to 2.
        assertEquals(1, order.status)
        assertEquals("2", order.m.status)

        val instructions = launch(finish)
        assertEquals(order.id, text(instructions.window.decorView, R.id.tv_order_id))
        assertEquals("1234567890", text(instructions.window.decorView, R.id.tv_account_number))
        // Formats the transfer total with dots between thousands; for example 150000 becomes
        // "150,000" and then Rp150.000.
        assertEquals("Rp" + "%,d".format(order.transfer).replace(',', '.'), text(instructions.window.decorView, R.id.tv_total_payment_transfer))
        instructions.findViewById<View>(R.id.rv_finish).performClick()
        val waiting = launch(nextStarted().also { it.opens(FirstStepActivity::class.java) }!!)
        val view = shown(waiting).requireView()
        assertTrue(runUntil { text(view, R.id.tv_order_id) == order.id })
        assertEquals("Menunggu Pembayaran", text(view, R.id.tv_status))
        // While payment is pending, the waiting screen must have finished refreshing and must show
        // the footer with the payment-confirmation button.
        assertFalse(view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ll_footer).visibility)

        view.tap(R.id.bt_payment_confirmation)
        val request = nextStarted()!!
        request.opens(PaymentActivity::class.java)
        val payment = launch(request)
        assertEquals(order.id, text(payment.window.decorView, R.id.tv_order_id))
        confirmPayment(payment)
        assertEquals(2, order.status)
        // Passing PaymentActivity's OK back makes the waiting screen reload; the order then reads
        // as awaiting verification and the footer is hidden.
        shadowOf(waiting).receiveResult(request, Activity.RESULT_OK, null)
        assertTrue(runUntil { text(view, R.id.tv_status) == "Menunggu Verifikasi" })
        assertEquals(View.GONE, view.findViewById<View>(R.id.ll_footer).visibility)

        // After the shop approves the order, a refresh shows a success alert. Confirming it starts
        // MainActivity with the token cleared, and signing in again then leads to MainActivity.
        server.shop.approveDigital(order.id)
        (shown(waiting) as NewMemberFragment).onPullRefresh()
        assertTrue(runUntil { (ShadowDialog.getLatestDialog() as? SweetAlertDialog)?.isShowing == true })
        (ShadowDialog.getLatestDialog() as SweetAlertDialog).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick()
        nextStarted().opens(MainActivity::class.java)
        assertNull(preference.token)
        signIn("081234500001", "rahasia1").opens(MainActivity::class.java)
    }

    @Test
    fun theTransferInstructionsTurnedAndOfflineGiveWayToTheErrorScreen() {
        preference.storeToken("token-rina")
        // Built without an extra intent and recreated before the click, so the request comes from
        // the instance created by the recreate.
        val instructions = Robolectric.buildActivity(CheckoutFinishActivity::class.java).setup().recreate().get()
        offline {
            instructions.findViewById<View>(R.id.rv_finish).performClick()
            assertTrue(runUntil { instructions.isFinishing })
        }
        // Losing the connection finishes the screen and starts ErrorActivity.
        nextStarted().opens(ErrorActivity::class.java)
    }
}
