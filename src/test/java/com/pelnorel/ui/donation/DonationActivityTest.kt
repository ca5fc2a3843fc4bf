/*
 * Robolectric tests for the donation list's paging and row navigation, and for the challenge
 * screen's title, remaining-time text and progress. Both tests launch a screen, wait for the
 * server's data to show, then read views or the intents the screen starts.
 */
package com.pelnorel.ui.donation

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.pelnorel.R
import com.pelnorel.host.AppHost
import com.pelnorel.ui.challenge.ChallengeActivity
import com.pelnorel.ui.donationdetail.DonationDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DonationActivityTest : AppHost() {

    /**
     * findViewById gives null when view has no such id, which fails here.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun theDonationListPagesToTheEndAndARowOpensItsDetailAndItsDonatePage() {
        val screen = launch(Intent(app, DonationActivity::class.java))
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        val spinner = screen.findViewById<View>(R.id.spinKit)
        // The first page holds ten donations.
        assertTrue(runUntil { list.adapter?.itemCount == 10 })
        val scroll = screen.findViewById<NestedScrollView>(R.id.nestedScrollView)
        // Scrolling to the bottom asks for the next page and shows the spinner while it loads;
        // that page adds two rows.
        scroll.scrollTo(0, 100_000)
        assertEquals(View.VISIBLE, spinner.visibility)
        assertTrue(runUntil { list.adapter!!.itemCount == 12 && spinner.visibility == View.GONE })
        settle()
        // A further request adds nothing, after which reaching the bottom no longer shows the
        // spinner and the count stays 12.
        scroll.scrollTo(0, 100_000)
        assertEquals(View.VISIBLE, spinner.visibility)
        assertTrue(runUntil { spinner.visibility == View.GONE })
        scroll.scrollTo(0, 0)
        scroll.scrollTo(0, 100_000)
        assertEquals(View.GONE, spinner.visibility)
        assertEquals(12, list.adapter!!.itemCount)

        scroll.scrollTo(0, 0)
        // Back at the top, settling lays out the first row so it can be read and tapped.
        settle()
        assertEquals("Target 50000000", text(list.getChildAt(0), R.id.target))
        list.getChildAt(0).performClick()
        val asked = nextStarted()!!
        assertEquals(DonationDetailActivity::class.java.name, asked.component!!.className)
        val detail = launch(asked)
        assertEquals("Sedekah Air Bersih", text(detail.window.decorView, R.id.notif_title))
        assertEquals("Bantu sumur air bersih untuk desa.", text(detail.window.decorView, R.id.notif_content).trim())
        detail.findViewById<View>(R.id.bt_donation).performClick()
        val donate = nextStarted()!!
        // Donating opens a view intent whose path begins with the donation's slug.
        assertEquals(Intent.ACTION_VIEW, donate.action)
        assertTrue(donate.data!!.path!!.startsWith("/sedekah-air-bersih/donate"))
    }

    @Test
    fun aChallengeShowsItsDatesAndHowFarItHasRun() {
        // One running, one not yet started and one finished challenge, each giving its title,
        // remaining text and progress as a whole number.
        val shown = listOf("tantangan-ramadan", "tantangan-reseller-baru", "tantangan-batik").map { slug ->
            val screen = launch(Intent(app, ChallengeActivity::class.java).putExtra("slug", slug))
            val root = screen.window.decorView
            assertTrue(runUntil { text(root, R.id.tv_title).isNotEmpty() })
            listOf(text(root, R.id.tv_title), text(root, R.id.tv_sisa), screen.findViewById<RoundCornerProgressBar>(R.id.rpb).progress.toInt().toString())
        }
        assertEquals(listOf(
            listOf("Tantangan Jualan Ramadan", "19 hari lagi", "33"),
            listOf("Tantangan Reseller Baru", "Segera", "0"),
            listOf("Tantangan Batik", "Selesai", "100")
        ), shown)

        // once replaces the next challenge-detail answer with one holding only a name, colour and
        // selisih of 5; the screen then shows 5 days left with zero progress.
        server.shop.once["/member/challenge/detail"] = mapOf("code" to 200, "msg" to "Berhasil", "data" to mapOf("nama" to "Tantangan Baru", "color" to "#2E7D32", "selisih" to 5))
        val screen = launch(Intent(app, ChallengeActivity::class.java).putExtra("slug", "tantangan-baru"))
        assertTrue(runUntil { text(screen.window.decorView, R.id.tv_sisa) == "5 hari lagi" })
        assertEquals(0f, screen.findViewById<RoundCornerProgressBar>(R.id.rpb).progress)
    }
}
