/*
 * Shows one podcast channel, its episode list and a footer player, and drives playback only
 * through EventBus messages to MediaPlayerService, which is started here. Taps on rows or footer
 * buttons post PodcastBus requests marked FROM_PODCAST. The service answers with events marked
 * FROM_SERVICE, and only those answers change the icons, the footer and currentState. Progress
 * flows both ways as PodcastProgressBus: the service reports position and duration, and the seek
 * bar sends the position where it is released. Episode data arrives through the ViewModel's data
 * LiveData, which sets itemsPodcast; every play, pause or stop request reads that list, so
 * requests rely on data having arrived first.
 */
package com.pelnorel.ui.podcast

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.pelnorel.R
import com.pelnorel.adapter.PodcastAdapter
import com.pelnorel.model.PodcastBus
import com.pelnorel.model.PodcastProgressBus
import com.pelnorel.model.podcast.PodcastModel.Channel
import com.pelnorel.services.MediaPlayerService
import com.pelnorel.ui.base.BaseActivity
import com.pelnorel.utils.MusicUtils
import com.pelnorel.utils.Tools
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import kotlinx.android.synthetic.main.activity_podcast.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.toast

class PodcastActivity2 : BaseActivity(), PodcastAdapter.Listener {
    private lateinit var viewModel: PodcastViewModel
    /**
     * Episode list from the latest data emission, sent with every request; each emission replaces
     * it rather than merging into it.
     */
    private lateinit var itemsPodcast: ArrayList<Channel.Item>
    /**
     * One of STOP, PLAY or PAUSE. Only the service's answers set PLAY and PAUSE; the stop button
     * or choosing another episode sets STOP, and STOP makes the next onPlay show and fill the
     * footer.
     */
    private var currentState = PodcastBus.STATE_STOP
    private var currentPlayView: View?=null
        // The tapped row while it still shows the episode in play; a row recycled for another
        // episode is left alone.
        get() = field?.takeIf { recyclerView.getChildAdapterPosition(it) == currentPodcastBus?.itemPlay }
    /**
     * Last play request sent, or the service's pause answer; its itemPlay is the episode the
     * footer buttons act on. It is null until the first play request, so the footer play button
     * does nothing before then.
     */
    private var currentPodcastBus: PodcastBus?=null

    override fun setLayoutResource(): Int = R.layout.activity_podcast

    override fun onViewReady() {
        // Registered before any request is posted, so the service's answers reach this activity;
        // the matching unregister is in onDestroy.
        EventBus.getDefault().register(this@PodcastActivity2)
        startService(Intent(this, MediaPlayerService::class.java))
        initComponents()
        // On a configuration change the provider returns the retained instance without calling the
        // factory, so the apply block points mContext at the current activity.
        viewModel =
            ViewModelProviders.of(
                this,
                object : ViewModelProvider.Factory {
                    // Builds PodcastViewModel whatever class is asked for; the unchecked cast
                    // holds only for the get call below.
                    override fun <T : ViewModel?> create(aClass: Class<T>): T {
                        return PodcastViewModel(this@PodcastActivity2) as T
                    }
                })
                .get(PodcastViewModel::class.java).apply { mContext = this@PodcastActivity2 }
        viewModel.status.observe(this, Observer {

        })
        // A null channel leaves the header as it is but still resets the list, to an empty one.
        viewModel.data.observe(this, Observer {
            it.channel?.let { channel ->
                updateHeader(channel)
            }
            updateRecyclerView(it.channel?.item ?: ArrayList())
        })
        seek_song_progressbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

                EventBus.getDefault().post(PodcastProgressBus(seekTouchStart = true))
            }

            // Drag moves send nothing; only the final progress, in the 0..MAX_PROGRESS range set
            // in initComponents, is posted on release.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                EventBus.getDefault().post(PodcastProgressBus(seekBarProgress = seekBar.progress, from = PodcastBus.FROM_PODCAST))
            }
        })
    }

    private fun initComponents() {
        seek_song_progressbar.progress = 0
        seek_song_progressbar.max = MusicUtils.MAX_PROGRESS
        // The state is set here rather than in the service's STOP answer, so the next play shows
        // and refills the footer.
        bt_stop.onClick {
            stopPlayer()
            currentState =PodcastBus.STATE_STOP
        }

        // Acts on the episode of the last request; if that row has scrolled away, the getter
        // yields null and only the footer icon changes when the answer comes.
        bt_play.onClick {
            if (currentState ==PodcastBus.STATE_PLAY){
                currentPodcastBus?.let {
                    playerPause(it.itemPlay)
                }
            }else{
                currentPodcastBus?.let {
                    playerPlay(currentPlayView,it.itemPlay)
                }
            }
        }
        // A 1 ms fade hides the footer at start; onPlay fades it back in on the first play answer.
        YoYo.with(Techniques.FadeOutLeft).duration(1).playOn(ll_media_control)
    }

    private fun stopPlayer() {
        playerStop()

    }

    private fun updateHeader(res: Channel) {
        tv_title.text = res.title
        tv_author.text = getString(R.string.format_author, res.author)
        tv_desc.text = res.summary
        Tools.displayImageFromUrl(iv_profile, null, res.image?.href.toString())
    }

    /**
     * Each emission fills the footer with the first episode and builds a new layout manager and
     * adapter, so the list returns to its top.
     */
    private fun updateRecyclerView(res: ArrayList<Channel.Item>) {
        if (res.isNotEmpty()) {
            updateController(res[0])
        }
        itemsPodcast = res
        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@PodcastActivity2)
            adapter = PodcastAdapter(
                this@PodcastActivity2,
                res,
                this@PodcastActivity2
            )
        }

    }

    /**
     * While anything plays this pauses using the tapped row's position rather than the playing
     * one: with episode 2 playing, tapping row 5's play icon posts ACTION_PAUSE with position 5.
     */
    override fun onItemPlayClicked(view: View, pos: Int) {
        toast(currentPodcastBus?.itemPlay.toString())
        if (currentState ==PodcastBus.STATE_PLAY){
            playerPause(pos)
        }else
            playerPlay(view, pos)
    }

    override fun onItemClicked(view: View, pos: Int) {
        playerPlay(view, pos)
    }

    /**
     * Example: with episode 2 playing, tapping row 5 hides and resets row 2's icon, sets
     * currentState to STOP and posts ACTION_PLAY with 5; the answer then fades in the footer
     * showing episode 5.
     */
    private fun playerPlay(view: View?, pos: Int) {
        // Reads through the getter, so the old row is hidden only while it still shows the old
        // episode.
        currentPlayView?.findViewById<ImageView>(R.id.ivPlay)?.apply {
            visibility = View.GONE
            setImageResource(R.drawable.ic_play_arrow)
        }
        currentPlayView = view
        // Another episode replaces the one loaded, as after a stop, so onPlay fills the footer for
        // it.
        if (pos != currentPodcastBus?.itemPlay) currentState = PodcastBus.STATE_STOP
        currentPodcastBus = PodcastBus(
            MediaPlayerService.ACTION_PLAY,
            itemsPodcast,
            pos,
            PodcastBus.FROM_PODCAST
        )
        // This only requests playback. Icons change, and currentState becomes STATE_PLAY, in onPlay
        // when the service answers.
        EventBus.getDefault().post(currentPodcastBus)
    }

    /**
     * Touches neither icons nor currentPodcastBus; onPause updates both from the service's answer.
     */
    private fun playerPause(pos: Int) {
        EventBus.getDefault().post(
            PodcastBus(
                MediaPlayerService.ACTION_PAUSE,
                itemsPodcast,
                pos,
                PodcastBus.FROM_PODCAST
            )
        )
    }

    /**
     * Always posts position 0, and resets the row icon and hides the footer at once, without
     * waiting for an answer.
     */
    private fun playerStop() {
        EventBus.getDefault().post(
            PodcastBus(
                MediaPlayerService.ACTION_STOP,
                itemsPodcast,
                0,
                PodcastBus.FROM_PODCAST
            )
        )
        currentPlayView?.findViewById<ImageView>(R.id.ivPlay)?.apply {
            setImageResource(R.drawable.ic_play_arrow)
        }
        YoYo.with(Techniques.FadeOutLeft).duration(200).playOn(ll_media_control)
    }

    /**
     * This activity also receives its own posts, so only events marked FROM_SERVICE update the
     * time labels and seek bar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PodcastProgressBus) {
        if (event.from == PodcastBus.FROM_SERVICE) {
            runOnUiThread {
                tv_song_total_duration.text =
                    MusicUtils.milliSecondsToTimer(event.totalDuration)
                tv_song_current_duration.text =
                    MusicUtils.milliSecondsToTimer(event.currentPosition)
                // Updating progress bar
                val progress: Int =
                    MusicUtils.getProgressSeekBar(event.currentPosition, event.totalDuration)
                seek_song_progressbar.progress = progress
                Log.d("PROGRESS", progress.toString())
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PodcastBus) {
        // Actions are matched ignoring case; any other action is dropped.
        if (event.from == PodcastBus.FROM_SERVICE) when {
            event.action.equals(
                MediaPlayerService.ACTION_PLAY,
                ignoreCase = true
            ) -> {
                onPlay(event)
            }
            event.action.equals(
                MediaPlayerService.ACTION_PAUSE,
                ignoreCase = true
            ) -> {
                onPause(event)
            }
            event.action.equals(
                MediaPlayerService.ACTION_FAST_FORWARD,
                ignoreCase = true
            ) -> {
                fastForward(event)
            }
            event.action.equals(
                MediaPlayerService.ACTION_REWIND,
                ignoreCase = true
            ) -> {
                rewind(event)
            }
            event.action.equals(
                MediaPlayerService.ACTION_PREVIOUS,
                ignoreCase = true
            ) -> {
                skipToPrevious(event)
            }
            event.action.equals(
                MediaPlayerService.ACTION_NEXT,
                ignoreCase = true
            ) -> {
                skipToNext(event)
            }
            event.action.equals(
                MediaPlayerService.ACTION_STOP,
                ignoreCase = true
            ) -> {
                onStop(event)
            }
            else -> {
            }
        }
    }

    private fun fastForward(podcast: PodcastBus) {

    }

    /**
     * A null duration shows as zero, and the current time always restarts at zero.
     */
    private fun updateController(item: Channel.Item) {
        tv_footer_title.text = item.title
        tv_footer_desc.text = item.description
        tv_song_current_duration.text = MusicUtils.milliSecondsToTimer(0)
        tv_song_total_duration.text =MusicUtils.milliSecondsToTimer(item.duration?.toLong() ?: 0)
    }

    private fun skipToNext(podcast: PodcastBus) {
    }

    private fun skipToPrevious(podcast: PodcastBus) {
    }

    private fun rewind(podcast: PodcastBus) {

    }

    /**
     * The footer item is taken from the answer's items and itemPlay, not from itemsPodcast, so
     * that index must be valid in the answer's list.
     */
    private fun onPlay(podcast: PodcastBus) {
        currentPlayView?.findViewById<ImageView>(R.id.ivPlay)?.apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.ic_pause)
        }
        bt_play.setImageResource(R.drawable.ic_pause)
        // Runs only after a stop or a change of episode; resuming from PAUSE keeps the footer as
        // it is.
        if (currentState == PodcastBus.STATE_STOP){
            YoYo.with(Techniques.FadeInLeft).duration(200).playOn(ll_media_control)
            var item = podcast.items[podcast.itemPlay]
            updateController(item)
        }
        currentState =PodcastBus.STATE_PLAY
    }

    private fun onPause(podcast: PodcastBus) {
        currentPlayView?.findViewById<ImageView>(R.id.ivPlay)?.apply {
            setImageResource(R.drawable.ic_play_arrow)
        }
        currentState =PodcastBus.STATE_PAUSE
        bt_play.setImageResource(R.drawable.ic_play_arrow)
        // Keeps the service's answer, so the footer play button resumes the episode the service
        // paused.
        currentPodcastBus = podcast
    }

    private fun onStop(podcast: PodcastBus) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // EventBus holds a strong reference to each registered subscriber, so without this the
        // destroyed activity would keep receiving events and stay in memory.
        EventBus.getDefault().unregister(this@PodcastActivity2)
    }

}
