/*
 * Each test builds or shows its part, waits on the main looper with runUntil until the server's
 * answer is on screen, then clicks and checks what appears or which activity is started next.
 * Answers come from the server AppHost starts, and some tests replace an answer through
 * server.shop.once first. Helpers such as click, dialog, press, rows, toast, jpeg and picker are
 * imported from the ui.more and ui.label packages, and episode and playIcon from ui.academy.
 */
package com.pelnorel.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.tabs.TabLayout
import com.pelnorel.R
import com.pelnorel.adapter.HistoryTopUpAdapter
import com.pelnorel.host.AppHost
import com.pelnorel.model.deposit.DepositModelPembayaran
import com.pelnorel.services.MediaPlayerService
import com.pelnorel.ui.academy.episode
import com.pelnorel.ui.academy.playIcon
import com.pelnorel.ui.empty.EmptyFragment
import com.pelnorel.ui.home.HomeFragment
import com.pelnorel.ui.label.picker
import com.pelnorel.ui.main.MainActivity
import com.pelnorel.ui.more.MoreFragment
import com.pelnorel.ui.more.click
import com.pelnorel.ui.more.dialog
import com.pelnorel.ui.more.jpeg
import com.pelnorel.ui.more.press
import com.pelnorel.ui.more.rows
import com.pelnorel.ui.more.toast
import com.pelnorel.ui.mystore.MyStoreActivity
import com.pelnorel.ui.notif.NotificationActivity
import com.pelnorel.ui.order.OrderFragment
import com.pelnorel.ui.payment.DigitalPaymentFragment
import com.pelnorel.ui.podcast.PodcastActivity2
import com.pelnorel.ui.product.ProductFragment
import com.pelnorel.ui.product.ProductViewModel
import com.pelnorel.ui.product_discus.DiscusBlankActivity
import com.pelnorel.ui.setting.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The parts no screen of the app hosts, shown by a host as one would. */
@RunWith(RobolectricTestRunner::class)
class UnhostedScreensTest : AppHost() {

    /**
     * Reads a TextView's text as a String so it compares with String literals; an id missing from
     * the view fails with a NullPointerException.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theOldHomeShowsTheMembersHomeAndOpensItsNotifications() {
        preference.storeToken("token-dewi")
        // HomeFragment is shown inside a launched MainActivity rather than the bare activity show
        // uses by default.
        val home = show(HomeFragment(), launch(Intent(app, MainActivity::class.java)) as MainActivity).requireView()
        // rl_content turning visible is the sign waited on that the homepage answer has been
        // shown.
        assertTrue(runUntil { home.findViewById<View>(R.id.rl_content).visibility == View.VISIBLE })
        assertEquals("Pengiriman libur pada hari besar nasional", home.text(R.id.sticky_note))
        assertEquals(3, home.findViewById<RecyclerView>(R.id.rv_brand).adapter!!.itemCount)
        home.findViewById<View>(R.id.iv_bell).performClick()
        assertEquals(NotificationActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun theOldHomeShowsWithoutBanners() {
        preference.storeToken("token-dewi")
        // Registers an answer for /member/homepage whose banner list is empty; the check is only
        // that the content still appears.
        server.shop.once["/member/homepage"] = mapOf("code" to 200, "msg" to "Berhasil", "data" to mapOf("banner" to listOf<Any>()))
        val home = show(HomeFragment(), launch(Intent(app, MainActivity::class.java)) as MainActivity).requireView()
        assertTrue(runUntil { home.findViewById<View>(R.id.rl_content).visibility == View.VISIBLE })
    }

    @Test
    fun theOldProductListAddsANextPageOnceAfterComingBackFromTheBackStack() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val products = show(ProductFragment(), host)
        val list = products.requireView().findViewById<RecyclerView>(R.id.xRecyclerView)
        // The first page holds five products.
        assertTrue(runUntil { list.adapter?.itemCount == 5 })
        val first = list.adapter
        // Replacing the fragment on the back stack and then popping it sends ProductFragment's
        // view through teardown and rebuild; on return the list must get a new adapter that again
        // holds five items.
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, EmptyFragment()).addToBackStack(null).commit()
        settle()
        host.supportFragmentManager.popBackStack()
        // status is read from the fragment's own ProductViewModel, where false is taken as loading
        // finished.
        val loading = ViewModelProvider(products).get(ProductViewModel::class.java).status
        assertTrue(runUntil { loading.value == false && list.adapter !== first && list.adapter?.itemCount == 5 })
        // This answer holds a single product, so one further page adds exactly one row: 5 + 1 = 6.
        server.shop.once["/produk/"] = mapOf("code" to 200, "msg" to "Berhasil", "data" to mapOf("product" to listOf(mapOf("nama" to "Kaos Baru", "foto" to ""))))
        products.onLoadDataMore()
        assertTrue(runUntil { list.adapter!!.itemCount > 5 })
        // Letting the looper run on after the first growth means a second append of the same page
        // would show as more than 6 and fail the check below.
        settle()
        assertEquals(6, list.adapter!!.itemCount)
    }

    @Test
    fun theOldAccountAndOrderPagesShowTheMember() {
        preference.storeToken("token-dewi")
        val more = show(MoreFragment())
        // onPullRefresh is called directly to load the profile, which is then awaited by the name
        // shown.
        more.onPullRefresh()
        assertTrue(runUntil { more.requireView().text(R.id.tv_profile_name) == "Dewi Sartika" })
        more.requireView().findViewById<View>(R.id.setting).performClick()
        assertEquals(SettingActivity::class.java.name, nextStarted()!!.component!!.className)

        val tabs = show(OrderFragment()).requireView().findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(2, tabs.tabCount)
        // Walks into the first tab's view, whose second child is taken as its title TextView; that
        // title must not be forced to capitals.
        val titles = (tabs.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        assertFalse((titles.getChildAt(1) as TextView).isAllCaps)
    }

    @Test
    fun theStaticScreensShowTheirText() {
        assertEquals("Belum ada data.", (show(EmptyFragment()).requireView() as TextView).text)
        // The title is searched for anywhere in the text dump describe builds of the whole view
        // tree.
        assertTrue(describe(launch(Intent(app, MyStoreActivity::class.java)).window.decorView).contains("Toko Saya"))
        assertTrue(launch(Intent(app, DiscusBlankActivity::class.java)).findViewById<ViewGroup>(android.R.id.content).childCount == 1)
    }

    @Test
    fun theSecondPodcastScreenPlaysThroughTheMediaService() {
        // Durations are registered before the screen loads, since Robolectric's media player
        // rejects a data source it has no entry for.
        episode("${server.url}/static/episode1-3000.wav", 3000)
        episode("${server.url}/static/episode2-2000.wav", 2000)
        val podcast = launch(Intent(app, PodcastActivity2::class.java))
        // Robolectric only records a started service, so it is built with the recorded Intent and
        // given startCommand, as Android would run it.
        val start = shadowOf(app).nextStartedService
        assertEquals(MediaPlayerService::class.java.name, start.component!!.className)
        Robolectric.buildService(MediaPlayerService::class.java, start).create().startCommand(0, 1)
        val list = podcast.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(runUntil { list.childCount == 2 })
        (list.getChildAt(0).findViewById<ViewGroup>(R.id.lyt_parent)).getChildAt(0).performClick()
        // The play button shows the pause icon while playing and the play icon when paused, so its
        // resource id tracks the player state.
        assertTrue(runUntil { playIcon(podcast) == R.drawable.ic_pause })
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.ivPlay).visibility)
        assertEquals("Eps 1: Mulai Jualan dari Rumah", podcast.findViewById<TextView>(R.id.tv_footer_title).text)
        podcast.findViewById<View>(R.id.bt_play).performClick()
        assertTrue(runUntil { playIcon(podcast) == R.drawable.ic_play_arrow })
        podcast.findViewById<View>(R.id.bt_play).performClick()
        assertTrue(runUntil { playIcon(podcast) == R.drawable.ic_pause })
        (list.getChildAt(1).findViewById<ViewGroup>(R.id.lyt_parent)).getChildAt(0).performClick()
        // Tapping the second row switches the footer to that episode.
        assertTrue(runUntil { podcast.findViewById<TextView>(R.id.tv_footer_title).text == "Eps 2: Melayani Pembeli" })
    }

    @Test
    fun theDigitalPaymentAsksForAPhotoAndShowsTheLatestOne() {
        preference.storeToken("token-rina")
        val pay = show(DigitalPaymentFragment())
        val image = pay.requireView().findViewById<ImageView>(R.id.iv_selected_image)
        // photo sends result and data back to the activity as the answer to the request that
        // picker gives for the chosen source, as a camera or gallery would.
        fun photo(source: Int, result: Int, data: Intent? = null) =
            shadowOf(pay.requireActivity()).receiveResult(picker(pay.requireActivity(), pay.requireView().findViewById(R.id.ll_choose), source), result, data)
        click(pay.requireView().findViewById(R.id.bt_payment))
        (dialog as MaterialDialog).press()
        assertEquals(app.getString(R.string.transfer_photo_must_selected), toast)
        photo(R.id.ll_camera, Activity.RESULT_CANCELED)
        // A cancelled camera leaves the preview hidden.
        assertEquals(View.GONE, image.visibility)
        // A real JPEG built by jpeg(40, 60) is written to the cache so the gallery result points
        // at readable image bytes.
        photo(R.id.ll_gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(app.cacheDir, "bukti.jpg").apply { writeBytes(jpeg(40, 60)) })))
        val picked = image.drawable
        photo(R.id.ll_camera, Activity.RESULT_OK)
        // A camera result without data still replaces the gallery image, so a different drawable
        // object is shown.
        assertNotSame(picked, image.drawable)
    }

    @Test
    fun theTopUpListShowsARowWithoutADateAndEveryRowOfAnAddedPage() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val adapter = HistoryTopUpAdapter(host, object : HistoryTopUpAdapter.Listener {
            override fun onConfirmPaymentClick(data: DepositModelPembayaran) {}
            override fun onTopUpWithDrawClicked(data: DepositModelPembayaran) {}
        })
        // Only the account number, date, one int field and total are set; a null date is the case
        // under test.
        fun row(total: String, date: String?) = DepositModelPembayaran(null, null, null, null, null, null, null, null, "5550001111", date, 1, null, total, null)
        adapter.items = arrayListOf(row("50500", "2024-05-06 10:00:00"))
        val list = RecyclerView(host).apply { layoutManager = LinearLayoutManager(host); this.adapter = adapter }
        host.setContentView(list)
        // The first page is laid out before the next is added, so the check also covers rows
        // appended afterwards.
        list.rows()
        adapter.addItem(arrayListOf(row("70700", null), row("90900", "2024-05-07 09:00:00")))
        // Each row's first text starting with "+" is its amount: totals 50500, 70700 and 90900
        // show as "+ Rp50.500", "+ Rp70.700" and "+ Rp90.900", the undated row included.
        assertEquals(listOf("+ Rp50.500", "+ Rp70.700", "+ Rp90.900"), list.rows().map { it.first { text -> text.startsWith("+") } })
    }
}
