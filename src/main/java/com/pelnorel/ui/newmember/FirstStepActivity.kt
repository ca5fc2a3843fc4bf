/*
 * Hosts the new-member flow. After styling the status bar, it reads the stored user data and swaps
 * the nav host's graph based on the user's status, so the first screen depends on that status.
 */
package com.pelnorel.ui.newmember

import android.os.Bundle
import android.preference.PreferenceManager
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import com.pelnorel.R
import com.pelnorel.storage.UserPreference
import com.pelnorel.utils.Tools

class FirstStepActivity : AppCompatActivity() {

    private lateinit var userPreference: UserPreference
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_step)
        Tools.customStatusBar(this, true, lightStatusBar = true)

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // UserPreference must be built before the status lookup below. A status other than 1, 2 or
        // 4 matches no branch and keeps the graph set in the layout.
        userPreference = UserPreference(sharedPreferences)

        // The navigation graph depends on the member status
        when (userPreference.getUserData().status.toString()) {
            "1" -> findNavController(R.id.nav_host_fragment).setGraph(R.navigation.nav_product_digital)
            "2", "4" -> findNavController(R.id.nav_host_fragment).setGraph(R.navigation.nav_new_member)
        }
    }

}
