/*
 * Picks the first screen. With a stored token it loads the account through AccountViewModel and
 * routes on the profile status. Without a token it waits three seconds and opens MainActivity.
 * Firebase Messaging's live-topic subscription follows the same split: it is subscribed on the
 * logged-in main route and unsubscribed on the no-token route. Every route finishes the splash so
 * Back does not return to it.
 */
package com.pelnorel.ui.splash

import android.os.Handler
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.pelnorel.R
import com.pelnorel.model.user.UserModel
import com.pelnorel.ui.account.AccountViewModel
import com.pelnorel.ui.base.BaseActivity
import com.pelnorel.ui.main.MainActivity
import com.pelnorel.ui.newmember.FirstStepActivity
import com.pelnorel.utils.Tools
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.android.synthetic.main.activity_splash.*
import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity() {

    private lateinit var viewModel: AccountViewModel

    override fun onViewReady() {
        Tools.customStatusBar(this, true, lightStatusBar = true)

        tv_version.text = String.format(resources.getString(R.string.version_format), "4.1.6")

        val token = getPreference().token
        if (token != null) {
            // A factory is needed because AccountViewModel takes the activity and the token as
            // constructor arguments.
            viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
                override fun <T : androidx.lifecycle.ViewModel?> create(modelClass: Class<T>): T {
                    return AccountViewModel(this@SplashActivity,
                            getPreference().token ?: "") as T
                }
            })[AccountViewModel::class.java]
            // load starts before the observer is attached. LiveData still hands the observer its
            // latest value once it is attached.
            viewModel.load()
            viewModel.data.observe(this, object : Observer<UserModel> {
                override fun onChanged(data: UserModel) {
                    // Any status other than "1", "2" or "4", including a null data or status, goes
                    // to MainActivity with the topic subscribed. For example, "3" goes to
                    // MainActivity and "4" goes to FirstStepActivity. Both remaining branches open
                    // FirstStepActivity, so "1", "2" and "4" end up on the same screen.
                    if (data.data?.status != "1" && data.data?.status != "2" && data.data?.status != "4") {
                        //subscribe to the live topic
                        FirebaseMessaging.getInstance().subscribeToTopic("live2020");

                        startActivity<MainActivity>()

                    } else if (data.data?.status == "4") {
                        startActivity<FirstStepActivity>()
                    } else {
                        startActivity<FirstStepActivity>()
                    }
                    finish()
                }
            })
        } else {
            // The no-argument Handler posts to the current thread's looper, so the navigation runs
            // 3000 ms later on that thread.
            Handler().postDelayed({
                //unsubscribe from the live topic
                FirebaseMessaging.getInstance().unsubscribeFromTopic("live2020");
                startActivity<MainActivity>()
                finish()
            }, 3000)
        }
    }

    override fun setLayoutResource(): Int {
        return R.layout.activity_splash
    }
}
