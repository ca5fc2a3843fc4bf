/*
 * Shows a podcast channel's header and episode list, and plays a chosen episode through one
 * MediaPlayer with a footer control bar. onViewReady sets up the player and controls, then
 * observes the view model. Status toggles the loading shimmer, and data fills the header and a
 * fresh adapter. A tapped row goes to playerPlay, which stops and resets the player, sets the new
 * source and prepares it asynchronously; the prepared callback starts playback and the update
 * loop. Play, pause, resume and stop share currentState, currentPosition, selectedPodcast and the
 * tapped row view.
 */
package com.pelnorel.ui.podcast

import android.media.MediaPlayer
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelnorel.R
import com.pelnorel.adapter.PodcastAdapter
import com.pelnorel.model.PodcastBus
import com.pelnorel.model.podcast.PodcastModel
import com.pelnorel.ui.base.SwipeRefreshActivity
import com.pelnorel.utils.MusicUtils
import com.pelnorel.utils.Tools
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import java.io.IOException
import kotlinx.android.synthetic.main.activity_podcast.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class PodcastActivity : SwipeRefreshActivity(), PodcastAdapter.Listener {

    private lateinit var viewModel: PodcastViewModel
    private lateinit var mMediaPlayer: MediaPlayer
    private val mHandler = Handler()

    /**
     * The list the current adapter was built from, so adapter positions index it directly; it
     * stays uninitialized until the first data emission.
     */
    private lateinit var itemsPodcast : ArrayList<PodcastModel.Channel.Item>

    /**
     * Holds STATE_STOP, STATE_PLAY or STATE_PAUSE; onPlay reads it to decide whether to slide the
     * footer in and fill its labels.
     */
    private var currentState: String = PodcastBus.STATE_STOP

    /**
     * Playback position in milliseconds: saved on pause and on every update tick, reset to 0 for a
     * new episode or on completion, and read by resume to seek back.
     */
    private var currentPosition: Long = 0
    private var currentPlayView: View? = null
        // The tapped row while it still shows the selected episode; a row recycled for another
        // episode is left alone.
        get() = field?.takeIf { itemsPodcast.getOrNull(recyclerView.getChildAdapterPosition(it)) == selectedPodcast }
    /**
     * Once loading(false) has run, later status emissions such as pull-to-refresh no longer toggle
     * the shimmer, so the list stays visible.
     */
    private var firstLoad = true

    /**
     * Set in playerPlay before onPlay reads it; the currentPlayView getter also compares rows
     * against it.
     */
    private lateinit var selectedPodcast : PodcastModel.Channel.Item


    // Refreshes the timer labels and seek bar every 100 ms while playing
    private val mUpdateTimeTask = object : Runnable {
        override fun run() {
            updateTimerAndSeekbar()
            // Reposting only while playing makes the loop stop by itself once playback pauses or
            // ends.
            if (mMediaPlayer.isPlaying)
                mHandler.postDelayed(this, 100)
        }
    }

    override fun setSwipeRefresh(): SwipeRefreshLayout {
        return swipeRefreshLayout
    }

    override fun setLayoutResource(): Int {
        return R.layout.activity_podcast
    }

    override fun onPullRefresh() {
        viewModel.load()
    }

    override fun onViewReady() {
        initComponents()

        // The factory passes the activity to the constructor, and mContext is set again on
        // whatever instance get returns, including one reused from an earlier activity instance.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                return PodcastViewModel(this@PodcastActivity) as T
            }
        }).get(PodcastViewModel::class.java).apply { mContext = this@PodcastActivity }

        viewModel.status.observe(this, Observer {
            if (firstLoad) loading(it)
        })

        viewModel.data.observe(this, Observer {

            it.channel?.let { channel ->
                updateHeader(channel)
            }

            // A missing channel or item list becomes an empty list, so the adapter is still
            // replaced and old rows are cleared.
            val items = it.channel?.item ?: arrayListOf()

            updateRecyclerView(items)

        })

        seek_song_progressbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromTouch: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Stops the periodic updates while dragging so they don't move the thumb out from
                // under the user's finger.
                mHandler.removeCallbacks(mUpdateTimeTask)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mHandler.removeCallbacks(mUpdateTimeTask)
                val totalDuration = mMediaPlayer.duration
                // Maps the thumb's progress, out of the MAX_PROGRESS set in initComponents, onto a
                // millisecond position. This local shadows the field, so the field is only updated
                // on the next tick.
                val currentPosition = MusicUtils.progressToTimer(
                    seekBar.progress,
                    totalDuration
                )

                mMediaPlayer.seekTo(currentPosition)
                // Runs the task at least once even when paused, so the labels show the new
                // position; it reposts only if playing.
                mHandler.post(mUpdateTimeTask)
            }
        })
    }



    /**
     * Takes both values from the player itself, and stores the position in currentPosition as a
     * side effect.
     */
    private fun updateTimerAndSeekbar() {

        val totalDuration = mMediaPlayer.duration.toLong()
        currentPosition = mMediaPlayer.currentPosition.toLong()

        tv_song_total_duration.text = MusicUtils.milliSecondsToTimer(totalDuration)
        tv_song_current_duration.text = MusicUtils.milliSecondsToTimer(currentPosition)
        seek_song_progressbar.progress = MusicUtils.getProgressSeekBar(currentPosition, totalDuration)
    }

    private fun initComponents() {

        // One player is reused for every episode through stop and reset, and released in
        // onDestroy.
        mMediaPlayer = MediaPlayer()

        seek_song_progressbar.progress = 0
        // The max must be the same MAX_PROGRESS that getProgressSeekBar and progressToTimer work
        // against, or thumb and time disagree.
        seek_song_progressbar.max = MusicUtils.MAX_PROGRESS

        bt_stop.onClick {
            playerStop()
        }

        bt_play.onClick {
            // The toggle goes by the player's own isPlaying, not currentState.
            if (mMediaPlayer.isPlaying) {
                playerPause()
            } else {
                playerResume()
            }
        }

        // The button icon is reset and currentState keeps its previous value; play then starts the
        // episode again from the beginning.
        mMediaPlayer.setOnCompletionListener {
            bt_play.setImageResource(R.drawable.ic_play_arrow)
            mHandler.removeCallbacks(mUpdateTimeTask)
            currentPosition = 0
        }

        // A 1 ms fade-out hides the control bar off to the left at start, so the first play can
        // slide it in.
        YoYo.with(Techniques.FadeOutLeft)
            .duration(1)
            .playOn(ll_media_control)
    }

    private fun updateHeader(res: PodcastModel.Channel) {
        tv_title.text = res.title
        tv_author.text = getString(R.string.format_author, res.author)
        tv_desc.text = res.summary
        Tools.displayImageFromUrl(iv_profile, null, res.image?.href.toString())
    }

    /**
     * Replacing the layout manager and adapter on every emission rebuilds all rows.
     */
    private fun updateRecyclerView(res: ArrayList<PodcastModel.Channel.Item>) {
        itemsPodcast = res
        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@PodcastActivity)
            adapter = PodcastAdapter(this@PodcastActivity, res, this@PodcastActivity)
        }
    }

    override fun onItemClicked(view: View, pos: Int) {
        playerPlay(view, pos)
    }

    override fun onItemPlayClicked(view: View, pos: Int) {
    }

    private fun playerPlay(view: View, pos: Int) {

        // Gives the previous row its play icon back before the new row becomes current.
        currentPlayView?.findViewById<ImageView>(R.id.iv_play)?.setImageResource(R.drawable.ic_play_arrow)
        currentPlayView = view

        val url = itemsPodcast[pos].enclosure?.uRL.toString()
        selectedPodcast = itemsPodcast[pos]
        currentPosition = 0

        try {

            // Stop and reset return the player to the idle state that setDataSource needs, and set
            // currentState to STOP, so onPlay slides the footer in and refills its labels for the
            // new episode.
            playerStop()

            mMediaPlayer.setDataSource(url)

            mMediaPlayer.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mediaPlayer: MediaPlayer) {
                    // currentPosition was reset when the item was chosen, so playback starts
                    // from the beginning.
                    mediaPlayer.seekTo(currentPosition.toInt())
                    mediaPlayer.start()
                    mHandler.post(mUpdateTimeTask)
                }
            })
            // prepareAsync returns at once; onPlay switches icons before audio starts, and the
            // update loop starts only in the prepared callback.
            mMediaPlayer.prepareAsync()
            onPlay()

        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
        } catch (ex: SecurityException) {
            ex.printStackTrace()
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
        }
    }

    private fun playerResume() {
        try {

            currentPlayView?.findViewById<ImageView>(R.id.iv_play)?.setImageResource(R.drawable.ic_pause)
            bt_play.setImageResource(R.drawable.ic_pause)

            // Seeks to the position saved by pause or the last tick before starting.
            mMediaPlayer.seekTo(currentPosition.toInt())
            mMediaPlayer.start()
            mHandler.post(mUpdateTimeTask)

        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
        } catch (ex: SecurityException) {
            ex.printStackTrace()
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
        }

    }

    private fun playerPause() {
        try {

            mMediaPlayer.pause()

            // Read after pausing so resume seeks back to the exact point where playback stopped.
            currentPosition = mMediaPlayer.currentPosition.toLong()
            mHandler.removeCallbacks(mUpdateTimeTask)

            currentPlayView?.findViewById<ImageView>(R.id.iv_play)?.setImageResource(R.drawable.ic_play_arrow)
            currentState = PodcastBus.STATE_PAUSE
            bt_play.setImageResource(R.drawable.ic_play_arrow)


        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
        } catch (ex: SecurityException) {
            ex.printStackTrace()
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
        }
    }

    private fun playerStop() {
        currentState = PodcastBus.STATE_STOP
        currentPlayView?.findViewById<ImageView>(R.id.iv_play)?.setImageResource(R.drawable.ic_play_arrow)

        // The footer slides out on every stop, including the one inside playerPlay; onPlay then
        // slides it back in because the state is STOP.
        YoYo.with(Techniques.FadeOutLeft)
            .duration(200)
            .playOn(ll_media_control)

        mMediaPlayer.stop()
        mMediaPlayer.reset()
    }

    private fun updateController(item: PodcastModel.Channel.Item) {
        tv_footer_title.text = item.title
        tv_footer_desc.text = item.description
        // Shows zero and the episode's declared duration until the first tick replaces them with
        // the player's values.
        tv_song_current_duration.text = MusicUtils.milliSecondsToTimer(0L)
        tv_song_total_duration.text = MusicUtils.milliSecondsToTimer(item.duration?.toLong() ?: 0L)
    }

    private fun onPlay() {

        currentPlayView?.findViewById<ImageView>(R.id.iv_play)?.setImageResource(R.drawable.ic_pause)
        bt_play.setImageResource(R.drawable.ic_pause)

        if (currentState == PodcastBus.STATE_STOP) {
            YoYo.with(Techniques.FadeInLeft)
                .duration(200)
                .playOn(ll_media_control)

            updateController(selectedPodcast)
        }

        currentState = PodcastBus.STATE_PLAY

    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing pending ticks before release keeps the update task from calling into a released
        // player.
        mHandler.removeCallbacks(mUpdateTimeTask)
        mMediaPlayer.release()
    }

    /**
     * Hides the list and controls while loading and shows them afterwards; the first false also
     * ends firstLoad.
     */
    private fun loading(isLoading: Boolean) {
        if (isLoading) {
            shimmer_loading.visibility = View.VISIBLE
            swipeRefreshLayout.visibility = View.GONE
            ll_media_control.visibility = View.GONE
        } else {
            shimmer_loading.visibility = View.GONE
            swipeRefreshLayout.visibility = View.VISIBLE
            ll_media_control.visibility = View.VISIBLE
            firstLoad = false
        }
    }

}
