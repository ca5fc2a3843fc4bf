/*
 * Runs the stock screens under Robolectric and checks what their lists show. StockCheckActivity
 * lists a SKU's colours, and each colour row holds its own list of sizes and counts.
 * StockActivity's list is narrowed to one brand, picked on a separate brand screen whose result
 * the test hands back by hand. ErrorActivity either closes or sends the user to sign in, depending
 * on its code extra. Lists fill after launch, so each test first waits with runUntil for the
 * expected row count and only then reads the rows with texts.
 */
package com.pelnorel.ui.stock

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnorel.R
import com.pelnorel.host.AppHost
import com.pelnorel.ui.error.ErrorActivity
import com.pelnorel.ui.preload.PreLoadActivity
import com.pelnorel.ui.stockinfo.StockActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StockTest : AppHost() {
    /**
     * Reads the text of view id from each attached child, top to bottom. RecyclerView's childCount
     * counts laid-out rows, not adapter items. For example, with the two colour rows attached and
     * id tv_color, it returns two strings.
     */
    private fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }

    @Test
    fun aSkuShowsItsStockByColourAndSize() {
        val check = launch(Intent(app, StockCheckActivity::class.java).putExtra("sku", "ZH-GMS-01"))
        val colours = check.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for exactly two attached colour rows, so the colour names below are read from a
        // full list.
        assertTrue(runUntil { colours.childCount == 2 })
        assertEquals(listOf("Hitam", "Maroon"), colours.texts(R.id.tv_color))
        // Row 1 is the Maroon row. Its nested size list uses the same id recyclerView, and
        // searching from the row finds the nested list rather than the outer one.
        val sizes = colours.getChildAt(1).findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("M", "XL"), sizes.texts(R.id.tv_size))
        assertEquals(listOf("5 Pcs", "3 Pcs"), sizes.texts(R.id.tv_stock))

        // An unknown SKU must give an attached adapter with no items. The test waits on the
        // adapter rather than on childCount, because a child count of zero also holds before
        // anything has loaded.
        val unknown = launch(Intent(app, StockCheckActivity::class.java).putExtra("sku", "TIDAK-ADA"))
        val none = unknown.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(runUntil { none.adapter != null })
        assertEquals(0, none.adapter!!.itemCount)
    }

    @Test
    fun aRotatedStockCheckShowsAFailedRefreshOnTheNewScreen() {
        // setup().recreate() stands for a rotation, so the refresh below runs on the new instance.
        // The test expects that instance to finish and to open a screen carrying the no_internet
        // text.
        val check = Robolectric.buildActivity(StockCheckActivity::class.java, Intent(app, StockCheckActivity::class.java).putExtra("sku", "ZH-GMS-01"))
            .setup().recreate().get()
        offline { check.onPullRefresh() }
        assertTrue(runUntil { check.isFinishing })
        assertEquals(app.getString(R.string.no_internet), nextStarted()!!.getStringExtra("message"))
    }

    @Test
    fun theReadyStockListIsNarrowedToTheBrandPicked() {
        preference.storeToken("token-dewi")
        val stock = launch(Intent(app, StockActivity::class.java))
        val rows = stock.findViewById<RecyclerView>(R.id.recyclerView)
        // Before filtering, ten rows are attached and KN-KAC-02 is not among them.
        assertTrue(runUntil { rows.childCount == 10 })
        assertFalse("KN-KAC-02" in rows.texts(R.id.tv_code))
        stock.findViewById<View>(R.id.searchBrand).performClick()
        val pick = nextStarted()!!
        // The default of true means this check fails if the stock screen does not send
        // isStandAlone at all.
        assertFalse(pick.getBooleanExtra("isStandAlone", true))
        val brands = launch(pick)
        val list = brands.findViewById<RecyclerView>(R.id.rv_brand)
        assertTrue(runUntil { list.childCount == 3 })
        list.getChildAt(list.texts(R.id.tv_brand).indexOf("Batik Sekar")).performClick()
        settle()
        assertTrue(brands.isFinishing)
        // The brand screen's result code and intent are handed to the stock screen through
        // receiveResult, with the intent that started the picker as the request.
        shadowOf(stock).receiveResult(pick, shadowOf(brands).resultCode, shadowOf(brands).resultIntent)
        assertEquals("Batik Sekar", stock.findViewById<TextView>(R.id.searchBrand).text)
        assertTrue(runUntil { rows.childCount == 2 })
        // After filtering, the same code appears twice, once per size, which is why the sizes are
        // checked separately.
        assertEquals(listOf("BS-KMJ-01", "BS-KMJ-01"), rows.texts(R.id.tv_code))
        assertEquals(listOf("L", "XL"), rows.texts(R.id.tv_size))
    }

    @Test
    fun theErrorScreenShowsItsMessageAndAsksToSignInOn400() {
        // With no code extra, the close button just finishes the error screen.
        val error = launch(Intent(app, ErrorActivity::class.java).putExtra("message", "Gagal memuat"))
        assertEquals("Gagal memuat", error.findViewById<TextView>(R.id.tv_error).text)
        error.findViewById<View>(R.id.tv_close).performClick()
        settle()
        assertTrue(error.isFinishing)

        // With code 400, the title and button switch to a sign-in prompt. The tap opens
        // PreLoadActivity and leaves the error screen open.
        val login = launch(Intent(app, ErrorActivity::class.java).putExtra("message", "Sesi habis").putExtra("code", 400))
        assertEquals("Anda Harus Login", login.findViewById<TextView>(R.id.tv_title).text)
        val button = login.findViewById<TextView>(R.id.tv_close)
        assertEquals("Login", button.text)
        button.performClick()
        assertEquals(PreLoadActivity::class.java.name, nextStarted()!!.component!!.className)
        assertFalse(login.isFinishing)
    }
}
