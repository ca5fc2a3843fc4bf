/*
 * Tests the two tabs of the order list, product orders and digital orders, against the test
 * server. placeOrder and orderTab are top-level so that other test files can reuse them.
 * placeOrder checks out directly through NetworkConfig.memberApi as token-dewi, without the UI.
 * orderTab launches OrderActivity and waits until the chosen tab's first load is done. Paging is
 * checked by registering an adapter observer before scrolling to the end, so only the next page's
 * insertions are recorded.
 */
package com.pelnorel.ui.order

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelnorel.R
import com.pelnorel.adapter.OrderDigitalAdapter
import com.pelnorel.host.AppHost
import com.pelnorel.network.NetworkConfig
import com.pelnorel.ui.order.detail.OrderDetailActivity
import com.pelnorel.ui.order.digital.OrderDigitalFragment
import com.pelnorel.ui.order.product.OrderProductFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Places an order through the app's API as the checkout screen does (label 61, Coblong, JNE REG, BCA); its id. */
fun placeOrder(variant: String = "111", bpay: String = "0"): String =
    NetworkConfig.memberApi("token-dewi").checkoutOrder("61", "Siti Aminah", "081299990000", "301", "Jl. Merdeka No. 5", "40115",
        "0", "", "1", bpay, "0", "1", "", "", "0", variant, "1").execute().body()!!.data!!.idOrder!!

/** Opens the order screen as the home screen does and returns its product or digital tab, loaded. */
inline fun <reified T : Fragment> orderTab(): T {
    // Called through AppHost's companion because this function is top-level, then cast to reach
    // supportFragmentManager.
    val orders = AppHost.launch(Intent(AppHost.app, OrderActivity::class.java)) as FragmentActivity
    val tab = orders.supportFragmentManager.fragments.filterIsInstance<T>().single()
    // spin_kit is the tab's first-load indicator; its GONE state marks the first page as shown.
    // The paging loader is a separate view, spinKit.
    assertTrue(AppHost.runUntil { tab.view?.findViewById<View>(R.id.spin_kit)?.visibility == View.GONE })
    return tab
}

@RunWith(RobolectricTestRunner::class)
class OrderActivityTest : AppHost() {

    private fun rows(tab: Fragment, id: Int = R.id.recyclerView) = tab.requireView().findViewById<RecyclerView>(id)
    /**
     * findViewHolderForAdapterPosition returns null for positions that are not laid out, so the !!
     * fails the test there.
     */
    private fun row(tab: Fragment, i: Int, id: Int = R.id.recyclerView) = rows(tab, id).findViewHolderForAdapterPosition(i)!!.itemView
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Scrolls [tab] to its end for the next page; the rows its list then announced as inserted, start and count. */
    private fun nextPage(tab: Fragment, id: Int = R.id.recyclerView): List<Int> {
        // Each insertion's start and count are flattened into one list, so a single one-row
        // insertion at 10 gives [10, 1].
        val inserted = ArrayList<Int>()
        rows(tab, id).adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(start: Int, count: Int) { inserted += listOf(start, count) }
        })
        // Scrolling the NestedScrollView to its bottom is what asks the tab for its next page.
        tab.requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).fullScroll(View.FOCUS_DOWN)
        // Every caller creates 11 orders: 10 on the first page plus 1 on the next.
        assertTrue(runUntil { rows(tab, id).adapter!!.itemCount == 11 })
        return inserted
    }

    @Test
    fun productOrdersComeTenAPageWithACountdownWhileAwaitingPayment() {
        preference.storeToken("token-dewi")
        val ids = (1..11).map { placeOrder() }
        // The last order placed is moved to status 3, which shows as "Diproses" in row 0. The list
        // is therefore newest first, with row 1 holding ids[9].
        server.shop.orderStatus(ids[10], 3)
        val tab = orderTab<OrderProductFragment>()
        assertEquals(10, rows(tab).adapter!!.itemCount)
        // A processed order's row has no expire view at all, so findViewById returns null.
        assertEquals(listOf("Diproses", null), listOf(row(tab, 0).text(R.id.status), row(tab, 0).findViewById<View>(R.id.expire)))
        assertEquals("Menunggu Pembayaran", row(tab, 1).text(R.id.status))
        // The countdown reads HH:mm:ss with 23 or 24 hours left, which fits an order placed
        // moments ago.
        assertTrue(row(tab, 1).text(R.id.expire).matches(Regex("2[34]:[0-5]\\d:[0-5]\\d")))
        // While the countdown shows, the date is hidden.
        assertEquals(View.GONE, row(tab, 1).findViewById<View>(R.id.tv_date).visibility)

        assertEquals(listOf(10, 1), nextPage(tab))
        settle()
        // After the last page arrives, the paging loader is hidden again.
        assertEquals(View.GONE, tab.requireView().findViewById<View>(R.id.spinKit).visibility)

        row(tab, 1).performClick()
        val detail = nextStarted()!!
        assertEquals(OrderDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(ids[9], detail.getStringExtra("idOrder"))
    }

    @Test
    fun digitalOrdersAreListedAndOpenAsDigital() {
        preference.storeToken("token-dewi")
        // Eleven digital checkouts are made; only the last id is kept, because that order is
        // listed first.
        val id = (1..11).map { NetworkConfig.memberApi("token-dewi").checkoutDigital("911", "2", "0").execute().body()!!.data!!.idOrder!! }.last()
        val tab = orderTab<OrderDigitalFragment>()
        assertEquals(10, rows(tab, R.id.rv).adapter!!.itemCount)
        assertEquals(listOf("Perpanjang 3 Bulan", "Menunggu Pembayaran"), listOf(R.id.tv_variant, R.id.status).map { row(tab, 0, R.id.rv).text(it) })
        assertEquals(listOf(10, 1), nextPage(tab, R.id.rv))
        // A row whose transfer total the answer leaves out counts it as nothing
        (rows(tab, R.id.rv).adapter as OrderDigitalAdapter).apply { data[0].totalTransfer = null; notifyItemChanged(0) }
        settle()
        assertEquals("Rp0", row(tab, 0, R.id.rv).text(R.id.tv_total_payment))
        row(tab, 0, R.id.rv).performClick()
        val detail = nextStarted()!!
        // The isDigital extra is what tells the detail screen this is a digital order.
        assertEquals(listOf(id, true), listOf(detail.getStringExtra("idOrder"), detail.getBooleanExtra("isDigital", false)))
    }

    @Test
    fun aMemberWithoutOrdersSeesTheEmptyState() {
        // token-rina has no orders, so the first load ends on the error/empty block.
        preference.storeToken("token-rina")
        val tab = orderTab<OrderProductFragment>()
        assertEquals(View.VISIBLE, tab.requireView().findViewById<View>(R.id.ll_error).visibility)
    }
}
