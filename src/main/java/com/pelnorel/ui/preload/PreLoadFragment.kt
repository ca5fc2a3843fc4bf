/*
 * Inflates the pre-load screen and wires its register and login buttons to the sign-up and sign-in
 * destinations. Each navigation passes the logo view as a shared element named "iv_logo", so the
 * transition can carry it into the next screen.
 */
package com.pelnorel.ui.preload

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.FragmentNavigatorExtras
import androidx.navigation.fragment.findNavController
import com.pelnorel.R
import org.jetbrains.anko.sdk27.coroutines.onClick

class PreLoadFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pre_load, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The views are looked up again inside each click handler, when requireView() is sure to
        // return the created view.
        requireView().findViewById<Button>(R.id.bt_register).onClick {

            // The name paired with the logo must match the transitionName of the target screen's
            // view, or the shared-element transition cannot pair them.
            val extras = FragmentNavigatorExtras(
                requireView().findViewById<ImageView>(R.id.iv_logo) to "iv_logo"
            )

            // This navigates by destination id rather than the action ids wrapped in
            // PreLoadFragmentDirections, so the graph must contain this destination.
            findNavController().navigate(R.id.signUpFragment, null, null, extras)
        }

        requireView().findViewById<Button>(R.id.bt_login).onClick {
            val extras = FragmentNavigatorExtras(
                requireView().findViewById<ImageView>(R.id.iv_logo) to "iv_logo"
            )

            findNavController().navigate(R.id.signInFragment, null, null, extras)
        }

    }

}
