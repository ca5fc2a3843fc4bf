/*
 * Shows the text from the launching intent's "message" extra with a close label that finishes the
 * screen. When the "code" extra is 400, the title and button switch to a login prompt whose button
 * opens PreLoadActivity.
 */
package com.pelnorel.ui.error

import android.widget.TextView
import com.pelnorel.R
import com.pelnorel.ui.base.BaseActivity
import com.pelnorel.ui.preload.PreLoadActivity
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class ErrorActivity : BaseActivity() {

    override fun onViewReady() {
        val text = findViewById<TextView>(R.id.tv_close)
        text.onClick {
            finish()
        }
        val message = intent.extras?.getString("message")
        val code = intent.extras?.getInt("code")

        val textError = findViewById<TextView>(R.id.tv_error)
        textError.text = message.toString()
        val title = findViewById<TextView>(R.id.tv_title)
        // code is null when the intent has no extras, and that case also skips this branch.
        if (code == 400) {
            title.text = "Anda Harus Login"
            val close_button = findViewById<TextView>(R.id.tv_close)
            close_button.text = "Login"
            // This listener replaces the finish() listener set above on the same tv_close view.
            close_button.onClick {
                startActivity<PreLoadActivity>()
            }
        }

    }

    override fun setLayoutResource(): Int = R.layout.activity_error
}
