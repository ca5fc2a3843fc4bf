/*
 * Shows the guest screen from the fragment_guest layout, and once the view is ready its login
 * button opens PreLoadActivity from the hosting activity.
 */
package com.pelnorel.ui.guest

import com.pelnorel.R
import com.pelnorel.ui.base.BaseFragment
import com.pelnorel.ui.preload.PreLoadActivity
import kotlinx.android.synthetic.main.fragment_guest.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class GuestFragment : BaseFragment() {

    override fun onViewReady() {
        btn_login.onClick {
            requireActivity().startActivity<PreLoadActivity>()
        }
    }

    override fun setLayoutResource() = R.layout.fragment_guest
}
