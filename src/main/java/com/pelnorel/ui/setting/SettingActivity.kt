/*
 * Binds two notification switches to stored preferences: each starts from its saved value, and
 * every toggle writes the new value back at once.
 */
package com.pelnorel.ui.setting

import com.pelnorel.R
import com.pelnorel.ui.base.BaseActivity

import kotlinx.android.synthetic.main.activity_setting.*

import org.jetbrains.anko.sdk27.coroutines.onCheckedChange

class SettingActivity : BaseActivity() {
    override fun onViewReady() {
        initComponents()
    }

    private fun initComponents() {
        // The switches are set before the listeners are attached, so loading the saved values does
        // not trigger a write back.
        swNotif.isChecked = preference.isShowNotif
        swNotifOrder.isChecked = preference.isShowNotifOrder
        swNotif.onCheckedChange { _, isChecked ->
            preference.isShowNotif = isChecked
        }
        swNotifOrder.onCheckedChange { _, isChecked ->
            preference.isShowNotifOrder = isChecked
        }
    }

    override fun setLayoutResource(): Int {
        return R.layout.activity_setting
    }
}
