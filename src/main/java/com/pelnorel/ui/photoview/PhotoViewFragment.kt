package com.pelnorel.ui.photoview

import android.Manifest
import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.afollestad.materialdialogs.MaterialDialog
import com.pelnorel.R
import com.pelnorel.adapter.PhotoViewSliderAdapter
import com.pelnorel.utils.ImageDownloadHelper
import com.pelnorel.utils.SaveImageHelper
import com.pelnorel.utils.ViewPagerFix
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions

import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Argument bundle keys read back in onCreate; PHOTO_PARAMS must hold a string ArrayList and TITLE
 * a string, and a missing title becomes an empty string.
 */
private const val PHOTO_PARAMS = "photo"
private const val TITLE = "title"

/**
 * Dialog that pages through the image URLs passed in its arguments, draws one indicator dot per
 * image with the visible page highlighted, and downloads the visible image once storage
 * permissions are granted.
 */
class PhotoViewFragment : DialogFragment() {

    /**
     * Cached so a repeated onCreateView returns the view already inflated instead of inflating a
     * new one.
     */
    private var rootView: View? = null
    /**
     * Null when no arguments were given; every use goes through a safe call, so the pager then
     * gets no adapter and no dots are drawn.
     */
    private var photo: ArrayList<String>? = null
    private var title: String = ""
    /**
     * Index of the visible page, set only by onPageSelected; it starts at 0 to match the pager's
     * first item and chooses the URL and file number in startDownload.
     */
    private var currentSelected: Int = 0
    private lateinit var progressDialog: MaterialDialog
    private lateinit var viewModelDownload: SaveImageHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            photo = it.getStringArrayList(PHOTO_PARAMS)
            title = it.getString(TITLE) ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_photo_view, container, false)
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Created before the observers below, which show or dismiss it.
        progressDialog = MaterialDialog(requireActivity())
            .message(R.string.please_wait)

        requireView().findViewById<ImageView>(R.id.iv_back).onClick {
            dismiss()
        }

        requireView().findViewById<ImageView>(R.id.iv_download).onClick {
            checkPermissionDownload()
        }

        // The helper is scoped to this fragment; a status of true shows the wait dialog and false
        // dismisses it, while each msg string becomes a toast. Observing with viewLifecycleOwner
        // stops updates when the view is destroyed.
        viewModelDownload = ViewModelProviders.of(this)[SaveImageHelper::class.java]
        viewModelDownload.status.observe(viewLifecycleOwner, Observer {
            if (it) {
                progressDialog.show()
            } else {
                progressDialog.dismiss()
            }
        })
        viewModelDownload.msg.observe(viewLifecycleOwner, Observer {
            Toast.makeText(requireActivity(), it, Toast.LENGTH_SHORT).show()
        })

        loadSlider()
    }

    /**
     * Requests both read and write storage access; the download runs only from onGranted, and any
     * denial shows the permission_failed toast instead.
     */
    private fun checkPermissionDownload() {
        Permissions.check(
            requireActivity(),
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            null,
            null,
            object : PermissionHandler() {
                override fun onGranted() {
                    startDownload()
                }

                override fun onDenied(context: Context?, deniedPermissions: ArrayList<String>?) {
                    Toast.makeText(
                        requireActivity(),
                        resources.getString(R.string.permission_failed),
                        Toast.LENGTH_SHORT
                    ).show()
                }

            })
    }

    /**
     * The whole URL is split on dots, so the last piece becomes the file extension.
     */
    private fun startDownload() {
        val last = photo?.get(currentSelected)?.split(".")
        // Example: title "Shoe", currentSelected 2 and photo "x/img.jpg" give "Shoe (2).jpg"; the
        // extension is whatever follows the last dot in the URL.
        val fileName = "$title ($currentSelected).${last?.last()}"
        ImageDownloadHelper(
            requireActivity(),
            photo?.get(currentSelected).toString(),
            fileName,
            false
        ) { }
        // Shown right after the helper is created, not from the callback passed to it.
        Toast.makeText(
            requireActivity(),
            getString(R.string.success_download_image),
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun loadSlider() {
        // The adapter stays null when photo is null.
        requireView().findViewById<ViewPagerFix>(R.id.viewPager).adapter =
            photo?.let { PhotoViewSliderAdapter(requireActivity(), it) }
        requireView().findViewById<ViewPagerFix>(R.id.viewPager).currentItem = 0
        // Captured by the page listener below so later page changes redraw the same container.
        var layoutDots: LinearLayout = requireView().findViewById(R.id.layout_dots)
        // Draws the first set of dots with page 0 highlighted; a size of 0 leaves the container
        // empty.
        addBottomDots(layoutDots, photo?.size ?: 0, 0)
        requireView().findViewById<ViewPagerFix>(R.id.viewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Swiping to the third photo gives position 2, which is stored for the download and
            // used to move the highlight.
            override fun onPageSelected(position: Int) {
                currentSelected = position
                addBottomDots(layoutDots, photo?.size ?: 0, position)
            }
        })
    }

    /**
     * Rebuilds every dot on each call: old views are removed, then one 20 by 20 pixel circle per
     * photo, with 5 pixel side margins, is tinted white. For example, size 3 and current 1 give
     * three white dots with the middle one in colorPrimaryLight; current must be below size.
     */
    private fun addBottomDots(layoutDots: LinearLayout, size: Int, current: Int) {
        val dots = arrayOfNulls<ImageView>(size)
        layoutDots.removeAllViews()
        for (i in 0 until size) {
            dots[i] = ImageView(context)
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams(
                    20,
                    20
                )
            )
            params.setMargins(5, 0, 5, 0)
            dots[i]?.layoutParams = params
            dots[i]?.setImageResource(R.drawable.shape_circle)
            dots[i]?.setColorFilter(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                ), PorterDuff.Mode.SRC_ATOP
            )
            layoutDots.addView(dots[i])
        }
        // With no photos the array is empty and indexing current would fail, so the highlight is
        // skipped.
        if (dots.isNotEmpty()) {
            dots[current]?.setColorFilter(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.colorPrimaryLight
                ), PorterDuff.Mode.SRC_ATOP
            )
        }
    }

}
