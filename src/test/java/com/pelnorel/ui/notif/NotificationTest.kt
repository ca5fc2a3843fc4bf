/*
 * Drives the notification screens under Robolectric against the test server that AppHost provides,
 * checking the unread badge, list rows, the detail screen and paging. Each test stores a member
 * token through preference before launching an activity, then waits with runUntil for the views
 * that network answers fill. In the first test, the detail screen's result is handed back to the
 * main activity by hand with receiveResult. The second test binds NotificationAdapter directly and
 * reuses one holder for three notices, so any visibility left over from an earlier binding would
 * show.
 */
package com.pelnorel.ui.notif

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.pelnorel.R
import com.pelnorel.adapter.NotificationAdapter
import com.pelnorel.host.AppHost
import com.pelnorel.model.notif.NotificationModelData
import com.pelnorel.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationTest : AppHost() {

    @Test
    fun readingAnUnreadNoticeMarksItReadAndLowersTheBadge() {
        preference.storeToken("token-dewi")
        val main = launch(Intent(app, MainActivity::class.java)) as MainActivity
        val badge = main.findViewById<TextView>(R.id.notificatin_badge)
        // The badge is filled asynchronously, so the test waits until it reads 2 before switching
        // tabs.
        assertTrue(runUntil { badge.text == "2" })
        (main.findViewById<RadioGroup>(R.id.radioGroup).getChildAt(2) as RadioButton).isChecked = true
        val list = main.supportFragmentManager.fragments.filterIsInstance<NotificationFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // childCount counts only the rows laid out, so this also waits for the list to be drawn.
        assertTrue(runUntil { list.childCount == 2 })
        val row = list.getChildAt(0)
        assertEquals("Promo gamis", row.findViewById<TextView>(R.id.tv_title).text)
        row.findViewById<View>(R.id.cardView).performClick()
        val open = nextStarted()!!
        // The row turns white as soon as it is clicked, before the detail screen has been
        // launched.
        assertEquals(app.getColor(R.color.white), row.findViewById<CardView>(R.id.mCardView).cardBackgroundColor.defaultColor)
        val detail = launch(open)
        assertEquals("Harga member gamis turun minggu ini.", detail.findViewById<TextView>(R.id.notif_content).text)
        // The server's is_read flag is awaited as "1", so the read is recorded remotely and not
        // only in the row's colour.
        assertTrue(runUntil { server.shop.notifs.single { it.title == "Promo gamis" }.is_read == "1" })
        // Marking the detail screen as not the task root lets onBackPressed finish it and set its
        // result, which the next line forwards.
        shadowOf(detail).setIsTaskRoot(false)
        detail.onBackPressed()
        // The result is delivered against the intent the click started, and the badge drops from 2
        // to 1.
        shadowOf(main).receiveResult(open, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        assertEquals("1", badge.text)

        // Opening the same notice again, now already read, must leave the badge at 1 rather than
        // lowering it a second time.
        row.findViewById<View>(R.id.cardView).performClick()
        val again = launch(nextStarted()!!)
        shadowOf(again).setIsTaskRoot(false)
        again.onBackPressed()
        shadowOf(main).receiveResult(open, shadowOf(again).resultCode, shadowOf(again).resultIntent)
        assertEquals("1", badge.text)
    }

    @Test
    fun aNoticeWithoutImageOrCategoryShowsAndARecycledRowShowsItsImage() {
        preference.storeToken("token-dewi")
        val screen = launch(Intent(app, NotificationActivity::class.java)) as NotificationActivity
        // Builds notices that differ only in category and image; every other field is fixed.
        fun notice(category: String?, img: String?) = NotificationModelData(category, "9", img, "1", "Isi", "Judul", null)
        val adapter = NotificationAdapter(screen, arrayListOf(notice("1", ""), notice("2", server.url + "/static/x.png"), notice(null, null)), screen)
        // The FrameLayout serves only as the parent to inflate into, and 0 is the view type.
        val row = adapter.onCreateViewHolder(FrameLayout(screen), 0)
        val image = row.itemView.findViewById<View>(R.id.rl_image)
        // Binding order matters here: an empty image hides the block, a URL shows it, and a null
        // image must hide it again on the same recycled holder.
        adapter.onBindViewHolder(row, 0)
        assertEquals(View.GONE, image.visibility)
        adapter.onBindViewHolder(row, 1)
        assertEquals(View.VISIBLE, image.visibility)
        adapter.onBindViewHolder(row, 2)
        assertEquals(View.GONE, image.visibility)
        // A null category leaves the category text empty.
        assertEquals("", row.itemView.findViewById<TextView>(R.id.tv_category).text.toString())
        // The detail screen takes the notice as its "data" extra, and a null image hides its
        // picture.
        val detail = launch(Intent(app, NotificationDetailActivity::class.java).putExtra("data", notice("1", null)))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.image).visibility)
    }

    @Test
    fun aFurtherPageOfNoticesIsAnnouncedAsTheRowsItAdds() {
        // Twelve notices are added on the server, and the first page stops at 10, so exactly 2
        // remain for the next page.
        repeat(12) { server.shop.notify("1", "Info $it", "Isi $it") }
        preference.storeToken("token-rina")
        val screen = launch(Intent(app, NotificationActivity::class.java)) as NotificationActivity
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(runUntil { list.adapter?.itemCount == 10 })
        val added = ArrayList<Pair<Int, Int>>()
        // The observer is registered after the first page, so it records only what loading more
        // inserts.
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(start: Int, count: Int) { added += start to count }
        })
        screen.onLoadDataMore()
        assertTrue(runUntil { list.adapter?.itemCount == 12 })
        // A single range starting at 10 with a count of 2 shows the rows were appended with a
        // range insert. A notifyDataSetChanged would send onChanged and record nothing here.
        assertEquals(listOf(10 to 2), added)
    }

    /** After a rotation the kept list model answers the new screen: a refresh that cannot connect closes that one. */
    @Test
    fun afterARotationAFailedRefreshClosesTheCurrentScreen() {
        preference.storeToken("token-dewi")
        // buildActivity controllers are used so that both screens can be recreated later.
        val list = Robolectric.buildActivity(NotificationActivity::class.java, Intent(app, NotificationActivity::class.java)).setup()
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        settle()
        // After recreate, get() returns the new instances, so the refreshes below reach the
        // recreated screens.
        list.recreate()
        main.recreate()
        settle()
        offline {
            list.get().onPullRefresh()
            main.get().supportFragmentManager.fragments.filterIsInstance<NotificationFragment>().single().onPullRefresh()
            // This wait's result is not asserted. The assertion that follows lists both flags, so
            // a failure shows which screen stayed open.
            runUntil { list.get().isFinishing && main.get().isFinishing }
        }
        assertEquals(listOf(true, true), listOf(list.get().isFinishing, main.get().isFinishing))
    }
}
