/*
 * Loads the embed page for the video ID straight into a WebView, with no player library.
 */
package com.pelnorel.ui.youtube

import android.annotation.SuppressLint
import com.pelnorel.R
import com.pelnorel.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_youtube.*

/**
 * Plays the "youtubeId" extra in YouTube's embed player.
 */
class YoutubeActivity : BaseActivity() {

    override fun setLayoutResource(): Int = R.layout.activity_youtube

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewReady() {
        // The embed player runs on JavaScript, so it must be on before loadUrl.
        webView.settings.javaScriptEnabled = true
        webView.loadUrl("https://www.youtube.com/embed/" + intent.getStringExtra("youtubeId"))
    }
}
