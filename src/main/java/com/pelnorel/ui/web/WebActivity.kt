/*
 * Only the first page comes from the extras; later navigation stays in the same WebView.
 */
package com.pelnorel.ui.web

import android.annotation.SuppressLint
import android.webkit.WebViewClient
import com.pelnorel.R
import com.pelnorel.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_web.*

/**
 * Opens the "url" extra inside the app under the "title" extra.
 */
class WebActivity : BaseActivity() {

    override fun setLayoutResource(): Int = R.layout.activity_web

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewReady() {
        setSupportActionBar(toolbar)
        supportActionBar?.title = intent.getStringExtra("title")
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("url").toString())
    }
}
