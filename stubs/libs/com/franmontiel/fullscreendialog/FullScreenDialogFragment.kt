// Stand-in for FullScreenDialog (com.franmontiel.fullscreendialog): a full-screen dialog showing a content fragment
// with its arguments; discard (or back) closes it and calls the discard listener.
package com.franmontiel.fullscreendialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class FullScreenDialogFragment : DialogFragment(), FullScreenDialogController {
    interface OnDiscardListener {
        fun onDiscard()
    }

    class Builder(context: Context) {
        private val arguments = Bundle()

        fun setContent(content: Class<out Fragment>, contentArguments: Bundle) = apply {
            arguments.putString("content", content.name)
            arguments.putBundle("contentArguments", contentArguments)
        }

        fun build() = FullScreenDialogFragment().also { it.arguments = arguments }
    }

    private var onDiscardListener: OnDiscardListener? = null

    fun setOnDiscardListener(listener: OnDiscardListener) {
        onDiscardListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the content fragment is shown. The library's dialog also draws a toolbar above the
        // content, with a title, a close button and an optional confirm button.
        setStyle(STYLE_NO_TITLE, 0)
        childFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                (f as? FullScreenDialogContent)?.onDialogCreated(this@FullScreenDialogFragment)
            }
        }, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val frame = FrameLayout(requireContext()).apply { id = android.R.id.custom }
        if (savedInstanceState == null) {
            val args = requireArguments()
            val content = childFragmentManager.fragmentFactory.instantiate(requireContext().classLoader, args.getString("content")!!)
            content.arguments = args.getBundle("contentArguments")
            childFragmentManager.beginTransaction().add(android.R.id.custom, content).commit()
        }
        return frame
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onDiscardListener?.onDiscard()
    }

    override fun discard() {
        dismiss()
        onDiscardListener?.onDiscard()
    }
}
