/*
 * Holds small view helpers used by other tests too, and checks the academy video rows, the podcast
 * player screen and the member zone rows against the server AppHost starts. open pairs a click
 * with AppHost.nextStarted and launch, since Robolectric only records a started activity. episode
 * must run before a podcast screen loads so its media player knows each stream's length, and
 * playIcon reads the play button's drawable resource id as the player state. Tests wait with
 * runUntil for server data, and use settle or idleFor after clicks so the player's callbacks and
 * clock move on.
 */
package com.pelnorel.ui.academy

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelnorel.R
import com.pelnorel.host.AppHost
import com.pelnorel.ui.main.MainActivity
import com.pelnorel.ui.memberzone.MemberZoneActivity
import com.pelnorel.ui.podcast.PodcastActivity
import com.pelnorel.ui.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * Returns the i-th attached child, which is the i-th item only while the list shows from its first
 * item without scrolling.
 */
fun RecyclerView.row(i: Int): View = getChildAt(i)

/**
 * Returns the CharSequence unconverted; callers use toString where a plain String is needed.
 */
fun View.text(id: Int): CharSequence = findViewById<TextView>(id).text

/** Clicks [view] and launches the screen it starts. */
fun open(view: View): Activity {
    view.performClick()
    // Fails with a NullPointerException if the click started no activity within nextStarted's
    // default ten seconds.
    return AppHost.launch(AppHost.nextStarted()!!)
}

/** Tells Robolectric's media player how long the episode at [url] lasts, as a real stream would. */
fun episode(url: String, ms: Int) = ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(ms, 0))

/**
 * createdFromResId is the resource id the drawable was inflated from, so it compares with
 * R.drawable.ic_pause or ic_play_arrow.
 */
fun playIcon(screen: Activity) = shadowOf(screen.findViewById<ImageButton>(R.id.bt_play).drawable).createdFromResId

@RunWith(RobolectricTestRunner::class)
class AcademyTest : AppHost() {

    @Test
    fun theAcademyPageShowsVideosByCategoryTheirPlayerAndEachCategoryInFull() {
        preference.storeToken("token-dewi")
        val main = launch(Intent(app, MainActivity::class.java)) as AppCompatActivity
        // single() below fails unless exactly one AcademyFragment is attached once rb_one is
        // checked.
        main.findViewById<RadioButton>(R.id.rb_one).isChecked = true
        val rows = main.supportFragmentManager.fragments.filterIsInstance<AcademyFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.recyclerView)
        fun videos(row: Int) = rows.row(row).findViewById<RecyclerView>(R.id.rv_video)
        // Waits for seven category rows and the first row's two videos, since the nested lists
        // fill in after the outer one.
        assertTrue(runUntil { rows.childCount == 7 && videos(0).childCount == 2 })
        assertEquals(listOf("Review", "Bisnis Online", "Marketplace", "Instagram", "Facebook", "Website", "Lainnya"),
            (0 until 7).map { rows.row(it).text(R.id.tv_category).toString() })
        // The first four categories hold 2, 1, 1 and 0 videos; an empty category still gets its
        // row.
        assertEquals(listOf(2, 1, 1, 0), (0 until 4).map { videos(it).childCount })
        assertEquals("Memilih Produk Laris", videos(0).row(1).text(R.id.tv_title))
        val player = open(videos(0).row(1))
        // The player screen loads an embed address for the tapped second video into its WebView.
        assertEquals("https://www.youtube.com/embed/pelnorel002", shadowOf(player.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        // tv_more on the third row opens that category's full list, titled Marketplace.
        val more = open(rows.row(2).findViewById(R.id.tv_more))
        assertEquals("Marketplace", more.findViewById<TextView>(R.id.tv_title).text)
        val list = more.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(runUntil { list.childCount == 1 })
        assertEquals("Jualan di Instagram", list.row(0).text(R.id.tv_title))
    }

    @Test
    fun thePodcastListsItsEpisodesAndPlaysAndPausesTheOneTapped() {
        episode("${server.url}/static/episode2-2000.wav", 2000)
        val podcast = launch(Intent(app, PodcastActivity::class.java))
        val list = podcast.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(runUntil { list.childCount == 2 })
        assertEquals("Podcast Pelnorel", podcast.findViewById<TextView>(R.id.tv_title).text)
        assertEquals("Eps 2: Melayani Pembeli", list.row(1).text(R.id.title))
        // the ripple layout hands its click listener to its child
        (list.row(1).findViewById<ViewGroup>(R.id.lyt_parent)).getChildAt(0).performClick()
        // Lets the media player prepare and start before the footer and icon are checked.
        settle()
        assertEquals("Eps 2: Melayani Pembeli", podcast.findViewById<TextView>(R.id.tv_footer_title).text)
        assertEquals(R.drawable.ic_pause, playIcon(podcast))
        podcast.findViewById<View>(R.id.bt_play).performClick()
        settle()
        assertEquals(R.drawable.ic_play_arrow, playIcon(podcast))
        podcast.findViewById<View>(R.id.bt_play).performClick()
        settle()
        assertEquals(R.drawable.ic_pause, playIcon(podcast))
    }

    @Test
    fun anotherEpisodeStartsFromItsBeginningAndAFinishedOneReplays() {
        episode("${server.url}/static/episode1-3000.wav", 3000)
        episode("${server.url}/static/episode2-2000.wav", 2000)
        val podcast = launch(Intent(app, PodcastActivity::class.java))
        val list = podcast.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(runUntil { list.childCount == 2 })
        // play taps a row's listener child and press taps the footer button, each settling so the
        // player reacts; listen moves the main looper's clock, which moves Robolectric's playback.
        fun play(row: Int) = list.row(row).findViewById<ViewGroup>(R.id.lyt_parent).getChildAt(0).performClick().also { settle() }
        fun press() = podcast.findViewById<View>(R.id.bt_play).performClick().also { settle() }
        fun listen(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        play(1)
        listen(1000)
        // Pausing episode 2 at about one second and then starting episode 1 must show 0:00, not
        // the paused position carried over.
        press()
        play(0)
        assertEquals("0:00", podcast.window.decorView.text(R.id.tv_song_current_duration))
        // 3500 ms is past episode 1's 3000 ms, so it finishes and the button shows play again.
        listen(3500)
        assertEquals(R.drawable.ic_play_arrow, playIcon(podcast))
        // Pressing play on a finished episode starts it again, shown by the pause icon half a
        // second later.
        press()
        listen(500)
        assertEquals(R.drawable.ic_pause, playIcon(podcast))
    }

    @Test
    fun aRotatedPodcastShowsAFailedRefreshOnTheNewScreen() {
        // recreate destroys and rebuilds the activity as a rotation does, so the refresh runs on
        // the new instance.
        val podcast = Robolectric.buildActivity(PodcastActivity::class.java).setup().recreate().get()
        // offline points the app at a closed local port, so the refresh fails and the screen is
        // expected to finish.
        offline { podcast.onPullRefresh() }
        assertTrue(runUntil { podcast.isFinishing })
    }

    @Test
    fun theMemberZoneRowsOpenTheGroupTheAcademyAndTheirPages() {
        preference.storeToken("token-dewi")
        val zone = launch(Intent(app, MemberZoneActivity::class.java))
        zone.findViewById<View>(R.id.ll_whatsapp).performClick()
        // With no group link stored, the row only shows this toast.
        assertEquals("Silahkan login untuk melanjutkan.", ShadowToast.getTextOfLatestToast())
        preference.setWhatsapp("https://chat.whatsapp.com/ResellerPelnorel")
        zone.findViewById<View>(R.id.ll_whatsapp).performClick()
        // Once a link is stored, the row starts an activity whose data is that link.
        assertEquals("https://chat.whatsapp.com/ResellerPelnorel", nextStarted()!!.dataString)
        zone.findViewById<View>(R.id.ll_jualan_offline).performClick()
        assertEquals("Materi akan segera hadir", ShadowToast.getTextOfLatestToast())

        val web = open(zone.findViewById(R.id.ll_jualan_facebook)) as WebActivity
        assertEquals(app.getString(R.string.facebook_sell), web.supportActionBar!!.title)
        assertEquals("https://kb.shop.example/cara-jualan-instagram.html", shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        val academy = open(zone.findViewById(R.id.ll_pelnorel_academy))
        val rows = academy.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(runUntil { rows.childCount == 7 })
        // The two podcast views on the academy screen start different activities.
        assertEquals(PodcastActivity::class.java.name, nextOf(academy.findViewById(R.id.cv_podcast)))
        assertEquals(MemberZoneActivity::class.java.name, nextOf(academy.findViewById(R.id.rlPodcast)))
    }

    /**
     * Fails if the click starts no activity within ten seconds.
     */
    private fun nextOf(view: View): String {
        view.performClick()
        return nextStarted()!!.component!!.className
    }
}
