/*
 * Checks the courier list. open() launches ShipmentActivity for one fixed address and a 2500 g
 * parcel, waits for the prices and returns every row's view. The tests read the rows' texts and
 * the courier the screen returns when one is picked.
 */
package com.pelnorel.ui.shipment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnorel.R
import com.pelnorel.host.AppHost
import com.pelnorel.model.address.AddressModelData
import com.pelnorel.model.shipment.ShipmentModelDataKurir
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * findViewHolderForAdapterPosition finds only rows that are laid out, so the tall screen qualifier
 * lets all five rows fit.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class ShipmentActivityTest : AppHost() {
    /**
     * The destination whose district the prices are quoted for.
     */
    private val gubeng = AddressModelData("6131", "444", "11", "Gubeng", "Kota Surabaya", "Jawa Timur")

    private fun open(booking: Boolean): List<View> {
        val screen = launch(Intent(app, ShipmentActivity::class.java).putExtra("address", gubeng).putExtra("weight", "2500").putExtra("notRegular", booking))
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(runUntil { (list.adapter?.itemCount ?: 0) > 0 })
        settle()
        // Maps each position to its laid-out row; the !! throws if a row was not laid out.
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * A hidden view reads as empty, so a group title counts only on the row that shows it.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }

    @Test
    fun regularCouriersArePricedForTheDistrictAndWeightAndOneIsReturned() {
        val rows = open(false)
        // Only the first row of a group shows its title; the prices and estimates are the server's
        // for this district and weight.
        assertEquals(listOf("Reguler|JNE REG|Rp81.000|Estimasi 2-3 hari", "|J&T EZ|Rp72.000|Estimasi 2-4 hari", "|SiCepat BEST|Rp135.000|Estimasi 1 hari"),
            rows.map { r -> listOf(R.id.title, R.id.tv_courier, R.id.tv_price, R.id.tv_est).joinToString("|") { r.text(it) } })
        val screen = rows[1].context as Activity
        assertEquals("2500 gram", screen.findViewById<TextView>(R.id.tv_weight).text)
        (rows[1].findViewById<ViewGroup>(R.id.mrl)).getChildAt(0).performClick()
        // Picking a courier finishes the screen with that courier as the result under "data".
        assertTrue(runUntil { screen.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val courier = shadowOf(screen).resultIntent.getParcelableExtra<ShipmentModelDataKurir>("data")!!
        // Row 1 was picked, so its price of 72000 comes back, with id "2" and insurance 0.2.
        assertEquals(listOf("2", 72000, 0.2), listOf(courier.id, courier.ongkir, courier.asuransi))
    }

    @Test
    fun withAnOwnBookingCodeTheBookingCouriersComeFirst() {
        // With the booking flag set, the two booking couriers come first under their own title,
        // ahead of the three regular ones.
        assertEquals(listOf("Cashless|JNE REG (kode booking)", "|J&T EZ (kode booking)", "Reguler|JNE REG", "|J&T EZ", "|SiCepat BEST"),
            open(true).map { r -> listOf(R.id.title, R.id.tv_courier).joinToString("|") { r.text(it) } })
    }
}
