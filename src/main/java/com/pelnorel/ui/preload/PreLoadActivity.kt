/*
 * Shows the pre-load screen and reads the stored first-install flag. When the flag is true, it
 * opens the wizard on top of this screen. It then calls setFirstInstall on every launch, after the
 * flag has been read.
 */
package com.pelnorel.ui.preload

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.pelnorel.R
import com.pelnorel.storage.UserPreference
import com.pelnorel.ui.wizard.WizardActivity
import com.pelnorel.utils.Tools
import org.jetbrains.anko.internals.AnkoInternals

class PreLoadActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        Tools.customStatusBar(this, true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_load)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        val mSharedPreference = PreferenceManager.getDefaultSharedPreferences(this)
        val userPreference = UserPreference(mSharedPreference)

        val isFirstInstall = userPreference.isFirstInstall

        if (isFirstInstall) {
            startActivity(AnkoInternals.createIntent(this, WizardActivity::class.java, arrayOf()))
        }

        // This runs after the check, so the value tested above was read before this call could
        // change it.
        userPreference.setFirstInstall()

    }

}
