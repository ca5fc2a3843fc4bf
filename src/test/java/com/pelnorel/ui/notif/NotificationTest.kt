package com.pelnorel.ui.notif

import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.pelnorel.R
import com.pelnorel.host.AppHost
import com.pelnorel.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationTest : AppHost() {

    @Test
    fun readingAnUnreadNoticeMarksItReadAndLowersTheBadge() {
        preference.storeToken("token-dewi")
        val main = launch(Intent(app, MainActivity::class.java)) as MainActivity
        val badge = main.findViewById<TextView>(R.id.notificatin_badge)
        assertTrue(runUntil { badge.text == "2" })
        (main.findViewById<RadioGroup>(R.id.radioGroup).getChildAt(2) as RadioButton).isChecked = true
        val list = main.supportFragmentManager.fragments.filterIsInstance<NotificationFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(runUntil { list.childCount == 2 })
        val row = list.getChildAt(0)
        assertEquals("Promo gamis", row.findViewById<TextView>(R.id.tv_title).text)
        row.findViewById<View>(R.id.cardView).performClick()
        val open = nextStarted()!!
        assertEquals(app.getColor(R.color.white), row.findViewById<CardView>(R.id.mCardView).cardBackgroundColor.defaultColor)
        val detail = launch(open)
        assertEquals("Harga member gamis turun minggu ini.", detail.findViewById<TextView>(R.id.notif_content).text)
        assertTrue(runUntil { server.shop.notifs.single { it.title == "Promo gamis" }.is_read == "1" })
        shadowOf(detail).setIsTaskRoot(false)
        detail.onBackPressed()
        shadowOf(main).receiveResult(open, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        assertEquals("1", badge.text)

        row.findViewById<View>(R.id.cardView).performClick()
        val again = launch(nextStarted()!!)
        shadowOf(again).setIsTaskRoot(false)
        again.onBackPressed()
        shadowOf(main).receiveResult(open, shadowOf(again).resultCode, shadowOf(again).resultIntent)
        assertEquals("1", badge.text)
    }
}
